/*
 * Lists the individual trips of one multi-day order and routes each one to the matching detail
 * screen. initData binds an adapter to a list that this class owns, and every onResume asks
 * PassengerApi for the sub-orders of multiOrderId. The JSON reply is parsed with Gson into
 * MultiTripsBean, the list is refilled in place, and the total and completed counts are
 * recomputed. A progress dialog shown in onCreate is dismissed on the first reply, whether it
 * succeeds or fails. A row tap sends a trip with status 40 or below to the live trip screen,
 * status 60 to the cancelled detail, and any other status to the completed detail.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.adapter.SeveralTripListAdapter;
import com.dalrelin.paxapp.bean.MultiTripsBean;
import com.dalrelin.paxapp.bean.MultiTripsBean.InfoEntity;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;

public class SeveralTripListActivity extends BaseActivity implements OnClickListener{

	private ImageButton btn_back;
	private TextView tv_title;
	private TextView trip_counts;
	private TextView trip_progress;
	private ListView lv_several_trip;
	/**
	 * The adapter keeps this same instance, so a refresh must clear and refill it rather than
	 * assign a new list, or the ListView keeps showing stale rows.
	 */
	private ArrayList<InfoEntity> arrayList=new ArrayList<InfoEntity>();  //adapter与activity共用此list，刷新时只改内容，不重新new
	private String multiOrderId;
	private String driverId;

	private SeveralTripListAdapter adapter;
	private ProgressDialog showDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_several_trip_list);
		// Skips the dialog when the activity is already closing, since showing a dialog on a
		// finishing window can fail.
		if (!isFinishing()) {
            showDialog = ProgressDialog.show(this, "", "加载中...", false);
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		super.initView();
		btn_back=(ImageButton) findViewById(R.id.top_view_btn_left);
		tv_title=(TextView) findViewById(R.id.top_view_title);
		tv_title.setText("多日接送行程");
		
		trip_counts=(TextView) findViewById(R.id.tv_several_trip_counts);
		trip_progress=(TextView) findViewById(R.id.tv_several_trip_progress);
		
		lv_several_trip=(ListView) findViewById(R.id.lv_several_trip);
		
	}
	
	@Override
	public void initData() {
		super.initData();
		multiOrderId = getIntent().getStringExtra("multiOrderId");
		driverId = getIntent().getStringExtra("driverId");
		adapter=new SeveralTripListAdapter(SeveralTripListActivity.this, arrayList);
		adapter.setDriverId(driverId);
		lv_several_trip.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes statuses after returning from a detail screen. Only
		// the first load shows the dialog, because it is created once in onCreate.
		getData();
	}
	
	private void getData() {
		if (PaxApp.instance.user != null) {
			PassengerApi.subOfMultipleOrders(
					PaxApp.instance.user.token, "10", multiOrderId, new RequestCallback() {
						public void onFailed(String fail) {
							if (showDialog.isShowing()) {
								showDialog.dismiss();
							}
							MyHelper.showToastNomal(SeveralTripListActivity.this, Constants.returnCode("999"));
						}

						public void onSuccess(Object obj) {
							if (obj != null) {
								if (showDialog.isShowing()) {
									showDialog.dismiss();
								}
								Gson gson=new Gson();
								TypeToken<MultiTripsBean> typeToken=new TypeToken<MultiTripsBean>(){};
								MultiTripsBean multiTripsBean=gson.fromJson(obj.toString(), typeToken.getType());
								// "0" is the success code. Any other code is turned into a message
								// through Constants.returnCode and shown as a toast, leaving the
								// current rows untouched.
								if ("0".equals(multiTripsBean.returnCode)) {
									arrayList.clear();
									arrayList.addAll(multiTripsBean.info);
									// The notify call works only because the ListView already has
									// this adapter and its list contents have just changed.
									adapter.notifyDataSetChanged(); //此处notify的使用是在listView已经setAdapter之后，并且是当adapter中的list改变之后
									
									int completeCount=0;
									for(int i=0;i<arrayList.size();i++){
										InfoEntity entity=arrayList.get(i);
										// A status of 45 or more counts as finished. For example,
										// statuses 20, 45 and 60 give "共3单" and "已完成2单", with the
										// cancelled 60 included.
										if(entity.status>=45){
											completeCount+=1;
										}
									}
									trip_counts.setText("共"+arrayList.size()+"单");
									trip_progress.setText("已完成"+completeCount+"单");
								} else {
									MyHelper.showToastNomal(SeveralTripListActivity.this,
											Constants.returnCode(multiTripsBean.returnCode));
								}
							}
						}
					});
		}
	}

	
	
	@Override
	public void initListener() {
		super.initListener();
		btn_back.setOnClickListener(this);
		lv_several_trip.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, so its position matches the refilled list.
				InfoEntity infoEntity = (InfoEntity) parent.getItemAtPosition(position);
				Intent intent=new Intent(SeveralTripListActivity.this, MyOrderTrip.class);
				intent.putExtra("isUndoneOrder", true);
				// Trips still in progress open MyOrderTrip with a TheOrder built from the row: the
				// id and type are turned into strings and driverId is left empty. The
				// "isUndoneOrder" extra set above is used only on this branch's intent.
				if(infoEntity.status<=40){
					TheOrder theOrder=new TheOrder();
					theOrder.orderId_$eq(infoEntity.orderId+"");
					theOrder.orderNo_$eq(infoEntity.orderNo);
					theOrder.serviceTypeId_$eq(infoEntity.type+"");
					theOrder.driverId_$eq("");
					intent.putExtra("order", theOrder);
					startActivity(intent);
				}else {
					// The switch compares status as text. Only "60" goes to
					// CancelOrderDetailActivity; 45, 50, 55 and anything else above 40 (for
					// example 42) open CompleteOrderDetailActivity with the same two extras.
					switch (infoEntity.status+"") {
					case "45":
						startActivity(new Intent(SeveralTripListActivity.this, CompleteOrderDetailActivity.class)
								.putExtra("orderId",infoEntity.orderId+"")
								.putExtra("orderNo",infoEntity.orderNo));
						break;
					case "60":
						startActivity(new Intent(SeveralTripListActivity.this, CancelOrderDetailActivity.class)
								.putExtra("orderId",infoEntity.orderId+"")
								.putExtra("orderNo",infoEntity.orderNo));
						break;
					case "50":
						startActivity(new Intent(SeveralTripListActivity.this, CompleteOrderDetailActivity.class)
								.putExtra("orderId",infoEntity.orderId+"")
								.putExtra("orderNo",infoEntity.orderNo));
						break;
	                case "55":
	                	startActivity(new Intent(SeveralTripListActivity.this, CompleteOrderDetailActivity.class)
								.putExtra("orderId",infoEntity.orderId+"")
								.putExtra("orderNo",infoEntity.orderNo));
						break;
					default:
						startActivity(new Intent(SeveralTripListActivity.this, CompleteOrderDetailActivity.class)
								.putExtra("orderId",infoEntity.orderId+"")
								.putExtra("orderNo",infoEntity.orderNo));
						break;
					}
				}
			}
		});
	}
	
	@Override
	public void initOthers() {
		super.initOthers();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_btn_left:
			SeveralTripListActivity.this.finish();
			break;
		default:
			break;
		}
		
	}

}
