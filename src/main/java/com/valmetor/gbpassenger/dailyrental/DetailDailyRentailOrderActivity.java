/*
 * Shows one daily-rental order in detail. onCreate binds the text views, reads the order passed in
 * the "order" intent extra and wires the back button. It then calls doQuery, which sends that
 * order to HttpRequestHelper.queryDailyRentalDetail. The callback fills the views from the
 * returned bean on success, or writes a failure message into the state view, and then hides the
 * progress bar.
 */
package com.valmetor.gbpassenger.dailyrental;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.dailyrental.entity.DailyRentailOrderDetailBean;
import com.valmetor.gbpassenger.dailyrental.entity.DailyRentalHistoryOrder;
import com.valmetor.gbpassenger.utils.HttpRequestHelper;
import com.valmetor.gbpassenger.utils.ZNHttpRequestCallBack;
import com.dalrelin.paxapp.activity.BaseActivity;

public class DetailDailyRentailOrderActivity extends BaseActivity {
	private TextView state,number,bookingName,contactName,contactPhone,beginTime,
				endTime,carType,pNum,beginAddr,endAddr,total;
	private ProgressBar waitBar;
	private DailyRentalHistoryOrder order;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 是否显示标题
		setContentView(R.layout.activity_dailyrental_detail);
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.top_view_title)).setText("订单详情");
		state = (TextView)findViewById(R.id.order_state);
		number = (TextView)findViewById(R.id.order_number);
		bookingName = (TextView)findViewById(R.id.order_booking_name);
		contactName = (TextView)findViewById(R.id.order_contact_name);
		contactPhone = (TextView)findViewById(R.id.order_contact_phone);
		beginTime = (TextView)findViewById(R.id.order_begin_time);
		endTime = (TextView)findViewById(R.id.order_end_time);
		carType = (TextView)findViewById(R.id.order_car_type);
		pNum = (TextView)findViewById(R.id.order_pnum);
		beginAddr = (TextView)findViewById(R.id.order_begin_addr);
		endAddr = (TextView)findViewById(R.id.order_end_addr);
		total = (TextView)findViewById(R.id.order_total);
		waitBar = (ProgressBar)findViewById(R.id.progressBar);
		// This is null when the starting intent carries no "order" extra, and the value is passed
		// to the query as is.
		order = (DailyRentalHistoryOrder)getIntent().getSerializableExtra("order");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Runs only after every view is bound, since the callback writes into them.
		doQuery();
	}
	private void doQuery() {
		HttpRequestHelper.queryDailyRentalDetail(order, new ZNHttpRequestCallBack() {

			@Override
			public void result(Object object) {
				// Any result that is null or of another type is ignored, so the progress bar stays
				// visible and the views stay empty.
				if (object != null && object instanceof DailyRentailOrderDetailBean) {
					DailyRentailOrderDetailBean resp = (DailyRentailOrderDetailBean)object;
					if (resp.success) {
						state.setText(resp.order.statusname);
						number.setText(resp.order.orderNo);
						bookingName.setText(resp.order.bookingName);
						contactName.setText(resp.order.contactName);
						contactPhone.setText(resp.order.contactPhone);
						beginTime.setText(resp.order.bookingStartTime);
						endTime.setText(resp.order.bookingEndTime);
						pNum.setText(resp.order.pnum);
						carType.setText(resp.order.groupcount);
						beginAddr.setText(resp.order.bookingStartAddr);
						endAddr.setText(resp.order.bookingEndAddr);
						total.setText(resp.order.amount);
					} else {
						// On a failed response only the state view changes, and the other fields
						// keep their layout defaults.
						state.setText("获取订单详情失败！");
					}
					// Reached for both success and failure, so the progress bar hides whenever a
					// bean arrives.
					waitBar.setVisibility(View.GONE);
				}
			}
		});
	}
}
