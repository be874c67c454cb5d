/*
 * Static helpers and process-wide state for the passenger app. Server result codes become
 * user-facing Chinese messages, and one code also opens the login screen. Order and usage-type
 * codes are logged as analytics events, order and bus status codes resolve to localized strings, a
 * share dialog is configured and shown, and digits inside a text are underlined and coloured red.
 * The three tracking methods each build their event labels from getOrderActionName and
 * getUsageTypeName. Public static fields hold session, city and configuration values for the whole
 * process, and lastErrorPromptTime carries the login-redirect throttle from one getErrorMessage
 * call to the next.
 */
package com.valmetor.gbpassenger.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.domain.bean.HotTime;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此类用于存放一些工具方法
 */
public class PassengerUtils {

    /**
     * These fields are public, static and non-final, so any code in the process can read or
     * reassign them, and a value lives until the process ends. Nothing in this class resets them.
     */
    public static String cityCode = "";
    public static String appVersion = "";
    public static String imei = "";
    public static String phoneNumber = "";
    public static String platform = "ANDROID";
    public static String cityId = "";
    public static String cityName = "";
    public static String language = "zh";
    public static String token = "";
    public static String appKey = "YOUR_APP_KEY";
    public static String userName = "";
    public static String userPhone = "";
    public static String channelId = "";

    /**
     * Action names are kept as plain strings, so any code that sends or matches one of them must
     * use exactly the same text.
     */
    public static String freqAddrUpdateAction = "com.valmetor.gbpassenger.action.updateFreqaddr";
    public static String closePageAction = "com.dalrelin.paxapp.activity.closepage";
    public static String loginAction = "com.dalrelin.paxapp.activity.login";
    public static String logoutAction = "com.dalrelin.paxapp.activity.login.out";

    /**
     * The URL ends with "?" so that query parameters can be appended directly.
     */
    public static String logUploadUrl = "http://alog.ridehail.example:8081/logAcqu?";

    /**
     * Fully qualified class names are held as strings, so renaming or moving those classes will
     * not update these values.
     */
    public static String overseasWebViewClassName = "com.dalrelin.paxapp.webView.OverseasWebViewActivity";
    public static String postPayActivityClassName = "com.dalrelin.paxapp.activity.PostPayActivity";

    //正式服务请求地址
    public static String serviceUrl = "https://passenger.ridehail.example/car-rest/webservice";
    /**
     * This class never reads serviceUrl or debugServerUrl itself; it only holds them for other
     * code.
     */
    public static String debugServerUrl = "http://192.168.0.8:8088";

    public static String specialPageUrl = "http://m.ridehail.example/touch/special?tpl=sq&bgmusic=bus";

    public static String orderId = "";

    /**
     * Two separate fields hold the same text "-1", so changing one does not change the other.
     */
    public static String defaultIdValue = "-1";
    public static String unsetValue = "-1";

    public static String waitingMessage = "请稍候...";
    public static String requestFailedMessage = "请求失败，请稍后重试!";

    /**
     * Keys for Intent extras; the side that puts an extra and the side that reads it must use the
     * same field.
     */
    public static String invoiceAmountExtra = "intent_invoice_amount";
    public static String invoiceContentExtra = "intent_invoice_content";
    public static String invoiceMoreExtra = "intent_invoice_more";
    public static String creditCardExtra = "intent_creditcard";

    /**
     * Time in milliseconds of the last login redirect triggered by code "-100". Because it starts
     * at 0, the first "-100" in a process always passes the throttle check.
     */
    private static long lastErrorPromptTime = 0;

    public static String cityNotServedMessage = "当前城市未开通服务,或地址校验失败";
    public static String pickupNotServedMessage = "当前下车地点未开通服务";

    public static boolean hasShownDialog = false;

    /**
     * A single list is created when the class loads. The field is non-final, so other code can
     * refill the list or replace it.
     */
    public static ArrayList<HotTime> hotTimeList = new ArrayList<>();


