package com.dalrelin.paxapp.socket.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows connectivity broadcasts and keeps the current network state, connection type and APN
 * type as the strings SocketService compares them with.
 */
public class NetStatusWatcher {

    private volatile String networkState = "NETWORK_CONNECTION_OFF";
    private volatile String connectionType;
    private volatile String apnType;

    /** Reads the current state, then follows CONNECTIVITY_ACTION on the application. */
    public void register(Application app) {
        update(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(context);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            networkState = "NETWORK_CONNECTION_OFF";
            connectionType = null;
            apnType = null;
            return;
        }
        networkState = "NETWORK_CONNECTION_ON";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            connectionType = "NETWORK_CONNECTION_TYPE_WIFI";
            apnType = null;
        } else {
            connectionType = "NETWORK_CONNECTION_TYPE_GPRS";
            // WAP access points (cmwap, uniwap, 3gwap, ctwap) go through a proxy that can't carry the socket.
            String apn = info.getExtraInfo();
            apnType = apn != null && apn.toLowerCase().contains("wap")
                    ? "CONNECTION_APN_TYPE_WAP" : "CONNECTION_APN_TYPE_NET";
        }
    }

    /** "NETWORK_CONNECTION_ON" or "NETWORK_CONNECTION_OFF". */
    public String getNetworkState() {
        return networkState;
    }

    /** "NETWORK_CONNECTION_TYPE_WIFI", "NETWORK_CONNECTION_TYPE_GPRS", or null when offline. */
    public String getConnectionType() {
        return connectionType;
    }

    /** For mobile data, "CONNECTION_APN_TYPE_WAP" or "CONNECTION_APN_TYPE_NET"; otherwise null. */
    public String getApnType() {
        return apnType;
    }
}
