/*
 * Collects the event ids and labels reported to the TCAgent analytics SDK. It also offers thin
 * static wrappers over TCAgent's three onEvent forms. Two mappers turn numeric page codes and
 * string service-type codes into the Chinese names used in those reports. The class keeps no
 * state: callers pass a Context plus constants or mapper results from here.
 */
package com.dalrelin.paxapp.helper;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class TDHelper {

    /**
     * Event names for switching between the home page tabs.
     */
    public static final String HOME_PAGE_TAB_ABOUT_EVENT = "约车";
    public static final String HOME_PAGE_TAB_SEND_EVENT = "送机";
    public static final String HOME_PAGE_TAB_PICK_SEND_EVENT = "接送机";
    public static final String HOME_PAGE_TAB_BOOKING_EVENT = "预约";
    public static final String HOME_PAGE_TAB_DAILY_EVENT = "日租";
    public static final String HOME_PAGE_TAB_TAXI_EVENT = "出租车";


    public static final String HOME_PAGE_TAB_LABLE = "首页标签切换";
    /**
     * The %s placeholder must be filled before reporting. For example,
     * String.format(HOME_PAGE_ADS_CLICK_EVENT, 2) gives 点击首屏第2张图片次数. Passed unformatted, the
     * literal %s is sent.
     */
    public static final String HOME_PAGE_ADS_CLICK_EVENT = "点击首屏第%s张图片次数";
    public static final String HOME_PAGE_ADS_CLOSE_EVENT = "关闭首页广告";
    public static final String HOME_PAGE_ADS_LABLE = "首页广告";

    public static final String RECOMMEND_ADS_LABLE = "开屏广告";
    public static final String RECOMMEND_ADS_EVENT = "点击开屏广告图片";
    public static final String RECOMMEND_ADS_JUMP_EVENT = "跳过广告";

    public static final String CHOOSE_UP_HISTORY_EVENT = "选择历史地址";
    public static final String CHOOSE_UP_DRAG_EVENT = "手动拖动地址";
    public static final String CHOOSE_UP_EVENT = "选择出发地名称";
    public static final String CHOOSE_UP_IMPUT_EVENT = "输入出发地名称";
    public static final String CHOOSE_COLLECT_EVENT = "收藏地址";
    public static final String CHOOSE_TERMINAL_EVENT = "出发航站楼";
    public static final String CHOOSE_DOWN_HISTORY_EVENT = "选择历史地址";
    public static final String CHOOSE_DOWN_IMPUT_EVENT = "输入目的地名称";

    public static final String CHOOSE_DOWN_LABLE = "选择目的地地址"; // 目的地
    public static final String COMMON_HOME_ADDRESS = "常用家庭地址";
    public static final String COMMON_COMPANY_ADDRESS = "常用公司地址";

    public static final String CHOOSE_TRAVEL_DATE_EVENT = "行程日期"; //  行程日期

    public static final String CHOOSE_TIME_EVENT = "时间"; // 时间
    public static final String CHOOSE_TRAVEL_TIME_EVENT = "每日出发时间";
    public static final String CHOOSE_AIRLINE_NUM_EVENT = "航班号";

    public static final String CHOOSE_PAYTYPE_EVENT = "支付方式";
    public static final String CHOOSE_PASSENGER_EVENT = "乘车人";

    public static final String CHOOSE_DRIVER_EVENT = "指定司机";
    public static final String CHOOSE_ESTIMATE_EVENT = "车费预估";
    public static final String CHOOSE_CITY_EVENT = "切换城市";
    public static final String CHOOSE_DETAIL_FEE_EVENT = "详细价格说明";

    public static final String SHARE_QQ = "分享到QQ";
    public static final String SHARE_WECHART = "分享到微信";
    public static final String SHARE_WECHART_FRIEND = "分享到朋友圈";


    public static final String MY_ACCOUNT = "我的账户";
    public static final String GO_CHARGE = "立即充值";

    public static final String CHARGE_NUM = "充值金额";
    public static final String ACCOUNT_DETAIL = "帐户明细";
    public static final String COUPON = "优惠券";
    /**
     * This is a blank final assigned in the static block below. It is therefore not a compile-time
     * constant: it is not inlined into callers and cannot be used as a switch case label.
     */
    public static final String COUPON_EXCHANGE;


    public static final String CREDIT_CARD_LIST = "信用卡支持列表";
    public static final String CREDIT_CARD = "信用卡";
    public static final String ADD_CREDIT_CARD = "添加信用卡";


    public static final String RECHARGEABLE_CARD_PASSWORD = "储值卡密码";
    public static final String RECHARGEABLE_CARD = "储值卡充值";

    public static final String LOOK_MESSAGE = "查看信息";
    public static final String PUSH_MESSAGE = "推送信息";

    public static final String FEEDBACK = "意见反馈";
    public static final String CONNECT_SHOUYUE = "电话联系星途出行";
    public static final String USER_HEAD = "星途用户头像";
    public static final String QULITY_VIP = "品质会员";


    public static final String VISIT_FRIEND_HISTORY = "查看邀请好友记录";
    public static final String HISTORY_TRIP = "行程日期"; //  行程日期，

    public static final String BLACK_DRIVER_LIST = "司机黑名单";
    public static final String ONLINE_SERVICE = "在线咨询客服";

    static {
        COUPON_EXCHANGE = "兑换";
    }


    /**
     * Reports an event with only its id.
     */
    public static void onEvent(Context context, String id) {
        TCAgent.onEvent(context, id);
    }

    /**
     * The label groups the event under a sub-category for the same id.
     */
    public static void onEvent(Context context, String id, String label) {
        TCAgent.onEvent(context, id, label);
    }

    /**
     * kvs attaches extra key/value parameters to the event, on top of the id and label.
     */
    public static void onEvent(Context context, String id, String label, Map<String, String> kvs) {
        TCAgent.onEvent(context, id, label, kvs);
    }

    /**
     * Maps page codes 0 to 4 to names: 0 is 约车 (ride), 1 is 接机 (airport pickup), 2 is 多日
     * (multi-day), 3 is 日租 (daily rental) and 4 is 出租车 (taxi). Any other value, such as 5 or -1,
     * hits no case and returns the initial empty string.
     */
    public static String getPageType(int pageType) {
        String type = "";
        switch (pageType) {
            case 0:
                type = "约车";
                break;
            case 1:
                type = "接机";
                break;
            case 2:
                type = "多日";
                break;
            case 3:
                type = "日租";
                break;
            case 4:
                type = "出租车";
                break;
        }
        return type;
    }

    public static String getServerType(String service_type) {
        // Replacing null or empty input with "99" means it matches no case and ends in the default
        // 其他用车. It also keeps the String switch from throwing NullPointerException, which a switch
        // on a null String does.
        if (service_type == null || "".equals(service_type)) {
            service_type = "99";
        }
        String type = "";
        // Cases are compared with equals on the exact text. For example, "7" gives 半日租 (half-day
        // rental), while codes such as "4", "8" or " 1" match nothing.
        switch (service_type) {
            case "1":
                type = "即时用车";
                break;
            case "2":
                type = "预约用车";
                break;
            case "3":
                type = "接机";
                break;
            case "5":
                type = "送机";
                break;
            case "6":
                type = "日租";
                break;
            case "7":
                type = "半日租";
                break;
            case "10":
                type = "多日接送";
                break;
            // Every code that is not listed, including the "99" substituted above, is reported as
            // 其他用车 (other ride).
            default:
                type = "其他用车";
                break;
        }
        return type;
    }
}
