package com.valmetor.gbpassenger.activity;

import android.os.Bundle;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.valmetor.gbpassenger.R;

/** 用户协议: the user agreement that the login screen links to. */
public class UserProtocol extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_protocol);
        super.onCreate(savedInstanceState);
    }
}
