/*
 * Shows the user's trips in two tabs, personal and business, each backed by its own fragment in a
 * pager. Swiping is turned off, so only the two tab labels change pages: each tap resets both tabs
 * through refreshTab, highlights the tapped one and selects its page. The static start method
 * builds the launching intent. initOthers opens the business tab at launch when the isSelfTrip
 * extra is false.
 */
package com.dalrelin.paxapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.adapter.MyPagerAdapter;
import com.dalrelin.paxapp.fragment.BusinessTripContainerFragment;
import com.dalrelin.paxapp.fragment.MySelfTripFragment;
import com.dalrelin.paxapp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MySelfTripActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_myslef_back;
    private TextView tv_myself_selftrip;
    private TextView tv_myself_orgtrip;
    private CustomViewPager vp_myself_container;
    /**
     * Position 0 holds the personal trips and position 1 the business ones; the setCurrentItem
     * calls in onClick depend on this order.
     */
    private List<Fragment> fragments;

    /**
     * Opens my trips on the personal tab (isSelfTrip) or the business tab; fromOutSide is the
     * BaseActivity extra of the same name.
     */
    public static void start(Context context, boolean isSelfTrip, boolean fromOutSide) {
        context.startActivity(new Intent(context, MySelfTripActivity.class)
                .putExtra("isSelfTrip", isSelfTrip).putExtra("fromOutSide", fromOutSide));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the findViewById lookups in initView can
        // find their views.
        setContentView(R.layout.activity_myself_trip);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        iv_myslef_back = (ImageView) findViewById(R.id.iv_myslef_back);
        tv_myself_selftrip = (TextView) findViewById(R.id.tv_myself_selftrip);
        tv_myself_orgtrip = (TextView) findViewById(R.id.tv_myself_orgtrip);
        vp_myself_container = (CustomViewPager) findViewById(R.id.vp_myself_container);
    }

    @Override
    public void initData() {
        fragments = new ArrayList<>();
        MySelfTripFragment mySelfTripFragment = new MySelfTripFragment();
        BusinessTripContainerFragment businessTripContainerFragment = new BusinessTripContainerFragment();
        fragments.add(mySelfTripFragment);
        fragments.add(businessTripContainerFragment);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        vp_myself_container.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        iv_myslef_back.setOnClickListener(this);
        tv_myself_selftrip.setOnClickListener(this);
        tv_myself_orgtrip.setOnClickListener(this);
    }

    @Override
    public void initOthers() {
        // A limit of 2 keeps both pages created. With paging off, the tab taps in onClick are the
        // only way to switch.
        vp_myself_container.setOffscreenPageLimit(2);
        vp_myself_container.setPagingEnabled(false);
        // Without the extra the personal tab stays on. The business tab is selected through
        // onClick so that it gets the same styling as a tap.
        if (!getIntent().getBooleanExtra("isSelfTrip", true)) {
            onClick(tv_myself_orgtrip);
        }
    }

    /**
     * 刷新tab
     */
    private void refreshTab() {
        // Paints both tabs in the unselected text and background colours; the caller then
        // highlights the chosen tab.
        for (int i = 0; i < 2; i++) {
            tv_myself_selftrip.setTextColor(getResources().getColor(2131492952));
            tv_myself_orgtrip.setTextColor(getResources().getColor(2131492952));
            tv_myself_selftrip.setBackgroundColor(getResources().getColor(2131492930));
            tv_myself_orgtrip.setBackgroundColor(getResources().getColor(2131492930));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both tab branches reset the two tabs, highlight the tapped one and move the pager to
            // its index.
            case R.id.iv_myslef_back:
                finish();
                break;

            case R.id.tv_myself_selftrip:
                refreshTab();
                tv_myself_selftrip.setTextColor(getResources().getColor(2131492987));
                tv_myself_selftrip.setBackgroundColor(getResources().getColor(2131492962));
                vp_myself_container.setCurrentItem(0);
                break;

            case R.id.tv_myself_orgtrip:
                refreshTab();
                tv_myself_orgtrip.setTextColor(getResources().getColor(2131492987));
                tv_myself_orgtrip.setBackgroundColor(getResources().getColor(2131492962));
                vp_myself_container.setCurrentItem(1);
                break;
        }

    }


}
