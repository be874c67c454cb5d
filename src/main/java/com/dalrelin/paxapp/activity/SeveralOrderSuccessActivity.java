/*
 * Shows the confirmation screen for a multi-day ride order, filling every field from intent extras
 * rather than from a request. A boolean flag and the user's isBizAuth value choose the paid label;
 * a string map supplies the fees, date, time and both locations; a MultiPullOrderInfo supplies the
 * group, plate, driver name and phone; and an optional rider name and phone feed the contact row.
 * The layout is set before super.onCreate, so view lookups made during the superclass setup find
 * these views. Taps either close the screen, open the dialer for the driver, or open the trip list
 * for this order.
 */
package com.dalrelin.paxapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.MultiPullOrderInfo;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.HashMap;

public class SeveralOrderSuccessActivity extends BaseActivity implements OnClickListener{
	private ImageButton btn_back;
	private TextView tv_title;
	
	private TextView tv_several_success_type;
	private TextView tv_several_success_order_fee;
	private TextView tv_several_success_driver_fee;
	private LinearLayout ll_several_success_driver_container;
	private LinearLayout ll_several_success_contact_container;
	private TextView tv_several_success_group_name;
	private TextView tv_several_success_car_plate;
	private TextView tv_several_success_driver_name;
	private TextView tv_several_success_date;
	private TextView tv_several_success_time;
	private TextView tv_several_success_up_loc;
	private TextView tv_several_success_end_loc;
	private TextView tv_several_success_contacts;
	private TextView tv_several_success_detail;
	private ImageView iv_several_success_call;
	
	private String orderId;
	private String orderNo;
	/**
	 * Read from the intent in initData and used again in onClick for the driver's phone number, so
	 * the call button depends on this extra being present.
	 */
	MultiPullOrderInfo driverInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_several_success);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initView() {
		super.initView();
		btn_back=(ImageButton) findViewById(R.id.top_view_btn_left);
		tv_title=(TextView) findViewById(R.id.top_view_title);
		tv_title.setText("多日接送");
		
		tv_several_success_type=(TextView) findViewById(R.id.tv_several_success_type);
		tv_several_success_order_fee=(TextView) findViewById(R.id.tv_several_success_order_fee);
		tv_several_success_driver_fee=(TextView) findViewById(R.id.tv_several_success_driver_fee);
		ll_several_success_driver_container=(LinearLayout) findViewById(R.id.ll_several_success_driver_container);
		ll_several_success_contact_container=(LinearLayout) findViewById(R.id.ll_several_success_contact_container);
		tv_several_success_group_name=(TextView) findViewById(R.id.tv_several_success_group_name);
		tv_several_success_car_plate=(TextView) findViewById(R.id.tv_several_success_car_plate);
		tv_several_success_driver_name=(TextView) findViewById(R.id.tv_several_success_driver_name);
		tv_several_success_date=(TextView) findViewById(R.id.tv_several_success_date);
		tv_several_success_time=(TextView) findViewById(R.id.tv_several_success_time);
		tv_several_success_up_loc=(TextView) findViewById(R.id.tv_several_success_up_loc);
		tv_several_success_end_loc=(TextView) findViewById(R.id.tv_several_success_end_loc);
		tv_several_success_contacts=(TextView) findViewById(R.id.tv_several_success_contacts);
		tv_several_success_detail=(TextView) findViewById(R.id.tv_several_success_detail);
		iv_several_success_call=(ImageView) findViewById(R.id.iv_several_success_call);
		
	}
	@Override
	public void initData() {
		super.initData();
		// A missing extra counts as a non-business order.
		boolean isBusiness=getIntent().getBooleanExtra("isBusiness",false);
		orderNo=getIntent().getStringExtra("orderNo");
		orderId=getIntent().getStringExtra("orderId");
		String rideName = getIntent().getStringExtra("rideName");
		String ridePhone = getIntent().getStringExtra("ridePhone");
		HashMap<String,String> orderInfo=(HashMap<String, String>) getIntent().getSerializableExtra("orderInfo");
		driverInfo=(MultiPullOrderInfo) getIntent().getSerializableExtra("driverInfo");
		// The business flag wins over the user's status: isBusiness=true shows the organisation
		// label even for a user with isBizAuth "1". Such a user without the flag gets the personal
		// label, and everyone else gets the plain paid label.
		if(isBusiness){
			tv_several_success_type.setText("机构已付：");
		}else if(PaxApp.instance.user.isBizAuth.equals("1")){
			tv_several_success_type.setText("个人已付：");
		}else {
			tv_several_success_type.setText("已付：");
		}
		// The comparison is on the text, so only the exact string "0" hides the driver fee row. A
		// value of "0.00" would show "￥0.00".
		if(orderInfo.get("driverFee").equals("0")){
			ll_several_success_driver_container.setVisibility(View.GONE);
		}else {
			ll_several_success_driver_container.setVisibility(View.VISIBLE);
			tv_several_success_driver_fee.setText("￥"+orderInfo.get("driverFee"));
		}
		tv_several_success_group_name.setText(driverInfo.groupName);
		tv_several_success_car_plate.setText(driverInfo.licensePlates);
		tv_several_success_driver_name.setText(driverInfo.driverName);
		// Fee, day, hour, up and down are shown exactly as they arrive in the map, with only the
		// currency sign added to the fee.
		tv_several_success_order_fee.setText("￥"+orderInfo.get("fee"));
		tv_several_success_date.setText(orderInfo.get("day"));
		tv_several_success_time.setText(orderInfo.get("hour"));
		tv_several_success_up_loc.setText(orderInfo.get("up"));
		tv_several_success_end_loc.setText(orderInfo.get("down"));
		// The contact row appears only when a rider phone was passed and it differs from the
		// logged-in user's userName. Booking for oneself, or passing no phone, hides the row.
		if(ridePhone!=null){
			if(!ridePhone.equals(PaxApp.instance.user.userName)){
				// Name and phone are joined with no separator, for example "Li" and "138..." give
				// "Li138...".
				tv_several_success_contacts.setText(rideName+ridePhone);
			}else {
				ll_several_success_contact_container.setVisibility(View.GONE);
			}
		}else {
			ll_several_success_contact_container.setVisibility(View.GONE);	
		}
		
	}
	
	@Override
	public void initListener() {
		super.initListener();
		btn_back.setOnClickListener(this);
		tv_several_success_detail.setOnClickListener(this);
		iv_several_success_call.setOnClickListener(this);
	}
	
	@Override
	public void initOthers() {
		super.initOthers();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_btn_left:
			SeveralOrderSuccessActivity.this.finish();
			break;
		case R.id.iv_several_success_call:
			try {
				// ACTION_DIAL only opens the dialer with the number filled in. The catch turns any
				// failure to start it into a toast asking the user to allow calls in the app's
				// permission settings.
				Intent call=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+driverInfo.driverPhone));
				startActivity(call);
			} catch (Exception e) {
				e.printStackTrace();
				MyHelper.showToastNomal(this, "您已经禁止本APP拨打电话，请到权限应用设置中的权限设置选择允许拨打电话！");
			}
			break;
		case R.id.tv_several_success_detail:
			Intent intent=new Intent(SeveralOrderSuccessActivity.this,SeveralTripListActivity.class);
			// The order id travels as "multiOrderId", the key the trip list reads. No "driverId"
			// extra is added here, so the list's adapter receives null for it.
			intent.putExtra("multiOrderId", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
