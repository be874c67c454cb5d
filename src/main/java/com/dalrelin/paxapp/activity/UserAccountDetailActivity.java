/*
 * Shows a user's account history as two pages, charge details and consumption details, held in a
 * CustomViewPager with swiping turned off. The two title-bar buttons are the only way to change
 * page: each click goes through setTag, which restyles both buttons and moves the pager. The
 * fragment order in initViewPager must match the page indexes that setTag uses.
 */
package com.dalrelin.paxapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.adapter.MyPagerAdapter;
import com.dalrelin.paxapp.fragment.AccountConsumeFragment;
import com.dalrelin.paxapp.fragment.ChargeDetailFragment;
import com.dalrelin.paxapp.view.CustomViewPager;

import java.util.ArrayList;

public class UserAccountDetailActivity extends BaseActivity implements OnClickListener {


	private ImageView btnBack;

	/**
	 * Public, so code outside this class can reach the tab buttons directly.
	 */
	public Button btnChargeDetail;
	public Button btnConsumeDetail;

	private MyPagerAdapter mPAdapter;
	private CustomViewPager mPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_account_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		btnBack = (ImageView) findViewById(R.id.top_view_btn_left);
		btnChargeDetail = (Button) findViewById(R.id.btn_main_top_view_base_left);
		btnConsumeDetail = (Button) findViewById(R.id.btn_main_top_view_base_right);
		mPager = (CustomViewPager) findViewById(R.id.pager_user_account_detail);
		btnChargeDetail.setText("充值明细");
		btnConsumeDetail.setText("消费明细");
		btnChargeDetail.setVisibility(View.VISIBLE);
		btnConsumeDetail.setVisibility(View.VISIBLE);
		// Replaces the back button's image set by the shared title layout.
		btnBack.setImageResource(R.drawable.btn_back_press);
		btnBack.setOnClickListener(this);
		btnChargeDetail.setOnClickListener(this);
		btnConsumeDetail.setOnClickListener(this);
		initViewPager();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_btn_left:
			finish();
			break;
		case R.id.btn_main_top_view_base_left:
			setTag(R.id.btn_main_top_view_base_left);
			break;
		case R.id.btn_main_top_view_base_right:
			setTag(R.id.btn_main_top_view_base_right);
			break;
		default:
			break;
		}
	}

	/**
	 * Index 0 is the charge fragment and index 1 the consumption fragment; setTag relies on this
	 * order. With no setTag call at start, the pager opens on page 0 and the buttons keep their
	 * layout styles.
	 */
	private void initViewPager() {
		@SuppressWarnings("rawtypes")
		ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		ChargeDetailFragment chargeDetailFragment = new ChargeDetailFragment();
		AccountConsumeFragment accountConsumeFragment = new AccountConsumeFragment();
		mFragments.add(chargeDetailFragment);
		mFragments.add(accountConsumeFragment);

		mPAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments);
		mPager.setAdapter(mPAdapter);

		// With paging disabled, a swipe cannot move the pager away from the page that matches the
		// highlighted button.
		mPager.setPagingEnabled(false);
	}

	/**
	 * Gives the chosen button the red-corner background with title_color text and the other button
	 * a title_color background with red text, then shows the matching page. Any other id changes
	 * nothing.
	 */
	private void setTag(int item) {
		if (item == R.id.btn_main_top_view_base_left) {
			btnChargeDetail.setTextColor(
					getResources().getColor(R.color.title_color));
			btnConsumeDetail.setTextColor(
					getResources().getColor(R.color.main_red_color));

			btnChargeDetail.setBackgroundResource(
					R.drawable.bg_title_red_corner);
			btnConsumeDetail.setBackgroundResource(
					R.color.title_color);

			mPager.setCurrentItem(0);
		} else if (item == R.id.btn_main_top_view_base_right) {
			btnChargeDetail.setTextColor(
					getResources().getColor(R.color.main_red_color));
			btnConsumeDetail.setTextColor(
					getResources().getColor(R.color.title_color));

			btnChargeDetail.setBackgroundResource(
					R.color.title_color);
			btnConsumeDetail.setBackgroundResource(
					R.drawable.bg_title_red_corner);

			mPager.setCurrentItem(1);
		}
	}


}