    /**
     * Maps a server result code to the message shown to the user by comparing exact strings, one
     * branch at a time. An empty result means the caller has nothing to show; this happens for
     * "0", "-100" and "211". For "-100" the method also has the side effect of opening the login
     * screen.
     */
    public static String getErrorMessage(String resultCode) {
        // Turning null into "" keeps the equals calls below from throwing, and "" then drops
        // through to the final network-error message.
        resultCode = resultCode == null ? "" : resultCode;
        String result = "";

        if (resultCode.equals("0")) {
            result = "";
        } else if (resultCode.equals("1")) {
            result = "网络异常，请检查您的网络设置";
        } else if (resultCode.equals("-100")) {
            // Session-expired case: no message is returned because the user is sent to the login
            // screen instead.
            result = "";

            //同一类错误，提示一次登录界面即可
            if (System.currentTimeMillis() - lastErrorPromptTime > 3000000) {
                // The timestamp is stored before navigating, so a redirect that throws still
                // starts a new 50-minute window.
                lastErrorPromptTime = System.currentTimeMillis();
                // Any exception from starting the activity is caught here, so the message lookup
                // still returns normally.
                try {
                    navigateToLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode.equals("21")) {
            result = "操作失败，超出拉黑司机数量上限。";
        } else if (resultCode.equals("101")) {
            result = "该用户已存在，请直接登录。";
        } else if (resultCode.equals("102")) {
            result = "您是本平台司机，不能注册为乘客。";
        } else if (resultCode.equals("103")) {
            result = "登录的司机不存在";
        } else if (resultCode.equals("104")) {
            result = "请输入正确的手机号码";
        } else if (resultCode.equals("105")) {
            result = "请输入正确的验证码";
        } else if (resultCode.equals("106")) {
            result = "数据查询失败";
        } else if (resultCode.equals("107")) {
            result = "异议申请提交成功";
        } else if (resultCode.equals("108")) {
            result = "验证码已过期，请重新获取";
        } else if (resultCode.equals("109")) {
            result = "信用卡信息输入错误，请重试";
        } else if (resultCode.equals("110")) {
            result = "订单请求过期";
        } else if (resultCode.equals("111")) {
            result = "订单申请处理中";
        } else if (resultCode.equals("112")) {
            result = "兑换码错误，请重新输入";
        } else if (resultCode.equals("113")) {
            result = "该订单当前状态不支持取消";
        } else if (resultCode.equals("114")) {
            result = "请输入正确的手机号码";
        } else if (resultCode.equals("115")) {
            result = "抱歉，该航班到达城市暂未开通服务";
        } else if (resultCode.equals("116")) {
            result = "该订单已被确认，不支持修改优惠券";
        } else if (resultCode.equals("117")) {
            result = "账户存在异常，请联系客服";
        } else if (resultCode.equals("119")) {
            result = "账户未获得机构授权，请联系机构负责人。";
        } else if (resultCode.equals("121")) {
            result = "您的订单已确认，不能选择其他支付方式";
        } else if (resultCode.equals("122")) {
            result = "网络异常，请检查您的网络设置";
        } else if (resultCode.equals("123")) {
            result = "评价成功，请勿重复提交";
        } else if (resultCode.equals("133")) {
            result = "机构合同已到期，请续约后重试";
        } else if (resultCode.equals("134")) {
            result = "机构账户余额不足，请联系机构负责人";
        } else if (resultCode.equals("135")) {
            result = "您的用车费用已超出您的限制金额，是否继续约车？";
        } else if (resultCode.equals("136")) {
            result = "账户余额不足，请及时充值";
        } else if (resultCode.equals("138")) {
            result = "下单数量超过最大限额，请检查并重试";
        } else if (resultCode.equals("139")) {
            result = "该手机号码暂不支持注册，请联系客服";
        } else if (resultCode.equals("140")) {
            result = "账户余额不足，请及时充值。是否继续下单？";
        } else if (resultCode.equals("141")) {
            result = "机构账户余额不足，请联系机构负责人";
        } else if (resultCode.equals("143")) {
            result = "储值卡兑换码错误";
        } else if (resultCode.equals("144")) {
            result = "该储值卡已被使用";
        } else if (resultCode.equals("145")) {
            result = "该储值卡兑换时间未到或已过期";
        } else if (resultCode.equals("146")) {
            // The "N" is literal text; nothing in this method replaces it with an amount.
            result = "您的机构账户限额为N元，继续使用将超出限额，是否继续？";
        } else if (resultCode.equals("147")) {
            result = "账户余额不足，请选择乘车人付款或充值后重试";
        } else if (resultCode.equals("148")) {
            result = "订单状态已被变更/订单无法更改状态";
        } else if (resultCode.equals("149")) {
            result = "账户余额不足，请选择乘车人付款或充值后重试";
        } else if (resultCode.equals("150")) {
            result = "异步取消订单是此订单已被后台服务筛选司机时没有筛选到司机取消";
        } else if (resultCode.equals("151")) {
            result = "账户余额不足且未绑定信用卡";
        } else if (resultCode.equals("152")) {
            result = "账户余额不足或信用卡预授权失败";
        } else if (resultCode.equals("153")) {
            result = "日租/半日租当前行程取消订单扣违约金";
        } else if (resultCode.equals("154")) {
            result = "日租/半日租派车中轮询司机数量已经符合预订信息";
        } else if (resultCode.equals("155")) {
            result = "为了您的账户安全，请重新登录";
        } else if (resultCode.equals("156")) {
            result = "储值卡密码输入错误次数超限，请稍后重试";
        } else if (resultCode.equals("157")) {
            result = "请重新下单";
        } else if (resultCode.equals("158")) {
            result = "储值卡密码输入错误次数超限，请稍后重试";
        } else if (resultCode.equals("159")) {
            result = "15分钟内未付款系统已自动取消该订单";
        } else if (resultCode.equals("160")) {
            // This message carries format placeholders, so the caller must fill them. For example,
            // String.format(msg, "3", "24") gives "您已连续取消3次，请您24小时之后再重试".
            result = "您已连续取消%1$s次，请您%2$s小时之后再重试";
        } else if (resultCode.equals("161")) {
            result = "未筛选到司机";
        } else if (resultCode.equals("162")) {
            result = "订单已受理, 请勿重复提交";
        } else if (resultCode.equals("164")) {
            result = "订单已过期，请重新下单";
        } else if (resultCode.equals("165")) {
            result = "信用卡有效期为空,需要补全信息";
        } else if (resultCode.equals("179")) {
            result = "操作失败，超出收藏地址个数上限";
        } else if (resultCode.equals("180")) {
            result = "正在删除的收藏地址不存在";
        } else if (resultCode.equals("181")) {
            result = "您输入正确的身份证号码";
        } else if (resultCode.equals("185")) {
            result = "验证码输入错误次数超限，请稍后重试";
        } else if (resultCode.equals("186")) {
            result = "请90s后重新获取验证码";
        } else if (resultCode.equals("189")) {
            result = "输入内容含有特殊字符";
        } else if (resultCode.equals("202")) {
            result = "获取图片验证码";
        } else if (resultCode.equals("203")) {
            result = "获取验证码次数超限，请稍后重试";
        } else if (resultCode.equals("208")) {
            result = "此身份证已与其他账号绑定";
        } else if (resultCode.equals("211")) {
            result = "";
        } else if (resultCode.equals("300")) {
            result = "余额不足，请支付剩余金额";
        } else if (resultCode.equals("999")) {
            // Code "999" and any unlisted code give the same network-error text as "1" and "122".
            result = "网络异常，请检查您的网络设置";
        } else {
            result = "网络异常，请检查您的网络设置";
        }

        return result;
    }

    /**
     * Starts the login screen from the application object rather than from an activity.
     */
    private static void navigateToLogin() {
        Intent intent = new Intent(PaxApp.instance, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a non-activity
        // context; without the flag the call throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PaxApp.instance.startActivity(intent);
    }

    /**
     * Logs an order-placed event whose label is "下单", or "机构下单" when ischarter is true, with the
     * usage-type name as the event parameter.
     */
    public static void trackOrderEvent(Context context, String usagetype, boolean ischarter) {
        String actionName = getOrderActionName(ischarter,"1");
        String usageTypeName = getUsageTypeName(usagetype, false);

        // Every branch, including default, makes the same call, so the event is the same for any
        // usagetype. A null usagetype still throws at this switch, even though getUsageTypeName
        // accepts null.
        switch (usagetype) {
            case "1":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "2":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "3":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "5":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "6":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "7":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            default:
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
        }
    }

    /**
     * Logs an event labelled with action type "2", which is "取消订单" or "机构取消订单".
     */
    public static void trackServiceEvent(Context context, String usagetype, boolean ischarter) {
        String actionName = getOrderActionName(ischarter,"2");

        // "".equals(null) is false, so a null value still reaches the null test and becomes "8".
        // "8" has no case of its own in getUsageTypeName, so it is labelled "其他用车".
        usagetype = "".equals(usagetype) || usagetype == null ? "8" : usagetype;
        String usageTypeName = getUsageTypeName(usagetype, false);
        switch (usagetype) {
            case "1":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "2":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "3":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "5":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "6":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "7":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            default:
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
        }
    }

    /**
     * Logs an order-status change. When bCancelStatus is true it uses action type "4", otherwise
     * action type "2".
     */
    public static void trackOrderStatusEvent(Context context, String usagetype, boolean ischarter, boolean bCancelStatus) {
        String actionName = "";
        if (bCancelStatus) {
            // Action type "4" maps to "日租单取消" whether or not ischarter is set, so the charter flag
            // makes no difference to the label on this path.
            actionName = getOrderActionName(ischarter,"4");
        } else {
            actionName = getOrderActionName(ischarter, "2");
        }
        String usageTypeName = getUsageTypeName(usagetype, false);
        switch (usagetype) {
            case "1":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "2":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "3":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "5":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "6":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            case "7":
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
            default:
                TCAgent.onEvent(context, actionName, usageTypeName);
                break;
        }
    }

    /**
     * Turns a usage-type code into its Chinese display name.
     */
    public static String getUsageTypeName(String usagetype, boolean usePrice) {
        // A null or empty code becomes "99", which has no case and therefore yields "其他用车".
        // Unlisted codes such as "4" or "8" give the same result.
        usagetype = "".equals(usagetype) || usagetype == null ? "99" : usagetype;

        String result = "";
        switch (usagetype) {
            case "1":
                result = "即时用车";
                break;
            case "2":
                result = "预约用车";
                break;
            case "3":
                result = "接机";
                break;
            case "5":
                result = "送机";
                break;
            case "6":
                result = "日租";
                break;
            case "7":
                result = "半日租";
                break;
            case "10":
                result = "多日接送";
                break;
            default:
                result = "其他用车";
                break;
        }

        return result;
    }

    /**
     * Builds an event label from the charter flag and an action type from "1" to "4". Charter
     * orders get a "机构" prefix for types "1" to "3".
     */
    private static String getOrderActionName(boolean ischarter, String orderActionType) {
        String result = "";
        // An orderActionType outside "1" to "4" matches no case, so the method returns "", and the
        // event is then logged with an empty name.
        if (ischarter) {
            switch (orderActionType) {
                case "1":
                    result = "机构下单";
                    break;
                case "2":
                    result = "机构取消订单";
                    break;

                case "3":
                    result = "机构完成订单";
                    break;

                case "4":
                    result = "日租单取消";
                    break;
            }
        } else {
            switch (orderActionType) {
                case "1":
                    result = "下单";
                    break;
                case "2":
                    result = "取消订单";
                    break;

                case "3":
                    result = "完成订单";
                    break;

                case "4":
                    result = "日租单取消";
                    break;
            }
        }
        return result;

    }

    /**
     * @param context
     * @param titile  标题
     * @param text    文本
     * @param url     链接地址
     * @param imgUrl  图片地址
     * @param choice  平台类型
     * @param theme   分享界面主题
     */
    public static void showShareDialog(Context context, String titile, String text, String url, String imgUrl, String choice, int theme) {
        // The share SDK is initialised on every call, so callers need no separate setup before
        // showing the dialog.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(titile);
        oks.setText(text);
        oks.setUrl(url);
        // Only the QQ platform also gets the link as its title link. A null choice throws here
        // before the dialog is built.
        if (choice.equals(QQ.NAME)) {
            oks.setTitleUrl(url);
        }
        oks.setImageUrl(imgUrl);
        oks.setPlatform(choice);
        oks.show(context, theme);
    }

    /**
     * Turns a share-result state code into a message. Any code other than "0", "1" and "3",
     * including "2", gives "分享成功". A null stateCode throws at the switch.
     */
    public static String getShareResultMessage(String stateCode) {
        String message = "分享成功";
        switch (stateCode) {
            case "0":
                message = "网络异常,请检查您的网络设置";
                break;
            case "1":
                message = "恭喜分享（推荐）成功，您的优惠券已发放至个人中心，请注意查看";
                break;
            case "2":
                message = "分享成功";
                break;
            case "3":
                message = "恭喜分享（推荐）成功";
                break;
            default:
                message = "分享成功";
                break;
        }

        return message;
    }

    /**
     * Resolves an order status code to a string resource through the context's resources. Codes
     * are compared as exact strings, so "060" or an unlisted code returns "", and a null code
     * throws at the switch.
     */
    public static String getOrderStatusText(Context ctx, String orderstatus) {
        String result = "";
        switch (orderstatus) {
            case "60":
                result = ctx.getResources().getString(R.string.txt_order_status_completed);
                break;
            case "55":
                result = ctx.getResources().getString(R.string.txt_order_status_paidfee);
                break;
            case "50":
                result = ctx.getResources().getString(R.string.txt_order_status_finished);
                break;
            case "45":
                result = ctx.getResources().getString(R.string.txt_order_status_onboard);
                break;
            case "44":
                result = ctx.getResources().getString(R.string.str_order_status_pending_paying);
                break;
            case "43":
                result = ctx.getResources().getString(R.string.txt_order_status_waitingpayment);
                break;
            case "42":
                result = ctx.getResources().getString(2131165537);
                break;
            case "40":
                result = ctx.getResources().getString(2131165534);
                break;
            case "35":
                result = ctx.getResources().getString(2131165533);
                break;
            case "30":
                result = ctx.getResources().getString(R.string.txt_order_status_dispatched);
                break;
            case "25":
                result = ctx.getResources().getString(R.string.txt_order_status_confirmprice);
                break;
            case "20":
                result = ctx.getResources().getString(R.string.txt_order_status_requested);
                break;
            case "15":
                result = ctx.getResources().getString(2131165542);
                break;
            case "14":
                result = ctx.getResources().getString(2131165539);
                break;
            case "13":
                result = ctx.getResources().getString(2131165528);
                break;
            case "10":
                result = ctx.getResources().getString(2131165540);
                break;
        }
        return result;
    }

    /**
     * Resolves a numeric bus status to a string resource. Statuses that are not listed return "".
     */
    public static String getBusStatusText(Context ctx, int busstatus) {
        String result = "";
        switch (busstatus) {
            case 10:
                result = ctx.getResources().getString(R.string.text_bus_status_waiting);
                break;
            case 20:
                result = ctx.getResources().getString(R.string.text_bus_status_pre_payment);
                break;
            case 30:
                result = ctx.getResources().getString(R.string.text_bus_status_waiting_service);
                break;
            case 40:
                result = ctx.getResources().getString(R.string.text_bus_status_setout);
                break;
            case 41:
                result = ctx.getResources().getString(R.string.text_bus_status_arrived);
                break;
            // Statuses 42 and 43 show the same in-service text.
            case 42:
                result = ctx.getResources().getString(R.string.text_bus_status_service);
                break;
            case 43:
                result = ctx.getResources().getString(R.string.text_bus_status_service);
                break;
            case 44:
                result = ctx.getResources().getString(R.string.text_bus_status_service_finish);
                break;
            case 50:
                result = ctx.getResources().getString(R.string.text_bus_status_waiting_payment);
                break;
            case 60:
                result = ctx.getResources().getString(R.string.text_bus_status_paymented);
                break;
            case 70:
                result = ctx.getResources().getString(R.string.text_bus_status_finish);
                break;
            case 80:
                result = ctx.getResources().getString(R.string.text_bus_status_exception);
                break;
            case 90:
                result = ctx.getResources().getString(R.string.text_bus_status_cancel);
                break;
        }
        return result;
    }

    /**
     * Rental kinds are numbered here as 10 for day rental and 20 for half-day rental, unlike the
     * usage-type codes "6" and "7" checked by isRentalType. Any other value gives "".
     */
    public static String getRentTypeName(int rentType) {
        String result = "";
        switch (rentType) {
            case 10:
                result = "日租";
                break;
            case 20:
                result = "半日租";
                break;
        }

        return result;
    }

    /**
     * True only for usage types "6" (day rental) and "7" (half-day rental), the same codes
     * getUsageTypeName names 日租 and 半日租. A null argument throws at the switch.
     */
    public static boolean isRentalType(String usagetype) {
        boolean result = false;
        switch (usagetype) {
            case "6":
                result = true;
                break;
            case "7":
                result = true;
                break;
        }

        return result;
    }

    /**
     * 截取文本中的数字，加下划线并标红
     */
    public static SpannableStringBuilder buildHighlightedText(String text) {
        // Each match is one digit plus the single character after it, unless that character is 座.
        // In "5座" the 5 stays unmatched, but in "15座" the pair "15" matches. A digit at the very
        // end of the text has no following character, so it never matches.
        Pattern p = Pattern.compile("(\\d{1}[^座])");// 正则表达式，取文本中的数字
        Pattern p2 = Pattern.compile("(\\d{1})");// 正则表达式，取文本中的数字
        Matcher m = p.matcher(text);
        // A limit of -1 keeps trailing empty strings, which keeps the segment count at exactly one
        // more than the number of matches.
        String[] phoneStrings = p.split(text, -1);
        ForegroundColorSpan colorSpan = null;
        ForegroundColorSpan colorSpan2 = null;
        SpannableString singleSpan = null;
        SpannableStringBuilder finalString = new SpannableStringBuilder();
        String tempPhone = "";
        List<String> str = new ArrayList<String>();
        // Matches are collected in text order, so str.get(i) is the text that followed segment i
        // in the original string.
        while (m.find()) {
            str.add(m.group());
        }

        for (int i = 0; i < phoneStrings.length; i++) {
            colorSpan = new ForegroundColorSpan(Color.BLACK);
            colorSpan2 = new ForegroundColorSpan(Color.RED);
            singleSpan = new SpannableString(phoneStrings[i]);
            // Text between matches is painted black and appended unchanged.
            singleSpan.setSpan(colorSpan, 0, phoneStrings[i].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            finalString.append(singleSpan);
            // There is always one segment more than there are matches. The last segment has no
            // match after it.
            if (str.size() <= i)
                continue;
            // A match whose second character is 辆 or 位 is split so that only the digit is
            // highlighted. For "已派2辆车" the output is "已派" in black, a red underlined "2", a black
            // "辆", then "车" in black.
            if (str.get(i).contains("辆") || str.get(i).contains("位")) {
                // Splitting a two-character match such as "2辆" around its digit gives ["", "辆"],
                // so index 1 below is the unit character.
                String[] phoneSTringsSmall = p2.split(str.get(i));
                Matcher m2 = p2.matcher(str.get(i));
                while (m2.find()) {
                    // Html.fromHtml turns the <u> tag into an underline span, and the red colour
                    // span is then laid over the same range.
                    tempPhone = "<u>" + m2.group() + "</u>";
                    Spanned sp = Html.fromHtml(tempPhone);
                    SpannableString sss = new SpannableString(sp);
                    sss.setSpan(colorSpan2, 0, sss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    finalString.append(sss);
                }
                // Appends the unit character on its own in black, so that only the digit stands
                // out.
                SpannableString iphone = new SpannableString(phoneSTringsSmall[1]);
                colorSpan = new ForegroundColorSpan(Color.BLACK);
                iphone.setSpan(colorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                finalString.append(iphone);
            } else {
                // For any other match the digit and its following character are underlined and
                // coloured red together. For example, "共3人" gives "共" in black and "3人" in red.
                tempPhone = "<u>" + str.get(i) + "</u>";
                Spanned sp = Html.fromHtml(tempPhone);
                SpannableString sss = new SpannableString(sp);
                sss.setSpan(colorSpan2, 0, sss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                finalString.append(sss);
            }
        }
        // The visible text always equals the input; only the spans differ.
        return finalString;
    }

}
