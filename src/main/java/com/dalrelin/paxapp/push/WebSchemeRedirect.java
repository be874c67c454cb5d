/*
 * Turns link clicks into in-app navigation. A static UriMatcher, filled from the SchemeRoute enum,
 * maps URIs under the fixed authority to route ordinals. The Uri form of handleWebClick switches
 * on that route to open a screen, or, when allowed, opens any other http(s) link in CustomWebView.
 * The String form takes a bare route name instead, and both end in open, which starts the target
 * for a result only when the bundle holds REQUEST_CODE. UriMatcher compares authority and path
 * only, so the scheme is not checked.
 */
package com.dalrelin.paxapp.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valmetor.gbpassenger.CreditCardActivity;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.activity.CouponAty;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.MySelfTripActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.activity.VisitFriendActivity;
import com.valmetor.gbpassenger.activity.CustomWebView;
import com.dalrelin.paxapp.helper.IntentUtil;
import com.dalrelin.paxapp.helper.NoProguard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//建立通过url点击进入app应用某个功能的跳转协议
public class WebSchemeRedirect implements NoProguard {

    //scheme跳转使用的authority
    private static final String OPENURL_AUTHORITY = "ride.example";

    /**
     * find() takes the first slash followed by digits anywhere in the path: for "/trip/123" the
     * "/trip" part fails and group(1) is "123".
     */
    private static final Pattern ID_PATTERN = Pattern.compile("/(\\d+)");


    /**
     * Joining a route path gives a link the matcher accepts, e.g. PATHPREFIX + "coupon" matches
     * COUPON.
     */
    public static String PATHPREFIX = "gbpassenger://" + OPENURL_AUTHORITY + "/";
    /**
     * match() returns -1 for any URI not registered in the static block below.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);


    // UriMatcher 的路径兼容函数
    private static void addURICompatible(String authority, String path,
                                         int code) {
        // UriMatcher doesn't support paths starting with '/'.
        // normalize them to play nice
        if (path != null && path.charAt(0) == '/') {
            path = path.substring(1);
        }
        URI_MATCHER.addURI(authority, path, code);
    }

    static {
        // Every route except NONE is registered with its ordinal as the code, so a match result
        // indexes straight back into SchemeRoute.values(); NONE has no path and stays the
        // fallback.
        for (SchemeRoute route : SchemeRoute.values()) {
            if (route != SchemeRoute.NONE) {
                addURICompatible(route.authority, route.path, route.ordinal());
            }
        }
    }

    /**
     * Each constant is one path segment under the shared authority; declaration order sets the
     * ordinals used as matcher codes.
     */
    private enum SchemeRoute {
        NONE(null),
        ACCOUT("account"),//个人信息界面
        CREDITCARD("creditCard"),//信用卡管理页面
        MYTRIP("mytrip"),//行程列表界面
        COUPON("coupon"),//代金券界面
        VISITFRIEND("inviteFriends"),//邀请好友界面
        POSTPAY("postPay");//后付费详情界面

        final String path;
        final String authority;

        SchemeRoute(String path) {
            this.path = path;
            this.authority = OPENURL_AUTHORITY;
        }

    }

    private WebSchemeRedirect(){
    }


    /**
     * 处理webScheme跳转
     *
     * @param activity     h5需要参数跳转交互必选项
     * @param uri          操作uri
     * @param allowWebView 是否允许用webView打开http链接
     * @param bndl         携带的绑定参数
     * @return true如果成功解析uri，false反之
     */
    public static boolean handleWebClick(Activity activity, Uri uri, Bundle bndl, boolean allowWebView) {
        boolean isSucc = true;
        // A passed-in bundle is changed in place: the flag and any url below land in the caller's
        // own Bundle.
        if (null == bndl) {
            bndl = new Bundle();
        }
        bndl.putBoolean("fromOutSide", true);//来自外部
        Intent intent = new Intent();
        intent.setData(uri);

        final int code = URI_MATCHER.match(uri);

        // first, handle non-http, non-network features
        SchemeRoute route = (code >= 0 && code < SchemeRoute.values().length) ? SchemeRoute.values()[code] : SchemeRoute.NONE;
        // The range check turns -1 (no match) into NONE, which drops into default.
        switch (route) {
            case ACCOUT:
                open(activity, AccountActivity.class, false, bndl);
                break;
            case CREDITCARD:
                open(activity, CreditCardActivity.class, false, bndl);
                break;
            case COUPON:
                open(activity, CouponAty.class, false, bndl);
                break;
            case VISITFRIEND:
                open(activity, VisitFriendActivity.class, false, bndl);
                break;
            case MYTRIP:
                open(activity, MySelfTripActivity.class, false, bndl);
                break;
            case POSTPAY:
                // Post-pay opens only when the bundle's custom_id equals the signed-in customer id
                // as text: customerId 42 needs "42"; a missing key gives null and nothing opens,
                // yet the method still returns true.
                if (TextUtils.equals("" + PaxApp.instance.user.customerId, bndl.getString("custom_id"))){
                    open(activity, PostPayActivity.class, false, bndl);
                }
                break;
            default:
                //处理其他操作
                if (!allowWebView) {
                    // Without web view permission every unmatched URI is reported as not handled.
                    isSucc = false;
                } else {
                    //截取http
                    try {
                        String path = uri.toString();
                        // The "http" prefix also admits https, while "mailto:x" fails here.
                        if (!path.startsWith("http") && !path.startsWith("https")) {
                            isSucc = false;
                        } else {
                            URL url = new URL(path);
                            bndl.putString("url", path);
                            open(activity, CustomWebView.class, false, bndl);
                            isSucc = true;
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        isSucc = false;
                    }
                }
                break;
        }
        return isSucc;
    }

    /**
     * Returns the first run of digits right after a slash, or null when the path has none.
     */
    private static String getIdFromPath(Uri uri) {
        String id = null;
        Matcher matcher = ID_PATTERN.matcher(uri.getPath());
        if (matcher.find()) {
            id = matcher.group(1);
        }
        return id;
    }


    /**
     * 处理scheme跳转
     *
     * @param activity 需要参数跳转交互必选项
     * @param path     操作路径
     * @param bndl     携带的绑定参数
     * @return true如果成功解析uri，false反之
     */
    public static boolean handleWebClick(Activity activity, String path, Bundle bndl) {
        // Recognizes only four route names, case-sensitively, with no fromOutSide flag and no web
        // fallback; path must not be null, since a switch on a null String throws
        // NullPointerException.
        boolean isSucc = true;
        if (null == bndl) {
            bndl = new Bundle();
        }
        Intent intent = new Intent();
        switch (path) {
            case "account":
                open(activity, AccountActivity.class, false, bndl);
                break;
            case "creditCard":
                open(activity, CreditCardActivity.class, false, bndl);
                break;
            case "coupon":
                open(activity, CouponAty.class, false, bndl);
                break;
            case "inviteFriends":
                open(activity, VisitFriendActivity.class, false, bndl);
                break;
            default:
                isSucc = false;
                break;
        }
        return isSucc;
    }



    /**
     * With a REQUEST_CODE entry the target is started through redirectForResult using that int,
     * otherwise through redirect; every caller here passes restart as false.
     */
    private static void open(Context context, Class<?> cls, boolean restart, Bundle bndl) {
        if (null != bndl && bndl.containsKey("REQUEST_CODE")) {
            IntentUtil.redirectForResult(context, cls, restart, bndl, bndl.getInt("REQUEST_CODE"));
        } else {
            IntentUtil.redirect(context, cls, restart, bndl);
        }
    }
}
