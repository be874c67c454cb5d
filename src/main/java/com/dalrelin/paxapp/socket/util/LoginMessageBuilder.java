package com.dalrelin.paxapp.socket.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valmetor.gbpassenger.PaxApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The text the client writes first on a new socket connection: an HTTP-style request line that
 * carries the session token and the app version.
 */
public class LoginMessageBuilder {

    public static String build(Context context)
            throws UnsupportedEncodingException, PackageManager.NameNotFoundException {
        String token = PaxApp.session.getToken();
        if (token == null) {
            token = "";
        }
        String versionName = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
        return "GET /socket?token=" + URLEncoder.encode(token, "UTF-8")
                + "&version=" + versionName + " HTTP/1.1\r\n\r\n";
    }
}
