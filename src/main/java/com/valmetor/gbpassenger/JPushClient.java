/*
 * Receives broadcasts and reads each intent's extras into a local bundle; pushData is a shared
 * static string starting empty.
 */
package com.valmetor.gbpassenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class JPushClient extends BroadcastReceiver {
    public static String pushData = "";

    public JPushClient() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
    }
}
