package com.tendcloud.appcpa;

import android.content.Context;

/** Stand-in for TalkingData's ad-tracking agent: calls are accepted and dropped, nothing is sent. */
public class TalkingDataAppCpa {
    public static void init(Context context, String appId, String channelId) {
    }

    public static void onLogin(String account) {
    }
}
