package com.dalrelin.paxapp.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.service.LongConnService;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.PassengerUtils;

/**
 * 主界面. Each login asks the long connection service to check its socket again, so the socket
 * starts as soon as a user is logged in.
 */
public class MainActivity1 extends BaseActivity {

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startService(new Intent(MainActivity1.this, LongConnService.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main1);
        super.onCreate(savedInstanceState);
        registerReceiver(loginReceiver, new IntentFilter(PassengerUtils.loginAction));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
