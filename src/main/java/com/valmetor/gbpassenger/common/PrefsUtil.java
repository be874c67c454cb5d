package com.valmetor.gbpassenger.common;

import android.content.Context;

/**
 * Access to the preferences file named after the package, where login keeps "phone" and "token".
 */
public class PrefsUtil {

    public static void remove(String key, Context ctx) {
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
