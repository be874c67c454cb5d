package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for the JPush SDK's entry point: no push connection exists here. */
public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
