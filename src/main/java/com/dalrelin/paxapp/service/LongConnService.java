/*
 * Keeps the app's long-lived socket connection alive. onCreate subscribes to local socket
 * broadcasts, and the receiver copies each connect result into socketConnected. Each start command
 * then checks the network and either logs a healthy link, creates the socket through PaxApp, or
 * restarts the existing client. Destroying the service unregisters the receiver and stops the
 * socket client; binding is not supported.
 */
package com.dalrelin.paxapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valmetor.gbpassenger.PaxApp;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 打开APP的Service必须启动长连接
 */
public class LongConnService extends Service {
    public static final String TAG = LongConnService.class.getSimpleName();
    private Context appContext;
    /**
     * Starts false, so a start command that finds an existing client restarts it until a connect
     * broadcast reports success.
     */
    private boolean socketConnected;
    private final AtomicInteger counter = new AtomicInteger(1);
    public LongConnService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valmetor.gbdriver.action.socket.connect");
        filter.addAction("com.valmetor.gbdriver.action.socket.heartbeat");
        // Registered with the local broadcast manager, so only in-process broadcasts arrive;
        // onDestroy undoes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(socketReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("startService", "Service------------");

        checkConnection();
        return  START_STICKY;
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketReceiver);
        super.onDestroy();
        stopConnection();//停止连接
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void checkConnection() {
        // Offline, the check does nothing; it runs again on the next start command.
        if(MyHelper.isNetworkConnected(appContext)) {
            if (PaxApp.instance.getSocketClient() != null && socketConnected) {
                Log.e(TAG, "长连接状态正常...");
            } else if (PaxApp.instance.getSocketClient() == null) {
                // No client yet, so PaxApp builds one instead of a restart.
                PaxApp.instance.initSocket();
            } else {
                reconnectSocket();
            }
        }
    }

    private void reconnectSocket() {
        // Restarting requires a signed-in user; with none the client is left as it is.
        if (PaxApp.instance.user != null) {
            System.gc();
            PaxApp.instance.getSocketClient().start();
        }
    }

    private void stopConnection() {
        if (null != PaxApp.instance.getSocketClient()) {
            PaxApp.instance.getSocketClient().stop();
        }
        stopSelf();
    }





    public BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Heartbeat broadcasts also reach this receiver but are ignored; only the connect
            // action updates the flag, which defaults to false when the extra is missing.
            if ("com.valmetor.gbdriver.action.socket.connect".equals(action)) {
                boolean isConnected = intent.getBooleanExtra("socket_is_connect", false);
                if (isConnected) {
                    socketConnected = true;
                } else {
                    socketConnected = false;
                }
            }
        }
    };

}
