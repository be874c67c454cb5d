/*
 * Base class for the home screen's booking tabs: it holds the order form's state (addresses, time,
 * car type, driver, pay method) and gives subclasses shared helpers for validating and sending an
 * order. loadData fetches the pay hint, registers a local broadcast receiver and resolves the
 * city, and onDestroy unregisters that receiver through the activity captured in onCreate.
 * Car-type and pay-way dialogs are built here and write the user's choice back into the shared
 * fields and listeners. Server calls go through PassengerApi, and their callbacks show toasts or
 * dialogs or move on to the pending-order screens.
 */
package com.dalrelin.paxapp.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.CreditCardActivity;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.dailyrental.view.HorizontalListView;
import com.valmetor.gbpassenger.domain.bean.RespDoorManPayMethod;
import com.valmetor.gbpassenger.utils.JsonObjectCallback;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.JsonUtil;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.activity.NormalOrderPendingActivity;
import com.dalrelin.paxapp.activity.OrderPendingActivity;
import com.dalrelin.paxapp.adapter.NormalCarTypeAdapter;
import com.dalrelin.paxapp.adapter.NormalCarTypeAdapter2;
import com.dalrelin.paxapp.adapter.SeveralOrderCarTypeAdapter;
import com.dalrelin.paxapp.adapter.TextCheckAdapter;
import com.dalrelin.paxapp.base.RootFragment;
import com.dalrelin.paxapp.bean.CarTypeResponse;
import com.dalrelin.paxapp.bean.DailyRentalOrderToPoll;
import com.dalrelin.paxapp.bean.DriverLimitResponse;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.MakeOrderPreBean;
import com.dalrelin.paxapp.bean.OrderResult;
import com.dalrelin.paxapp.bean.PayWayData;
import com.dalrelin.paxapp.bean.PoiInfoBean;
import com.dalrelin.paxapp.bean.data.SelectContact;
import com.dalrelin.paxapp.bean.data.SelectDriver;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.view.ExtraOrderSettingLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses override refreshOrderView, onPageSelected and onPageHidden; here those hooks do
 * nothing.
 */
public abstract class HomeChildFragment extends RootFragment{
	public Button btnMakeOrder;
	public RelativeLayout btnOrderTime;//用车时间
	public TextView txtOrderTime;//用车时间
	public TextView btnUpAddress;//出发地
	public TextView btnDownAddress;//目的地
	public TextView discountAmount;//优惠金额
	public ImageView btnSwitchAdrs;
	public HorizontalListView carTypeListView;
	public TextView txtFlexoSwitch;

	/**
	 * Filled in asynchronously by requestHintMsg and handed to the pay-way adapter, so it is still
	 * null if the dialog opens before the reply arrives.
	 */
	private String payHintMsg;

	/**
	 * Captured once in onCreate so that callbacks and onDestroy can use it even when getActivity
	 * no longer returns the host.
	 */
	protected Activity activity;

	public ExtraOrderSettingLayout mOrderSettingLayout;
	/**
	 * Comma-separated group ids, matched one by one in containsGroupId when checkDriversNormal
	 * runs.
	 */
	public String grpIds="";//当前城市可用车型组
	public boolean showLocAdd=true;
	protected SelectDriver selectedDriver;//选择的司机
	public String connectingFlightFlag="0";//用车设置-》接机送机：0：不启用 1：启用
	protected boolean isDriverFlag;
	protected boolean isBusinessFlag;
	protected String productType ="";
	protected CarType selectedCarType;
	protected String carTypeId;
	protected Calendar orderTime = null;
	protected String currentAddress = "";
	/**
	 * isCanOrder requires this; goHomeOrderPending reads its location without a null check.
	 */
	protected PoiInfoBean upAddressInfo = null;
	protected PoiInfoBean downAddressInfo = null;
	protected String orderFlag = "0";
	protected String driverType = "1";// 派单类型
	protected List<CarType> carTypes = new ArrayList<CarType>();
	protected List<EstimatedInfo> estimatedInfos = new ArrayList<EstimatedInfo>();
	protected String orderSource;// 订单来源
	protected boolean isBusiness = false;// 是否公务支付
	protected String orderMode="1";
	protected String remark = "";// 行程备注
	protected String extraInfo = "";// 其他信息
	protected String memo = "";// 留言备注
	protected String payTypeId = "0";// 支付方式 -1对公支付 0个人支付
	protected String doorManPayWay = "0";// 门童支付方式
	/**
	 * Sent to updateOrderOptions in checkAssignDriver.
	 */
	protected boolean isDailyOrder = false;
	protected MakeOrderPreBean makeOrderPre = new MakeOrderPreBean();

