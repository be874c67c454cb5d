/*
 * Shows the forced-logout screen; its only action clears PaxApp's offlineForced flag, opens
 * LoginActivity and finishes, so this screen leaves the back stack.
 */
package com.dalrelin.paxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;

/** 强制下线: the account was logged in elsewhere; the user can log in again from here. */
public class ForceOffActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_force_off);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_force_off_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app-wide flag is reset before login opens, so the new login starts with it
                // cleared.
                PaxApp.instance.offlineForced = false;
                startActivity(new Intent(ForceOffActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
