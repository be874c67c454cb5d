/*
 * Writes a token cookie into the WebView cookie store for one host, both as given and with a
 * leading dot, then flushes the store. The token value is read from PassengerUtils.orderId at the
 * time of the call.
 */
package com.dalrelin.paxapp.helper;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valmetor.gbpassenger.utils.PassengerUtils;

public class CookieUtil {

    private CookieUtil() {
        //no instance
    }


    public static void  syncWebviewCookie(Context context) {
        String token = PassengerUtils.orderId;

        String [] domians = {"carservice.example", ".carservice.example"};

        // CookieSyncManager must exist before getInstance().sync() is called at the end.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Setting the cookie for both the bare host and the dotted form covers requests to the
        // host itself and to its subdomains.
        for (String domian : domians) {
            addCookie(cookieManager, domian, "token=" + token);
        }
        // Flushes the cookies just set so WebViews can read them.
        CookieSyncManager.getInstance().sync();
    }


    private static void addCookie(CookieManager cookieManager, String domain, String cookie) {
        addCookie(cookieManager, domain, cookie, false);
    }

    private static void addCookie(CookieManager cookieManager, String domain, String cookie, boolean http_only) {
        // Adds the httpOnly attribute only when asked; the shown caller always passes false.
        cookie += http_only ? ";httpOnly" : "";
        cookieManager.setCookie(domain, cookie);
    }

}