	protected PayTypeListener payTypeListener;
	/**
	 * Time in milliseconds of the last isCanOrder attempt that got past the throttle; zero lets
	 * the first attempt through.
	 */
	protected long lastOrderTime = 0;

	protected PoiInfoBean endPoi = null;

	protected String longitude = "";
	protected String latitude = "";
	protected SelectContact selectedContact;
	/**
	 * Compared with grpIds in checkDriversNormal; the value "0" skips that check.
	 */
	protected String selectedGroupId = "0";

	protected int selectedIndex = 0;

	protected String cityId = "";
	protected String cityCode = "";


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before loadData, which registers the receiver through this activity.
		activity = getActivity();
	}

	public void cleanDrivers()
	{
		// Both values live on PaxApp, so this reset is seen by every screen that reads them.
		PaxApp.savePickDriverNum=0;
		PaxApp.dailyDriverInfos.clear();
	}

	@Override
	protected void initVariables(Bundle savedInstanceState) {
		super.initVariables(savedInstanceState);

	}

	@Override
	protected void loadData() {
		super.loadData();
		// The hint request is started first, so payHintMsg can arrive while the rest of the setup
		// runs.
		requestHintMsg();
		// 登录成功下面监听处理
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalrelin.paxapp.location_login");
		// The receiver is unregistered in onDestroy; a second loadData without onDestroy registers
		// the same receiver again.
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				locationLoginReceiver,
				filter);
		initCity();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		btnOrderTime = (RelativeLayout) findView(R.id.layout_make_order_time);
		txtOrderTime = (TextView) findView(R.id.txt_show_make_order_time);
		btnUpAddress = (TextView) findView(R.id.txt_make_order_start_address);
		btnDownAddress = (TextView) findView(R.id.txt_make_order_end_address);
		discountAmount = (TextView) findView(R.id.tv_show_discount);
		btnMakeOrder = (Button) findView(R.id.btn_make_order);
		carTypeListView = (HorizontalListView) findView(R.id.layout_car_type_list);
		txtFlexoSwitch = (TextView) findView(R.id.tv_show_flexo_switch);
	}

	//定义回调
	public interface PayTypeListener {
		void onPayTypeSelected(String typeId);
	}


	/**
	 * Called by locationLoginReceiver after initCity.
	 */
	protected void refreshOrderView(){

	}

	/**
	 * 页面选择了当前的FragmentHome
	 */
	public void selectCurrentPage()
	{
		// Assumes the host is MainActivity1; any other host throws ClassCastException.
		if (((MainActivity1)getActivity()).getCurrentFragment()==this)
		{
			onPageSelected();
		}
	}

	/**
	 * 页面已经不可见
	 */
	public void pageInVisable()
	{
		// Counterpart of selectCurrentPage: onPageHidden fires only while another fragment is
		// current.
		if (((MainActivity1)getActivity()).getCurrentFragment()!=this)
		{
			onPageHidden();
		}
	}

	/**
	 * 页面在HIDDEN的时候可以强制耽搁一些东西
	 */
	protected void onPageHidden(){};

	protected void onPageSelected(){};

	protected void loadCurrentLocation() {
		// With no current location the three fields keep their previous values; if any getter
		// throws, all three are reset to empty.
		if (PaxApp.instance.currentLocation != null) {
			try {
				// 纬度
				latitude = PaxApp.instance.currentLocation.getLatitude() + "";
				// 经度
				longitude = PaxApp.instance.currentLocation.getLongitude() + "";
				currentAddress = PaxApp.instance.currentLocation.getAddress();
			} catch (Exception e) {
				// 纬度
				latitude = "";
				// 经度
				longitude = "";
				currentAddress = "";
			}
		}
	}

	public void checkCarType(boolean isNewOrder, String memberId, final DataCallback<CarTypeResponse> callback) {
		// The result goes to the caller only through callback, never as a return value.
		MyHelper.getCarTypes(isNewOrder, memberId, new JsonObjectCallback() {
			@Override
			public void onJsonSuccess(JSONObject json) {
				if (json != null) {
					CarTypeResponse carTypeReq = JsonUtil.fromJson(json.toString(), CarTypeResponse.class);
					// returnCode must be present in the parsed response, or equals throws before
					// either callback is reached.
					if (carTypeReq.returnCode.equals("0")) {
						// onResult runs only for a success code and a non-empty charteredgroup; a
						// success with no groups, or a null json, calls neither method.
						if (carTypeReq.charteredgroup != null && carTypeReq.charteredgroup.size() > 0) {
							callback.onResult(carTypeReq);
						}
					} else {
						callback.onFailed2("");
					}
				}
			}
			@Override
			public void onFailed(String msg) {
				super.onFailed(msg);
				callback.onFailed2("");
			}
		});
	}

	/**
	 * Shared by every init*CarTypeDialog method: each call replaces it, so show and dismiss act on
	 * the most recently built dialog.
	 */
	protected DialogUtil.PassengerDialog carTypeDialog;

	public DialogUtil.PassengerDialog initChooseCarTypeDialog(List<CarType> carTypes, final NormalCarTypeAdapter.NormalCarClickListener listener) {

		NormalCarTypeAdapter carTypeAdapter= new NormalCarTypeAdapter(activity, carTypes, listener);
		carTypeDialog = DialogUtil.createChooseCarType(activity, carTypeAdapter);
		return carTypeDialog;
	}

	public DialogUtil.PassengerDialog initChooseCarTypeDialog2(List<CarType> carTypes, final NormalCarTypeAdapter2.OnCarItemClickListener listener) {

		NormalCarTypeAdapter2 carTypeAdapter= new NormalCarTypeAdapter2(activity, carTypes, listener);
		carTypeDialog = DialogUtil.createChooseCarType2(activity, carTypeAdapter);
		return carTypeDialog;
	}

	/**
	 * 普通订单
	 */
	public DialogUtil.PassengerDialog initChooseCarTypeDialog(final List<CarType> carTypes, final NormalCarTypeAdapter.OnCarItemClickListener listener) {
		// Unlike the other overload, this adapter gets no listener; selection is handled by the
		// item-click listener set below.
		final NormalCarTypeAdapter adapter = new NormalCarTypeAdapter(activity, carTypes);
		carTypeDialog = DialogUtil.createChooseCarType(activity, adapter);
		AdapterView<?> adapterView = carTypeDialog.getListView();
		// The click handler is only attached when the dialog's list is a HorizontalListView;
		// otherwise taps on items do nothing here.
		if(adapterView instanceof HorizontalListView){
			((HorizontalListView)adapterView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					NBSEventTraceEngine.onItemClickEnter(v, position, this);
					CarType data = carTypes.get(position);
					if(data==null){
						NBSEventTraceEngine.onItemClickExit();
						return;
					}
					// Tapping the item that is already selected only fires the listener again,
					// without resetting flags or redrawing.
					if (data.tagSelect) {
						if(listener!=null){

							listener.onItemClick(position, data);
						}
						NBSEventTraceEngine.onItemClickExit();
						return;
					}

					// 标记状态
					for (CarType carType : carTypes) {
						carType.tagSelect = false;
					}
					data.tagSelect = true;
					adapter.notifyDataSetChanged();
					if(listener!=null){

						listener.onItemClick(position, data);
					}
					NBSEventTraceEngine.onItemClickExit();
				}
			});
		}
		return carTypeDialog;
	}

	/**
	 * 多日订单用
	 */
	public DialogUtil.PassengerDialog initChooseSeveralCarTypeDialog(List<CarType> carTypes, final SeveralOrderCarTypeAdapter.severalDayOrderCarListener listener) {

		SeveralOrderCarTypeAdapter carTypeAdapter= new SeveralOrderCarTypeAdapter(activity, carTypes, listener);
		carTypeDialog = DialogUtil.createChooseCarType(activity, carTypeAdapter);
		return carTypeDialog;
	}

	/**
	 * For callers that build their own adapter; it still replaces the shared carTypeDialog.
	 */
	public DialogUtil.PassengerDialog initChooseSeveralCarTypeDialog(SeveralOrderCarTypeAdapter carTypeAdapter) {
		carTypeDialog = DialogUtil.createChooseCarType(activity, carTypeAdapter);
		return carTypeDialog;
	}

	public void showChooseCarTypeDialog()
	{
		if (carTypeDialog!=null)
		{
			carTypeDialog.show();
		}
	}

	public void dismissChooseCarTypeDialog()
	{
		if (carTypeDialog!=null)
		{
			carTypeDialog.dismiss();
		}
	}




	public void initCity() {
		// cityCode and cityId both receive the same name string, preferring the user-chosen city
		// over the located one.
		if (TextUtils.isEmpty(PaxApp.instance.chooseCityName)) {
			cityCode = PaxApp.instance.cityName;
			cityId = PaxApp.instance.cityName;
		} else {
			cityCode = PaxApp.instance.chooseCityName;
			cityId = PaxApp.instance.chooseCityName;
		}
	}

	public void initPayType(boolean isPersonal, int indexPayWay) {
		// A negative index keeps the current payWayIndex; the list is still rebuilt below, but no
		// default is picked and the listener is not called.
		if(indexPayWay>-1){
			payWayIndex=indexPayWay;
		}
		payWays.clear();
		// When business authorization is on, the "-1" entry is put at index 0 ahead of the other
		// ids.
		Boolean orgPay = PaxApp.session.getBizAuth();
		// Example: not personal with orgPay on gives ids [-1, 0, 1]; personal with orgPay off
		// gives just [0].
		if (!isPersonal) {
			payWays.add(new PayWayData("0", "预约人支付"));
			payWays.add(new PayWayData("1", "乘车人支付"));
			if (orgPay){
				payWays.add(0, new PayWayData("-1", "机构支付"));
			}
		}else{
			payWays.add(new PayWayData("0", "个人支付"));
			if (orgPay){
				payWays.add(0, new PayWayData("-1", "机构支付"));
			}
		}

		// Default pick: index 0 whenever orgPay is on or the mode is personal; e.g. orgPay on
		// gives "-1".
		if(indexPayWay>-1) {
			// 默认支付方式
			if (orgPay) {
				payTypeId = payWays.get(0).id;
			}else if (isPersonal) {
				payTypeId = payWays.get(0).id;
			} else {
				// Non-personal, no org pay, doorman user: list is [0, 1], so id "1" sits at index
				// 1, matching payWayIndex.
				if (PaxApp.instance.user != null && PaxApp.instance.user.doorman == 1) {
					payTypeId = "1";
					payWayIndex =1;
				} else {
					payTypeId = payWays.get(0).id;
				}
			}

			if (payTypeListener != null) {
				payTypeListener.onPayTypeSelected(payTypeId);
			}

		}

	}


	/**
	 * Fires on the login broadcast registered in loadData, so the city and the subclass's view are
	 * refreshed after login.
	 */
	protected BroadcastReceiver locationLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initCity();
			refreshOrderView();
		}
	};


	protected void requestHintMsg() {
		// The hint is only fetched while a token is stored. Otherwise payHintMsg stays null when it
		// is handed to the adapter.
		if (!TextUtils.isEmpty(PaxApp.session.getToken())){
			PassengerApi.placeAnOrderPayTips(new JsonResponseParser<JSONObject>() {
				@Override
				public void onResponse(int status, JSONObject data, String msg) {
					// Non-zero status or a null body keeps the previous hint; optString gives an
					// empty string when "msg" is absent.
					if (status == 0 && data!=null){
						payHintMsg = data.optString("msg");
					}

				}

				@Override
				protected JSONObject parseResponse(String response) throws JSONException {
					// Builds the JSONObject through the monitoring library's wrapper instead of
					// calling the constructor directly.
					return NBSJSONObjectInstrumentation.init(response);
				}
			});
		}
	}

	protected void showPayWayDialog() {
		// payWays must already be filled by initPayType; payWayIndex marks the checked row and
		// payHintMsg is passed to the adapter.
		payWayDialog = DialogUtil.createListViewDialog(activity, R.string.choose_pay_way,
				Gravity.BOTTOM, new TextCheckAdapter(activity, payWays, payWayIndex,payHintMsg) {
					@Override
					public void onItemSelect(int position) {
						// The id "-1" turns on business payment; every other id turns it off, so
						// isBusiness always matches the last pick.
						PayWayData way = payWays.get(position);
						if (TextUtils.equals(way.id, "-1")) {
							// 公务支付
							isBusiness = true;
							payTypeId = way.id;
						} else {
							payTypeId = way.id;
							isBusiness = false;
						}
						payWayIndex = position;
						// mOrderSettingLayout must be set by the subclass before a pay way is
						// picked.
						mOrderSettingLayout.setmPayType(way.name);
						if (payTypeListener != null) {
							payTypeListener.onPayTypeSelected(payTypeId);
						}
						// payWayDialog is assigned before any row can be tapped, so it is non-null
						// here.
						payWayDialog.dismiss();
					}
				});
		payWayDialog.show();
	}

	/**
	 * Rebuilt by initPayType and read by the pay-way dialog; indices into it are stored in
	 * payWayIndex.
	 */
	protected List<PayWayData> payWays = new ArrayList<>();
	protected DialogUtil.PassengerDialog payWayDialog;
	protected int payWayIndex = 0;



	// 判断选择的车型组是否支持选择的司机,当前城市支持就行
	public boolean checkDriversNormal()
	{
		//车型组为0时不需要校验司机类型
		if (selectedGroupId.equals("0"))
		{
			return true;
		}
		if(driverType.equals("1"))
		{
			// grpIds is matched id by id as a comma-separated list. Dispatch type "1" only needs the group to
			// appear in it. Other types also need grpIds to hold a single group, with no comma.
			if (containsGroupId(grpIds, selectedGroupId))
			{
				return true;
			}
		}
		else
		{
			// Example: grpIds "3,5" and selectedGroupId "5" pass for dispatch type "1" but fail
			// here because of the comma; grpIds "5" passes.
			if (containsGroupId(grpIds, selectedGroupId))
			{
				//保证是选择的唯一车型组
				if (!grpIds.contains(","))
				{
					return true;
				}

			}
		}
		return false;
	}



	/**
	 * ids must not be null; each comma-separated piece is trimmed, so "3, 5" still matches "5".
	 */
	private boolean containsGroupId(String ids, String id)
	{
		for (String s : ids.split(","))
		{
			if (s.trim().equals(id))
			{
				return true;
			}
		}
		return false;
	}

	///////////////////////ORDER

	// 校验指定司机
	public void checkAssignDriver(String strDate, final String nowTime, final ResultCallback callback) {
		// Forces the organization pay id while business payment is on, whatever payTypeId held
		// before.
		if (isBusiness) {
			payTypeId = "-1";
		}

		// selectedDriver must be set and hold at least one driver, since only the first entry's
		// driverId is sent.
		PassengerApi.updateOrderOptions(MyHelper.getCurCityId(cityId), selectedDriver.dailyDriverInfos.get(0).driverId,
				payTypeId, nowTime, isDailyOrder, strDate,
				PaxApp.session.getToken(), driverType, new RequestCallback() {
			// Kept on the callback object so the click listeners below can dismiss the dialog they
			// belong to.
			DialogUtil.PassengerDialog dialog;

			@Override
			public void onSuccess(Object obj) {
				if (obj != null) {
					Gson gson = new Gson();
					TypeToken<DriverLimitResponse> type = new TypeToken<DriverLimitResponse>() {
					};
					final DriverLimitResponse response = gson.fromJson(obj.toString(), type.getType());
					// Code "0" with a message waits for OK before calling back; with an empty
					// message it calls back at once.
					if (response.returnCode.equals("0")) {
						if (!TextUtils.isEmpty(response.msg)) {
							dialog = DialogUtil.createCommonHintTitleDialog(activity, response.msg);
							dialog.setOkClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									callback.result(response);
									dialog.dismiss();
									NBSEventTraceEngine.onClickEventExit();
								}
							});
							dialog.show();
						} else {
							callback.result(response);
						}
					} else if (response.returnCode.equals("200")) {
						MyHelper.showToastCenter(activity, response.msg);
					} else if (response.returnCode.equals("201")) {
						dialog = DialogUtil.createCommonHintTitleDialog(activity, response.msg,
								R.string.go_charge_short, R.string.go_bound_credit_card);
						dialog.setOkClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								HomeChildFragment.this.startActivity(new Intent(activity, CreditCardActivity.class));
								dialog.dismiss();
								NBSEventTraceEngine.onClickEventExit();
							}
						});
						dialog.setOtherClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								HomeChildFragment.this.startActivity(new Intent(activity, AccountActivity.class));
								dialog.dismiss();
								NBSEventTraceEngine.onClickEventExit();
							}
						});
						dialog.show();
					} else {
						// Any other code is turned into text by PassengerUtils; callback is not
						// called on these paths.
						MyHelper.showToastCenter(activity,
								PassengerUtils.getErrorMessage(response.returnCode));
					}
				} else {
					// A null reply and a transport failure both show the message for code "999".
					MyHelper.showToastCenter(activity, PassengerUtils.getErrorMessage("999"));
				}

			}

			@Override
			public void onFailed(String msg) {
				MyHelper.showToastCenter(activity, PassengerUtils.getErrorMessage("999"));
			}
		});

	}

	/**
	 * Result callback used by checkCarType; failures are reported through onFailed2 with an empty
	 * message.
	 */
	public interface DataCallback<T> {
		void onResult(T data);
		void onFailed2(String msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in loadData. It uses the activity captured in onCreate, because
		// getActivity may already be null here.
		LocalBroadcastManager.getInstance(activity)
				.unregisterReceiver(locationLoginReceiver);
		// The dialog is only dismissed and dropped while showing; a hidden dialog stays
		// referenced.
		if (carTypeDialog != null && carTypeDialog.isShowing()) {
			carTypeDialog.dismiss();
			carTypeDialog = null;
		}
	}

	public void goHomeOrderPending(OrderResult result) {
		// 跳转页面到等待
		String serv_type = "0";

		// An empty serviceType falls back to "0".
		if(!TextUtils.isEmpty(result.serviceType)){
			serv_type=result.serviceType;
		}

		// selectedCarType and upAddressInfo must be non-null here; makeOrderPre is passed along to
		// the pending screen.
		NormalOrderPendingActivity.launch(activity,serv_type,result.orderNo,result.orderId,
				isBusiness, selectedCarType.groupId, upAddressInfo.location,makeOrderPre);
	}

	public void goOrderPendingDaily(String strDate, DailyRentalOrderToPoll response, LatLng lng) {
		Intent intent = new Intent(activity, OrderPendingActivity.class);
		intent.putExtra("mainOrderId", response.mainOrderId);
		intent.putExtra("mainOrderNo", response.mainOrderNo);
		intent.putExtra("isBusiness", isBusiness);
		// strDate holds seconds and must parse as a long; e.g. "120" becomes 120000 milliseconds.
		intent.putExtra("bookingTime", Long.valueOf(strDate) * 1000);
		intent.putExtra("start_latlng", lng);
		PassengerUtils.trackOrderEvent(activity, productType, isBusiness);
		// The pending screen's result comes back to this fragment under request code 123.
		startActivityForResult(intent, 123);
	}

	// 超时取消订单
	public void timeOutCancel(String mainOrderId, String mainOrderNo, String serviceType) {
		// Requires a logged-in user, since the token is read from PaxApp.instance.user.
		PassengerApi.asynCancelOrder(PaxApp.instance.user.token, "0", mainOrderId, mainOrderNo,serviceType,
				new ResultCallback() {
			@Override
			public void result(Object data) {
				if (data != null) {
					// The reply is cast to JSONObject, so any other type throws
					// ClassCastException.
					JSONObject json = (JSONObject) data;
					try {
						json.getString("returnCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Sends the current doorManPayWay for the order; only code "0" moves on to the pending screen
	 * with the same result.
	 */
	public void postDoorManPayMethod(final OrderResult result) {
		PassengerApi.submitDoormanPay(PaxApp.instance.user.token, result.orderId, result.orderNo,
				doorManPayWay,new RequestCallback() {

					@Override
					public void onSuccess(Object obj) {
						if (obj != null) {
							Gson gson = new Gson();
							RespDoorManPayMethod response = gson.fromJson(obj.toString(), new TypeToken<RespDoorManPayMethod>() {
							}.getType());

							// A null reply does nothing; transport failures show the message for
							// code "999".
							if ("0".equals(response.returnCode())) {
								// 跳转页面到等待
								goHomeOrderPending(result);
							} else {
								MyHelper.showToastCenter(activity, PassengerUtils.getErrorMessage(response.returnCode()));
							}
						}

					}

					@Override
					public void onFailed(String msg) {
						MyHelper.showToastCenter(activity, PassengerUtils.getErrorMessage("999"));
					}
				});
	}



	public boolean isCanOrder() {
		// Throttle: a call within 3000 ms of the last accepted one is refused; e.g. a second tap
		// 2000 ms later returns false.
		if (System.currentTimeMillis() - lastOrderTime < 3000) {
			return false;
		}

		// The timestamp is stored before the login and form checks, so a refused attempt also
		// starts a new 3 s window.
		lastOrderTime = System.currentTimeMillis();
		if (PaxApp.instance.user == null){
			startActivity(new Intent(activity, LoginActivity.class));
			return false;
		}

		// The time text and start address are always required; the destination is optional only
		// for product types "6" and "7".
		if (TextUtils.isEmpty(txtOrderTime.getText().toString().trim()) || upAddressInfo == null
				|| (downAddressInfo == null && !productType.equals("6")&& !productType.equals("7"))) {
			return false;
		}
		return true;
	}

	public void setFlexoSwitchDaily(int status,CarType carType) {
		// A positive status with an empty memo leaves the view as it was; a positive status needs
		// a non-null memo.
		if (status > 0) {
			if (!carType.memo.equals("")) {
				txtFlexoSwitch.setText(carType.memo);
				txtFlexoSwitch.setVisibility(View.VISIBLE);
			}
		} else {
			txtFlexoSwitch.setText("");
			txtFlexoSwitch.setVisibility(View.GONE);
		}
	}

}
