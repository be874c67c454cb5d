/*
 * Shows the details of a cancelled order. It reads an order id and a daily flag from the launching
 * intent, fetches either the chartered-trip record or the normal-trip record, fills the penalty,
 * reason, time and address views, and marks the start and end points on an AMap map. Data flows
 * from initData through getTripInfo to one of two request methods, whose callbacks parse the JSON
 * with Gson and pass the inner entity to the matching setData overload. Fitting both points needs
 * a loaded map: onMapLoaded sets loadFinish, and until then a polling thread waits and then asks
 * the handler to draw. The volatile loading flag, shared with refreshMapUi and onDestroy, ends
 * that polling.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.bean.CharteredTripInfo;
import com.dalrelin.paxapp.bean.TripDetailInfo;
import com.dalrelin.paxapp.helper.MyHelper;

import java.lang.ref.WeakReference;

public class CancelOrderDetailActivity extends BaseActivity implements View.OnClickListener,AMap.OnMapLoadedListener{
	private ImageView iv_cancel_back;
	//取消费用
	private TextView tv_cancel_detail_fee;
	//取消原因
	private TextView tv_cancel_detail_num;
	//取消时间
	private TextView tv_cancel_detail_time;
	//起点位置
	private TextView tv_cancel_detail_start_position;
	//终点位置
	private TextView tv_cancel_detail_end_position;
	private AMap aMap;
	private LatLng startPs;
	private LatLng endPs;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, and handleMessage runs there; the polling thread only sends it messages.
	 */
	private CancelDetailHandler handler=new CancelDetailHandler(this);
	private RefreshMapUiRunnable refreshMapUiRunnable=new RefreshMapUiRunnable();;
	//判断起点终点哪个在上
	boolean upside=false;
	/**
	 * Set by onMapLoaded and never cleared. It is volatile because the polling thread reads it.
	 */
	private volatile boolean loadFinish = false;
	/**
	 * Keeps the polling thread looping. It is cleared by refreshMapUi after both points are
	 * framed, and by onDestroy.
	 */
	private volatile boolean loading = true;
	private PopupWindow pop_cancel_more;
	private TextView tv_pop_cancel_order_msg;
	private ProgressDialog showDialog;
	private TextView tv_cancel_driver_fee;
	private LinearLayout ll_cancel_driver_container;
	private LinearLayout layout_pop_more;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The map view, aMap and the progress dialog are set up before super.onCreate.
		// initListener registers on aMap, and every request callback dismisses showDialog.
		setContentView(R.layout.activity_cancel_order_detail);
		
		MapView mpv = (MapView) findViewById(R.id.amp_cancel_detail);
		// MapView needs its own onCreate with the saved state before getMap. The onResume, onPause
		// and onDestroy overrides forward the rest of its lifecycle.
		mpv.onCreate(savedInstanceState);
		this.aMap = mpv.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(true);
		if(!isFinishing()){
			// The dialog is not cancelable. Both setData overloads and every request callback
			// dismiss it.
			showDialog = ProgressDialog.show(CancelOrderDetailActivity.this, "", "加载中...", false);
			showDialog.setOnKeyListener(MyHelper.onKeyListener);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {//iv_cancel_back//tv_cancel_detail_fee//tv_cancel_detail_num
		//tv_cancel_detail_time//tv_cancel_detail_start_position//tv_cancel_detail_end_position
		iv_cancel_back = (ImageView) findViewById(R.id.iv_cancel_back);
		tv_cancel_detail_fee = (TextView) findViewById(R.id.tv_cancel_detail_fee);
		tv_cancel_detail_start_position = (TextView) findViewById(R.id.tv_cancel_detail_start_position);
		tv_cancel_detail_num = (TextView) findViewById(R.id.tv_cancel_detail_num);
		tv_cancel_detail_time = (TextView) findViewById(R.id.tv_cancel_detail_time);
		tv_cancel_detail_end_position = (TextView) findViewById(R.id.tv_cancel_detail_end_position);
		//配置指定司机费用
		tv_cancel_driver_fee = (TextView) findViewById(R.id.tv_cancel_driver_fee);
		ll_cancel_driver_container = (LinearLayout) findViewById(R.id.ll_cancel_driver_container);
		//more
		layout_pop_more = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_cancel_more, null);
		tv_pop_cancel_order_msg = (TextView) layout_pop_more.findViewById(R.id.tv_pop_cancel_order_msg);
		// The popup wraps its content. Tapping its message view closes it in onClick.
		pop_cancel_more = new PopupWindow(layout_pop_more, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		
		
	}

	@Override
	public void initData() {
		String orderId = getIntent().getStringExtra("orderId");
		// A missing isDaily extra defaults to false, which selects the normal-trip request.
		boolean isDaily = getIntent().getBooleanExtra("isDaily", false);
		getTripInfo(orderId,isDaily);
	
	}

	private void getTripInfo(String orderId,boolean isDaily) {
		if(isDaily){
			getDailyTripInfo(orderId);
		}else{
			getNormalTripInfo(orderId);
		}
	}

	private void getDailyTripInfo(String orderId) {
		PassengerApi.getCharteredTripInfo(PassengerUtils.orderId,orderId, new RequestCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				// The dialog is dismissed before parsing, so it closes even when the response is
				// null or rejected.
				if(showDialog.isShowing()){
					showDialog.dismiss();
				}
				if(obj!=null){
					Gson gson = new Gson();
					TypeToken<CharteredTripInfo> token = new TypeToken<CharteredTripInfo>() {};
					// The response's string form is parsed as JSON. A null obj shows neither data
					// nor an error toast.
					CharteredTripInfo tripDetailInfo = gson.fromJson(obj.toString(), token.getType());
					if(tripDetailInfo.returnCode!=null&&tripDetailInfo.returnCode.equals("0")&&null!=tripDetailInfo.charteredTripInfoVO){
						setData(tripDetailInfo.charteredTripInfoVO);
					}else{
						// Unlike getNormalTripInfo, the server's returnCode is not passed on; the
						// fixed code 999 picks the message.
						MyHelper.showToastNomal(CancelOrderDetailActivity.this, Constants.returnCode("999"));
					}
				}
				
			}
			
			@Override
			public void onFailed(String fail) {
				if(showDialog.isShowing()){
					showDialog.dismiss();
				}
				MyHelper.showToastNomal(CancelOrderDetailActivity.this, Constants.returnCode("999"));
			}
		});
		
	}

	private void getNormalTripInfo(String orderId) {
		PassengerApi.getTripInfo(PassengerUtils.orderId, orderId,new RequestCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				if(showDialog.isShowing()){
					showDialog.dismiss();
				}
				if(obj!=null){
					Gson gson = new Gson();
					TypeToken<TripDetailInfo> token = new TypeToken<TripDetailInfo>() {};
					TripDetailInfo tripDetailInfo = gson.fromJson(obj.toString(), token.getType());
					if(tripDetailInfo.returnCode!=null&&tripDetailInfo.returnCode.equals("0")&&null!=tripDetailInfo.tripInfo){
						setData(tripDetailInfo.tripInfo);
						
					}else{
						// Here the server's own returnCode picks the toast text, so different
						// rejections can show different messages.
						MyHelper.showToastNomal(CancelOrderDetailActivity.this, Constants.returnCode(tripDetailInfo.returnCode));
					}
				}	
			}
			
			@Override
			public void onFailed(String fail) {
				if(showDialog.isShowing()){
					showDialog.dismiss();
				}
				MyHelper.showToastNomal(CancelOrderDetailActivity.this, Constants.returnCode("999"));
			}
		});
		
	}

	private void setData(TripDetailInfo.TripInfoEntity tripInfo) {
		//tv_cancel_detail_fee//tv_cancel_detail_num
		//tv_cancel_detail_time//tv_cancel_detail_start_position//tv_cancel_detail_end_position
		if(tripInfo.cancelOrderPenalty!=null&&!tripInfo.cancelOrderPenalty.equals("")){
			tv_cancel_detail_fee.setText("￥"+tripInfo.cancelOrderPenalty);
		}
		if(tripInfo.cancelMemo!=null&&!tripInfo.cancelMemo.equals("")){
			tv_cancel_detail_num.setText(tripInfo.cancelMemo);
		}
		if(tripInfo.bookingStartAddr!=null&&!tripInfo.bookingStartAddr.equals("")){
			tv_cancel_detail_start_position.setText(tripInfo.bookingStartAddr);
		}
		if(tripInfo.cancelTime!=null){
			tv_cancel_detail_time.setText(tripInfo.cancelTime);
		}
		if(tripInfo.bookingEndAddr!=null){
			tv_cancel_detail_end_position.setText(tripInfo.bookingEndAddr);
		}
		//如果指定司机费用大于0，显示指定司机费用容器
		if(tripInfo.designatedDriverFee!=null&&!"".equals(tripInfo.designatedDriverFee)){
			try{
				// The container is shown only for a numeric fee above zero. A non-numeric value
				// throws NumberFormatException, which is caught, and the container keeps its
				// layout visibility.
				if(Double.parseDouble(tripInfo.designatedDriverFee)>0){
					ll_cancel_driver_container.setVisibility(View.VISIBLE);
					tv_cancel_driver_fee.setText("￥"+tripInfo.designatedDriverFee);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		//处理地图
		String[] startSplit = tripInfo.bookingStartPoint.split(",");
		if(tripInfo.bookingEndPoint!=null&&!tripInfo.bookingEndPoint.equals("")){
			String[] endSplit = tripInfo.bookingEndPoint.split(",");
			endPs=new LatLng(Double.valueOf(endSplit[1]), Double.valueOf(endSplit[0]));
			// upside is true when the start lies north of the end: a start latitude of 39.90 and
			// an end latitude of 39.80 give true. Without an end point, upside keeps its previous
			// value.
			upside=Double.valueOf(startSplit[1])>Double.valueOf(endSplit[1]);
		}else{
			endPs=null;
		}
		startPs = new LatLng(Double.valueOf(startSplit[1]), Double.valueOf(startSplit[0]));
		// With no end point there is nothing to fit, so the start marker is drawn at once, even
		// before the map loads. Otherwise the polling thread waits for onMapLoaded.
		if(loadFinish||endPs==null){//如果地图加载完毕，就直接显示在地图
			refreshMapUi(startPs,endPs,upside);
		}else{
			//地图没有加载完毕，就启动线程延时显示
			new Thread(refreshMapUiRunnable).start();
		}
		if(showDialog.isShowing()){
			showDialog.dismiss();
		}
		
	}
	private void setData(CharteredTripInfo.CharteredTripInfoVOEntity charteredTripInfoVO) {
		//tv_cancel_detail_fee//tv_cancel_detail_num
		//tv_cancel_detail_time//tv_cancel_detail_start_position//tv_cancel_detail_end_position
		if(charteredTripInfoVO.cancelOrderPenalty!=null&&!charteredTripInfoVO.cancelOrderPenalty.equals("")){
			tv_cancel_detail_fee.setText("￥"+charteredTripInfoVO.cancelOrderPenalty);
		}
		if(charteredTripInfoVO.memo!=null&&!charteredTripInfoVO.memo.equals("")){
			// Unlike the normal overload, this one makes the reason view visible. The chartered
			// entity gets no designated-driver fee handling.
			tv_cancel_detail_num.setVisibility(View.VISIBLE);
			tv_cancel_detail_num.setText(charteredTripInfoVO.memo);
		}
		if(charteredTripInfoVO.bookingStartAddr!=null&&!charteredTripInfoVO.bookingStartAddr.equals("")){
			tv_cancel_detail_start_position.setText(charteredTripInfoVO.bookingStartAddr);
		}
		if(charteredTripInfoVO.cancelTime!=null){
			tv_cancel_detail_time.setText(charteredTripInfoVO.cancelTime);
		}
		if(charteredTripInfoVO.bookingEndAddr!=null){
			tv_cancel_detail_end_position.setText(charteredTripInfoVO.bookingEndAddr);
		}
		//处理地图
		String[] startSplit = charteredTripInfoVO.bookingStartPoint.split(",");
		if(charteredTripInfoVO.bookingEndPoint!=null&&!charteredTripInfoVO.bookingEndPoint.equals("")){
			String[] endSplit = charteredTripInfoVO.bookingEndPoint.split(",");
			endPs=new LatLng(Double.valueOf(endSplit[1]), Double.valueOf(endSplit[0]));
			upside=Double.valueOf(startSplit[1])>Double.valueOf(endSplit[1]);
		}else{
			endPs=null;
		}
		startPs = new LatLng(Double.valueOf(startSplit[1]), Double.valueOf(startSplit[0]));
		if(loadFinish||endPs==null){//如果地图加载完毕，就直接显示在地图
			refreshMapUi(startPs,endPs,upside);
		}else{
			//地图没有加载完毕，就启动线程延时显示
			new Thread(refreshMapUiRunnable).start();
		}
		if(showDialog.isShowing()){
			showDialog.dismiss();
		}
		
	}

	/**
	 * Markers are added without clearing the map, so each call adds another start marker and, when
	 * an end point exists, another end marker.
	 */
	private void refreshMapUi(LatLng startPs2, LatLng endPs2,boolean upside) {
		MarkerOptions mkOptionsStart = new MarkerOptions();
		mkOptionsStart.position(startPs2);
		mkOptionsStart.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_start));
		aMap.addMarker(mkOptionsStart);//添加起点

		// 终点
		if (endPs2 != null) {
			MarkerOptions mkOptionsEnd = new MarkerOptions();
			mkOptionsEnd.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_end));
			mkOptionsEnd.position(endPs2);
			aMap.addMarker(mkOptionsEnd);//添加终点
			// 如果终点不为空，就让起点与终点同时在视图里面
			LatLngBounds latLngBounds;
			// LatLngBounds takes the southwest corner first, so the point with the smaller
			// latitude must come first. The smaller longitude goes to the southwest corner.
			if (upside) {
				latLngBounds = MyHelper.bounds(endPs2, startPs2);
			} else {
				latLngBounds = MyHelper.bounds(startPs2, endPs2);
			}
			// 100 is the padding around the bounds. newLatLngBounds needs a laid-out map, so it is
			// applied only once loadFinish is set.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
			if (loadFinish) {
				aMap.moveCamera(cameraUpdate);
				// Clearing loading ends the polling thread's loop after its current sleep.
				loading = false;
			} else {
				aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPs2));

			}
		} 
		else {
			// With only a start point, the camera centres on it at zoom level 11.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPs2));
		}
	}

	@Override
	public void initListener() {
		tv_pop_cancel_order_msg.setOnClickListener(this);
		iv_cancel_back.setOnClickListener(this);
		// onMapLoaded sets loadFinish, the signal that refreshMapUi and the polling thread wait
		// for.
		aMap.setOnMapLoadedListener(this);
		
	}

	@Override
	public void initOthers() {

	}

	@Override
	public void onClick(View v) {//iv_cancel_back 
		switch (v.getId()) {
		case R.id.iv_cancel_back://返回
			finish();
			break;
		
		case R.id.tv_pop_cancel_order_msg:
			if(pop_cancel_more.isShowing()){
				pop_cancel_more.dismiss();
			}
			break;

		
		}// end of switch

	}

	/**
	 * The handler is static and holds the activity through a WeakReference, so queued messages do
	 * not keep a finished activity alive. When the reference is cleared, the message is dropped.
	 */
	static class CancelDetailHandler extends Handler{
		WeakReference<CancelOrderDetailActivity> mActivity;
		public CancelDetailHandler(CancelOrderDetailActivity cancelDetailActivity){
			mActivity=new WeakReference<CancelOrderDetailActivity>(cancelDetailActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CancelOrderDetailActivity tActivity = mActivity.get();
			if (tActivity == null) {
				return;
			}
			// It draws from the activity's current fields rather than from message data, so it
			// uses whatever the last setData stored.
			tActivity.refreshMapUi(tActivity.startPs, tActivity.endPs, tActivity.upside);
		}

	}
	class RefreshMapUiRunnable implements Runnable {

		@Override
		public void run() {
			// It checks once per second. After the map loads, it sends message 0 on each pass
			// until refreshMapUi or onDestroy clears loading.
			while (loading) {
				try {
					if (loadFinish) {
						handler.sendEmptyMessage(0);
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
	@Override
	protected void onDestroy() {
		// Stops the polling loop and discards queued messages, so no drawing runs after the map
		// view is destroyed.
		loading = false;
		handler.removeCallbacksAndMessages(null);
		((MapView) findViewById(R.id.amp_cancel_detail)).onDestroy();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		((MapView) findViewById(R.id.amp_cancel_detail)).onResume();
	}
	@Override
	protected void onPause() {
		((MapView) findViewById(R.id.amp_cancel_detail)).onPause();
		super.onPause();
	}
	@Override
	public void onMapLoaded() {
		loadFinish = true;
		
	}

}
