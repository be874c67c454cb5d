/*
 * Shows the coupon account's two detail lists, donations and consumption, as pages of a pager that
 * only the two top-bar buttons can switch. initView binds the back button and both tab buttons to
 * onClick, then initViewPager fills the pager with the donation fragment at index 0 and the
 * consumption fragment at index 1. A tab click goes through setTag, which restyles both buttons
 * and moves the pager to the matching index, so the button ids and the fragment order must stay
 * paired.
 */
package com.dalrelin.paxapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.adapter.MyPagerAdapter;
import com.dalrelin.paxapp.fragment.ConsumeDetailFragment;
import com.dalrelin.paxapp.fragment.DonateDetailFragment;
import com.dalrelin.paxapp.view.CustomViewPager;

import java.util.ArrayList;

/**
 * 乘车券账户明细
 */
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView btnBack;
    private Button btnDonateDetail;
    private Button btnConsumeDetail;
    private CustomViewPager mPager;
    private MyPagerAdapter mPAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        btnBack = (ImageView) findViewById(R.id.topbar_iv_left);
        btnDonateDetail = (Button) findViewById(R.id.btn_main_top_view_base_left);
        btnConsumeDetail = (Button) findViewById(R.id.btn_main_top_view_base_right);
        mPager = (CustomViewPager) findViewById(R.id.pager_coupon_account_detail);
        // The shared top-bar ids get this screen's tab labels here and are made visible.
        btnDonateDetail.setText("赠送明细");
        btnConsumeDetail.setText("消费明细");
        btnDonateDetail.setVisibility(View.VISIBLE);
        btnConsumeDetail.setVisibility(View.VISIBLE);
        btnBack.setImageResource(R.drawable.btn_back_press);
        // Back and both tabs all go to onClick, which tells them apart by view id.
        btnBack.setOnClickListener(this);
        btnDonateDetail.setOnClickListener(this);
        btnConsumeDetail.setOnClickListener(this);
        initViewPager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_iv_left:
                finish();
                break;
            case R.id.btn_main_top_view_base_left:
                setTag(R.id.btn_main_top_view_base_left);
                break;
            case R.id.btn_main_top_view_base_right:
                setTag(R.id.btn_main_top_view_base_right);
                break;
        }
    }

    private void initViewPager() {
        ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        DonateDetailFragment donateDetailFragment = new DonateDetailFragment();
        ConsumeDetailFragment consumeDetailFragment = new ConsumeDetailFragment();
        mFragments.add(donateDetailFragment);
        mFragments.add(consumeDetailFragment);
        // The order of the list fixes the page indices: donation is 0 and consumption is 1, which
        // setTag relies on.
        mPAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments);
        mPager.setAdapter(mPAdapter);
        // Swiping is turned off, so the page changes only through the setCurrentItem calls in
        // setTag.
        mPager.setPagingEnabled(false);
    }

    /**
     * Takes a button id, not a page index, and any other id leaves both the styling and the page
     * unchanged. The pressed tab gets white text on the red-cornered background and the other tab
     * gets red text on plain white. For example, the right id selects page 1, the consumption
     * list.
     */
    private void setTag(int item) {
        if (item == R.id.btn_main_top_view_base_left) {
            btnDonateDetail.setTextColor(getResources().getColor(R.color.white));
            btnConsumeDetail.setTextColor(getResources().getColor(R.color.backgroud_cmm_red));
            btnDonateDetail.setBackgroundResource(R.drawable.bg_title_red_corner);
            btnConsumeDetail.setBackgroundResource(R.color.white);
            mPager.setCurrentItem(0);
        } else if (item == R.id.btn_main_top_view_base_right) {
            btnDonateDetail.setTextColor(getResources().getColor(R.color.backgroud_cmm_red));
            btnConsumeDetail.setTextColor(getResources().getColor(R.color.white));
            btnDonateDetail.setBackgroundResource(R.color.white);
            btnConsumeDetail.setBackgroundResource(R.drawable.bg_title_red_corner);
            mPager.setCurrentItem(1);
        }
    }
}
