package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

/** Stand-in for TalkingData's analytics agent: events are accepted and dropped, nothing is sent. */
public class TCAgent {
    /**
     * LOG_ON is read by nothing here, so setting it changes nothing.
     */
    public static boolean LOG_ON = true;

    public static void init(Context context, String appId, String channelId) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> kvs) {
    }
}
