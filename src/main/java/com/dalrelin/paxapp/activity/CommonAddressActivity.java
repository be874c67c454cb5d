/*
 * Shows the favorite-address fragment with a back control and a link to the usual-trip page, and
 * closes itself on a broadcast. initData registers a receiver for the
 * Constants.CLOSE_CHOOSE_CLOOSE_PAGE action, onDestroy unregisters it, and any matching broadcast
 * finishes the activity.
 */
package com.dalrelin.paxapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.dalrelin.paxapp.fragment.FavoriteAddressFragment;

/**
 * Description: 常用地址界面
 */

public class CommonAddressActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout back;
    private TextView tv_go_usually_trip;
    /**
     * Matches only this one action; the receiver below does not inspect the intent it gets.
     */
    private IntentFilter intentFilter= new IntentFilter(Constants.CLOSE_CHOOSE_CLOOSE_PAGE);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_adress_list);
        super.onCreate(savedInstanceState);
    }



    @Override
    public void initView() {
        back = (LinearLayout)findViewById(R.id.ll_forgetpwd_back);
        tv_go_usually_trip = (TextView) findViewById(R.id.tv_go_usually_trip);
        back.setOnClickListener(this);
        tv_go_usually_trip.setOnClickListener(this);
        initFavorFramgent();
    }

    private void initFavorFramgent() {
        FavoriteAddressFragment favoriteAddressFragment = new FavoriteAddressFragment();
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        // replace leaves this fragment as the only one in the container.
        fragmentTransaction.replace(R.id.ll_common_address_container,favoriteAddressFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void initData() {
        super.initData();
        registerReceiver(myBroadcastReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on initData having run.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_forgetpwd_back:
                finish();
                break;
            case R.id.tv_go_usually_trip:
                startActivity(new Intent(this,UsuallyTripActivity.class));
                break;
        }
    }
    /**
     * Any broadcast that matches intentFilter finishes the page.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
