package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for the JPush SDK's entry point: no push connection exists here. */
public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** No push registration exists here, so the id is empty. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
