/*
 * Runs a map-based ride-booking screen. The device location and map drags are reverse-geocoded
 * into a pickup address, nearby boarding points are drawn as selectable markers, and nearby
 * drivers arrive as local broadcasts that are kept in a map keyed by driver id. Once both pickup
 * and destination are known, requestFeeEstimate fetches per-car-type fares. Commit then runs
 * submitOrder, validateOrder (which fills makeOrderPre) and doMakeOrder, and handleOrderResult
 * turns the result code into a screen or a dialog. Choices made on other screens (destination,
 * passenger, driver, time, city) come back as EventBus events that update shared fields and re-run
 * the estimate.
 */
package com.dalrelin.paxapp.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.amap.mapcore.Rectangle;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.DateFormats;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.JsonUtil;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.valmetor.gbpassenger.widget.datepicker.DatePickerDialog;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.activity.FeeDetailNormalActivity;
import com.dalrelin.paxapp.activity.LocationPickerActivity;
import com.dalrelin.paxapp.activity.NormalOrderPendingActivity;
import com.dalrelin.paxapp.activity.OrderBookingActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.adapter.NormalCarTypeAdapter2;
import com.dalrelin.paxapp.bean.CarTypeResponse;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.FeeEstimateResponse;
import com.dalrelin.paxapp.bean.NearbyCarData;
import com.dalrelin.paxapp.bean.OrderResult;
import com.dalrelin.paxapp.bean.PoiInfoBean;
import com.dalrelin.paxapp.bean.RecommendAddrResponse;
import com.dalrelin.paxapp.bean.data.ChooseOtherDriver;
import com.dalrelin.paxapp.bean.data.DiscountMessage;
import com.dalrelin.paxapp.bean.data.MoveMapToSelectCity;
import com.dalrelin.paxapp.bean.data.NormalSelectTime;
import com.dalrelin.paxapp.bean.data.Relogion;
import com.dalrelin.paxapp.bean.data.SelectContact;
import com.dalrelin.paxapp.bean.data.SelectDriver;
import com.dalrelin.paxapp.bean.data.SelectPoiInfo;
import com.dalrelin.paxapp.bean.data.ShowAdCloseDialog;
import com.dalrelin.paxapp.bean.data.SocketReturnType;
import com.dalrelin.paxapp.helper.AMapUtil;
import com.dalrelin.paxapp.helper.ConvertUtils;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.IntentUtil;
import com.dalrelin.paxapp.helper.MoveMarker;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.helper.RecommendMarker;
import com.dalrelin.paxapp.helper.TDHelper;
import com.dalrelin.paxapp.helper.Utility;
import com.dalrelin.paxapp.image.BitmapCallback;
import com.dalrelin.paxapp.image.ImageLoader;
import com.dalrelin.paxapp.socket.SocketService;
import com.dalrelin.paxapp.socket.bean.SocketInfo;
import com.dalrelin.paxapp.socket.protocol.HeartbeatProtocol;
import com.dalrelin.paxapp.view.ExtraOrderSettingLayout;
import com.dalrelin.paxapp.view.PinView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes fields inherited from HomeChildFragment directly, such as productType, cityId,
 * upAddressInfo, downAddressInfo, makeOrderPre, payTypeId, remark and extraInfo. The fragment also
 * acts as its own click listener and pay-type listener, so the settings layout and the pay dialog
 * call back into it.
 */
@NBSInstrumented
public class NormalServFragment1 extends HomeChildFragment implements View.OnClickListener, HomeChildFragment.PayTypeListener {

    public static final String TAG = NormalServFragment1.class.getSimpleName();
    private TextureMapView mapView;
    private AMap aMap;
    private TextView orderTimeText;
    private ImageView moreIcon;
    private View nowTab, orderTab, chooseTimeView, bottomCarView, settingContent;
    /**
     * Tracks whether the extra-settings panel is open. toggleOrderSettings, the map touch listener
     * and destination selection each set it together with settingContent visibility and the more
     * icon, so the three stay in step.
     */
    private boolean settingExpanded;
    /**
     * Becomes true when a destination is chosen and false on re-login. Most handlers call
     * requestFeeEstimate or updateFeeDisplay only when it is true, so no fare is requested before
     * a destination exists.
     */
    private boolean addressReady;
    /**
     * Set to true by handleEstimate once an estimate for the selected car type has been shown.
     * Both the fee-detail click and the commit button do nothing while it is false.
     */
    private boolean feeEstimated;
    private MainActivity1 mainActivity;
    private GeocodeSearch geocodeSearch;
    private PinView pinView;
    public AMapLocationClient locationClient;
    private boolean networkConnected = true;

    /**
     * While true, camera moves replace the pickup text with the placeholder and trigger reverse
     * geocoding. Picking a start point on the picker sets it false, so moving the camera to that
     * point does not overwrite the choice. Any map touch or the locate button sets it true again.
     */
    public boolean addressAutoUpdate = true;
    /**
     * When true, the next successful location fix moves the camera to the device. The location
     * listener clears it after one use, and the locate button and re-login set it again.
     */
    public boolean locateOnNextFix = true;
    /**
     * True while a recommended marker has been snapped to the map center. It selects the
     * setCenterVisable variants in the visibility helpers, and it keeps the geocoder from
     * replacing the pickup text with a POI title.
     */
    private boolean centerMarkerSelected;
    /**
     * Target of the last camera move that ended somewhere new. Comparing the next finish target
     * against it tells a pure zoom (same target) apart from a drag.
     */
    private LatLng lastCameraTarget;

    private LatLng currentLocation;
    private Marker locationMarker;
    private BitmapDescriptor currentDotIcon;
    private MyLocationListener locationListener;
    /**
     * Minimum lead time in minutes for reservation orders. It starts at 30, and after
     * loadOrderTimeOffset succeeds it becomes the server value plus 5.
     */
    private int orderTimeOffset = 30;
    private boolean timeEnabled = true;

    /**
     * Mirrors onResume and onPause so that moveCameraTo can postpone camera animation while the
     * map view is paused.
     */
    private boolean resumed;
    /**
     * Last zoom level reported by onCameraChange. gotoPendingOrder truncates it to an int, e.g.
     * 16.7 becomes 16, and passes it to the pending-order screen.
     */
    private float mapZoom;
    /**
     * Boarding-point markers from the latest recommendation response. updateCircleTextLayout and
     * resolveMarkerOverlaps sort this same list in place, so its order changes over time.
     */
    private List<RecommendMarker> recommendMarkers = new Vector<RecommendMarker>();
    private RecommendMarker selectedMarker;
    /**
     * Set just before code moves a marker to the center. The camera callbacks that follow return
     * early, and the finish callback clears the flag, so a move made by code does not start
     * another lookup.
     */
    private boolean ignoreNextCameraChange = false;
    /**
     * ignoreCameraChange makes the per-drag work in onCameraChange run only on the first change
     * event of a gesture, until onCameraChangeFinish clears it. pendingNearbyRefresh makes the
     * next nearby-car broadcast remove all old driver markers first.
     */
    private boolean ignoreCameraChange, pendingNearbyRefresh;
    /**
     * Created lazily by addMapChangeListener. In this class only recommended markers are added,
     * and clearRecommendMarkers empties the list together with them.
     */
    private List<MapChangeListener> mapChangeListeners;
    private DialogUtil.PassengerDialog carTypeDialog4, errorDialog;
    /**
     * Handler bound to the looper of the thread that creates the fragment. It is used only for
     * delayed camera moves, and onDestroy removes its pending callbacks.
     */
    private Handler handler = new Handler() {
    };
    private TextView commitButton;


    /**
     * Receives camera events from the map's camera listener: onMapChange on each camera change
     * that is not being skipped, and onMapChangeFinish when a move ends.
     */
    public interface MapChangeListener {
        void onMapChange();

        void onMapChangeFinish();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_normal_serv, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // TextureMapView keeps its own state, so it must receive the fragment's save-state call to
        // restore the map after recreation.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast requires the host to be a MainActivity1; attaching to any other activity throws
        // ClassCastException.
        mainActivity = (MainActivity1) context;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Reuses the application's last known location as the start position and as lastLatLng.
        // When that location exists, initLocation reverse-geocodes it instead of waiting for a
        // fresh fix.
        if (PaxApp.instance.currentLocation != null) {
            currentLocation = new LatLng(PaxApp.instance.currentLocation.getLatitude(), PaxApp.instance.currentLocation.getLongitude());
            PaxApp.instance.lastLatLng = currentLocation;
        }
        // Starts in type "1", the type that setServiceType shows with the now tab selected.
        productType = "1";
        PaxApp.instance.isForeground = false;
    }

    /**
     * Order matters here. mapView.onCreate must run before initMap reads the map, and initGeocoder
     * must run before initLocation, because initLocation may call reverseGeocode straight away.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        selectedIndex = 1;
        mapView = (TextureMapView) findView(R.id.mv_location_preview);
        mapView.onCreate(savedInstanceState);
        currentDotIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_dot_current5);
        pinView = (PinView) findView(R.id.home_normal_pin_label);
        nowTab = findView(R.id.now);
        nowTab.setSelected(true);
        orderTab = findView(R.id.order);
        chooseTimeView = findView(R.id.choose_time);
        btnUpAddress = (TextView) findView(R.id.txt_make_order_start_address);
        btnDownAddress = (TextView) findView(R.id.txt_make_order_end_address);
        bottomCarView = findView(R.id.bottom_car);
        settingContent = findView(R.id.content);
        orderTimeText = (TextView) findView(R.id.order_time);
        moreIcon = (ImageView) findView(R.id.more);
        commitButton = (TextView) findView(R.id.commit_order);
        mOrderSettingLayout = (ExtraOrderSettingLayout) findView(R.id.extra_order_setting);
        // This placeholder is the "no pickup yet" marker: requestFeeEstimate returns early while
        // the text equals it, and validateOrder rejects a start address equal to it.
        btnUpAddress.setText(R.string.geting_start_location);
        initMap();
        moveToStartPosition();
        initGeocoder();
        initLocation();

    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // EventBus and the nearby-car receiver are registered here and are unregistered only in
        // onDestroy.
        EventBus.getDefault().register(this);
        registerNearbyReceiver();
        ((ImageView) findView(R.id.iv_location_locate)).setOnClickListener(this);
        commitButton.setOnClickListener(this);
        chooseTimeView.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        nowTab.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        btnUpAddress.setOnClickListener(this);
        btnDownAddress.setOnClickListener(this);
        mOrderSettingLayout.setPassengerListentr("1");
        mOrderSettingLayout.setDriverListentr(this);
        mOrderSettingLayout.setCarTypeListentr(this);
        mOrderSettingLayout.setEstFeeOnclickListentr(this);
        mOrderSettingLayout.setPayTypeListentr(this);
        mOrderSettingLayout.setDriverListentr(this);
        // Lets the inherited pay-type dialog report the chosen type back through
        // onPayTypeSelected.
        payTypeListener = this;

    }

    /**
     * Type "1" selects the now tab and hides the time row. Any other value selects the reservation
     * tab, calls initOrderTime so orderTime respects the lead time, and shows the row. Passing the
     * current type returns early, so repeated taps do not trigger another estimate.
     */
    private void setServiceType(String serviceType) {
        if (TextUtils.equals(serviceType, productType)) {
            return;
        }
        if (TextUtils.equals(serviceType, "1")) {
            orderTab.setSelected(false);
            chooseTimeView.setVisibility(View.GONE);
            nowTab.setSelected(true);
        } else {
            TDHelper.onEvent(activity, "预约");
            initOrderTime();
            orderTab.setSelected(true);
            chooseTimeView.setVisibility(View.VISIBLE);
            nowTab.setSelected(false);
        }
        this.productType = serviceType;
        // The fare depends on the service type and on the booking time, so a known route is
        // estimated again.
        if (addressReady) {
            requestFeeEstimate();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.car_type:
                // The dialog exists only after car types have loaded. If it is missing, loading
                // the types builds it, but that call does not show it.
                if (null != carTypeDialog4) {
                    carTypeDialog4.show();
                } else {
                    loadCarTypes();
                }
                break;
            case R.id.txt_make_order_end_address:// 点击选择目的地
                LocationPickerActivity.start(activity, true, false, false, false, productType, cityCode, null);
                break;
            case R.id.txt_make_order_start_address: // 点击选择起点
                bundle.putString("serviceType", productType);
                // The start picker receives cityId and the current pickup; the destination picker
                // above receives cityCode and no prefilled point.
                LocationPickerActivity.start(activity, false, false, false, false, productType, cityId, upAddressInfo);
                break;
            case R.id.pay_type: // 点击支付
                TDHelper.onEvent(activity, "支付方式", TDHelper.getServerType(productType));
                showPayWayDialog();
                break;
            case R.id.driver: //点击司机
                TDHelper.onEvent(activity, "指定司机", TDHelper.getServerType(productType));
                // Drivers are chosen per car-type group, so without a selected type this loads the
                // types instead of opening the driver screen. Drivers picked earlier are passed
                // along so that screen can show them.
                if (null == selectedCarType) {
                    loadCarTypes();
                } else {
                    DailySelectDriverActivity.start(activity, productType, selectedCarType.groupId,
                            MyHelper.getCurCityId(cityId),
                            selectedDriver != null ? selectedDriver.dailyDriverInfos : new ArrayList());
                }
                break;
            case R.id.rl_est_fee:
                // Opens fee detail only after an estimate, once for each estimate that matches the
                // selected group. carTypeId and orderSource, both taken from the estimate
                // response, must be non-empty.
                if (!feeEstimated) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                for (EstimatedInfo info : estimatedInfos) {
                    if (TextUtils.equals(selectedCarType.groupId, info.groupId)) {
                        if (TextUtils.isEmpty(carTypeId) || TextUtils.isEmpty(orderSource)) {
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                        TDHelper.onEvent(activity, "车费预估", TDHelper.getServerType(productType));
                        FeeDetailNormalActivity.start(activity, isDriverFlag, productType,
                                carTypeId, orderSource, cityId, selectedCarType, info);
                    }
                }
                break;
            case R.id.order:// 点击预约
                // Switches to reservation first, so orderTime exists, then fetches the lead time
                // if it is still the default of 30.
                setServiceType("2");
                loadOrderTimeOffset(false);
                break;
            case R.id.now://点击现在
                setServiceType("1");
                break;
            case R.id.choose_time://点击预约时间
                TDHelper.onEvent(activity, "时间", TDHelper.getServerType(productType));
                bundle.putString("serviceType", productType);
                // The picker receives the lead time and the current orderTime. initOrderTime set
                // orderTime when the reservation tab was chosen, and this row is visible only in
                // that mode.
                bundle.putInt("default_order_time", orderTimeOffset);
                bundle.putSerializable("current_date", orderTime.getTime());
                IntentUtil.redirect(activity, DatePickerDialog.class, false, bundle);
                break;
            case R.id.more://更多按钮
                toggleOrderSettings();
                break;
            case R.id.iv_location_locate: // 重新定位
                // Re-locating resets both flags, so the fix recenters the camera and the new
                // center's address replaces the pickup.
                locateOnNextFix = true;
                addressAutoUpdate = true;
                if (mainActivity == null) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                MyHelper.showToastNomal(mainActivity, "正在定位...");
                locationClient.startLocation();
                break;
            case R.id.commit_order:
                // Needs an estimate and at least 3000 ms since the last attempt. Taps at 0 ms and
                // 2500 ms send one order; a tap at 3100 ms sends a second.
                if (feeEstimated && System.currentTimeMillis() - lastOrderTime > 3000L) {
                    lastOrderTime = System.currentTimeMillis();
                    submitOrder();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 展开/收起下单的相关设置
     */
    private void toggleOrderSettings() {
        if (!settingExpanded) {
            settingContent.setVisibility(View.VISIBLE);
            moreIcon.setImageResource(R.drawable.icon_order_seting_switch_open);
        } else {
            settingContent.setVisibility(View.GONE);
            moreIcon.setImageResource(R.drawable.icon_order_seting_switch_close);
        }
        settingExpanded = !settingExpanded;
    }

    @Override
    protected void refreshOrderView() {
        // Resets per-session order state: it reloads car types, forces a fresh lead time and time
        // text, resets the pay type, and takes the business flag and discount text from the
        // session.
        super.refreshOrderView();
        loadCarTypes();
        loadOrderTimeOffset(true);
        initPayType(true, 0);
        // The commit button stays gray until handleEstimate switches it to the active background.
        commitButton.setBackgroundResource(R.drawable.round_rect_commit_order_gray);
        isBusiness = PaxApp.session.getBizAuth();
        if (!TextUtils.isEmpty(PaxApp.session.getDiscountMessage()) && PaxApp.session.getDiscountSwitch()) {
            mOrderSettingLayout.setestFeeAd(PaxApp.session.getDiscountMessage());
        } else {
            mOrderSettingLayout.setestFeeAd("");
        }
        if (null != mOrderSettingLayout){
            mOrderSettingLayout.setmPayType(isBusiness ? "机构支付" : "个人支付");

        }

    }

    private void loadOrderTimeOffset(boolean initTimeText) {
        // Skips the request unless forced or the offset is still 30. For example, a server value
        // of 40 gives 45, so later reservation taps do not fetch again; a server value of 25 gives
        // 30, so every tap fetches again.
        if (initTimeText || orderTimeOffset == 30) {
            PassengerApi.getDailyCharterByCity(new JsonResponseParser() {
                @Override
                public void onResponse(int code, Object response, String msg) {
                    handleResponse(code, (JSONObject) response, msg);
                }

                @Override
                protected Object parseResponse(String jsonString) throws JSONException {
                    return parseJson(jsonString);
                }

                protected JSONObject parseJson(String jsonString) throws JSONException {
                    return NBSJSONObjectInstrumentation.init(jsonString);
                }

                public void handleResponse(int code, JSONObject response, String msg) {
                    if (response != null) {
                        // A missing sjsdTime key falls back to 30, which becomes 35 after the next
                        // line.
                        orderTimeOffset = response.optInt("sjsdTime", 30);
                        orderTimeOffset = orderTimeOffset + 5;
                        // Recomputes orderTime and its text so that a reservation already set
                        // respects the new lead time.
                        initOrderTime();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    if (mainActivity != null)
                        MyHelper.showToastCenter(mainActivity, PassengerUtils.getErrorMessage(String.valueOf(code)));
                }
            }, MyHelper.getCurCityId(cityId));
        }
    }

    public void loadCarTypes() {
        // Nothing is requested without a logged-in user and a city. This leaves carTypes,
        // selectedCarType and the dialog as they were.
        if (PaxApp.instance.user == null || TextUtils.isEmpty(cityId)) {
            return;
        }
        checkCarType(false, MyHelper.getCurCityId(cityId), new HomeChildFragment.DataCallback<CarTypeResponse>() {
            @Override
            public void onResult(CarTypeResponse carTypeResponse) {
                // A null or empty response keeps the previous car types and selection.
                if (null == carTypeResponse || carTypeResponse.charteredgroup.size() <= 0) {
                    return;
                }
                // carTypes包含的是服务端返回的数据，包含默认的车型
                carTypes = carTypeResponse.charteredgroup;
                // Falls back to the first type when no type has defaultSelection "1"; otherwise
                // the first flagged type wins.
                int index = 0;
                for (int i = 0, len = carTypes.size(); i < len; i++) {
                    if ("1".equals(carTypes.get(i).defaultSelection)) {
                        index = i;
                        break;
                    }
                }
                // selectedCarType是用户选择的车型，默认是服务端返回的默认车型
                selectedCarType = carTypeResponse.charteredgroup.get(index);
                selectedCarType.tagSelect = true;
                // 显示车型的名称和图标
                mOrderSettingLayout.setCarType(selectedCarType.groupName, selectedCarType.selectedImgUrl);
                // The chosen drivers belong to the previous group, so a new type selection clears
                // them and the driver label.
                selectedDriver = null;
                isDriverFlag = false;
                mOrderSettingLayout.setDriver("");

                // Rebuilds the dialog for each load. Choosing a different type clears the drivers,
                // logs an analytics event and recomputes the shown fare from the cached estimates
                // without a network call. Choosing the same type only closes the dialog.
                carTypeDialog4 = initChooseCarTypeDialog2(carTypes,
                        new NormalCarTypeAdapter2.OnCarItemClickListener() {
                            @Override
                            public void onItemClick(int position, CarType bean) {
                                if (selectedCarType != bean) {
                                    selectedDriver = null;
                                    isDriverFlag = false;
                                    mOrderSettingLayout.setDriver("");
                                    selectedCarType = bean;
                                    TDHelper.onEvent(activity, selectedCarType.groupName, TDHelper.getServerType(productType));
                                    mOrderSettingLayout.setCarType(bean.groupName, bean.selectedImgUrl);
                                    if (addressReady && null != estimatedInfos) {
                                        updateFeeDisplay();
                                    }
                                }
                                carTypeDialog4.dismiss();
                            }
                        });
            }

            @Override
            public void onFailed2(String error) {
            }
        });
    }

    public void loadCarTypesWithDialog() {
        // Same as loadCarTypes, but it also requests a new estimate after the types arrive.
        // setCity uses it because types and fares can change per city. Here the dialog closes
        // before the selection is updated.
        if (PaxApp.instance.user == null || TextUtils.isEmpty(cityId)) {
            return;
        }
        checkCarType(false, MyHelper.getCurCityId(cityId), new HomeChildFragment.DataCallback<CarTypeResponse>() {
            @Override
            public void onResult(CarTypeResponse carTypeResponse) {
                if (null == carTypeResponse || carTypeResponse.charteredgroup.size() <= 0) {
                    return;
                }
                // carTypes包含的是服务端返回的数据，包含默认的车型
                carTypes = carTypeResponse.charteredgroup;
                int index = 0;
                for (int i = 0, len = carTypes.size(); i < len; i++) {
                    if ("1".equals(carTypes.get(i).defaultSelection)) {
                        index = i;
                        break;
                    }
                }
                // selectedCarType是用户选择的车型，默认是服务端返回的默认车型
                selectedCarType = carTypeResponse.charteredgroup.get(index);
                selectedCarType.tagSelect = true;
                // 显示车型的名称和图标
                mOrderSettingLayout.setCarType(selectedCarType.groupName, selectedCarType.selectedImgUrl);
                selectedDriver = null;
                isDriverFlag = false;
                mOrderSettingLayout.setDriver("");
                /*初始化车型选择Dialog*/
                carTypeDialog4 = initChooseCarTypeDialog2(carTypeResponse.charteredgroup, new NormalCarTypeAdapter2.OnCarItemClickListener() {
                    @Override
                    public void onItemClick(int position, CarType bean) {
                        carTypeDialog4.dismiss();
                        if (selectedCarType != bean) {
                            selectedDriver = null;
                            isDriverFlag = false;
                            mOrderSettingLayout.setDriver("");
                            selectedCarType = bean;
                            mOrderSettingLayout.setCarType(bean.groupName, bean.selectedImgUrl);
                            if (addressReady && null != estimatedInfos) {
                                updateFeeDisplay();
                            }
                        }
                    }
                });
                // The estimate must follow the type load, because handleEstimate matches estimates
                // against carTypes and selectedCarType.
                requestFeeEstimate();
            }

            @Override
            public void onFailed2(String error) {
            }
        });
    }

    /**
     * 根据上下车地址预估费用
     */
    public void requestFeeEstimate() {
        // The pickup text still shows the placeholder while a geocode is pending, so no estimate
        // is sent with a stale or missing start point.
        if (mainActivity != null && TextUtils.equals(btnUpAddress.getText().toString(), mainActivity.getResources().getString(R.string.geting_start_location))) {
            return;
        }
        final String discountText = PaxApp.session.getDiscountMessage();
        final String discountRate = PaxApp.session.getDiscountRate();
        final boolean discountSwitch = PaxApp.session.getDiscountSwitch();
        String type = this.productType;
        // Type "1" books for now, so no time is sent. Other types send orderTime formatted by
        // MyHelper.getBookingDate.
        Calendar time = TextUtils.equals(this.productType, "1") ? null : orderTime;
        if (upAddressInfo == null || downAddressInfo == null) return;
        // Posts the current pickup to EventBus subscribers every time an estimate is requested.
        EventBus.getDefault().post(upAddressInfo);
        String sUpLa = String.valueOf(upAddressInfo.location.latitude);
        String sUpLo = String.valueOf(upAddressInfo.location.longitude);
        String sDownLa = String.valueOf(downAddressInfo.location.latitude);
        String sDownLo = String.valueOf(downAddressInfo.location.longitude);
        // The fare is quoted for the selected passenger's phone when another passenger is chosen,
        // and for the session user's phone otherwise.
        final String phone = selectedContact != null ? selectedContact.phone : PaxApp.session.getPhone();
        MyHelper.getMyFeeEstimate(type + "", MyHelper.getBookingDate(time), sUpLo, sUpLa, sDownLo, sDownLa, cityId, payTypeId, phone, new JsonResponseParser() {
            @Override
            public void onResponse(int code, Object response, String msg) {
                handleEstimate(code, (FeeEstimateResponse) response, msg);
            }

            @Override
            protected Object parseResponse(String jsonString) throws JSONException {
                return parseJson(jsonString);
            }

            protected FeeEstimateResponse parseJson(String jsonString) throws JSONException {
                return FeeEstimateResponse.parseJson(jsonString);
            }

            @Override
            public void onStart() {
                super.onStart();
                // onFinish does not hide the loading view here; handleEstimate and onError hide it
                // instead.
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                hideLoading();
                // The dialog's OK button closes the dialog and repeats the whole estimate.
                final DialogUtil.PassengerDialog passengerDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", "预估费用失败，点击确定重试", "确定");
                passengerDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        passengerDialog.dismiss();
                        requestFeeEstimate();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                }); // 弹出报价异常的处理框
                passengerDialog.show();
            }

            // Applies an estimate response. It writes a fee onto each matching car type for the
            // type dialog, and for the selected type it computes the shown price, the order amount
            // (extraInfo), the estimate id (remark) and the coupon and discount texts.
            public void handleEstimate(int code, FeeEstimateResponse result, String msg) {
                hideLoading();
                // An empty response leaves the previous estimate, the gray or active button and
                // feeEstimated as they were.
                if (result == null || result.estimated == null || result.estimated.size() == 0) {
                    return;
                }
                commitButton.setBackgroundResource(R.drawable.add_address_pressed_round);
                // Stores the response's costTime in carTypeId and its mileage in orderSource. The
                // fee-detail click requires both to be non-empty.
                carTypeId = result.costTime;
                orderSource = result.mileage;
                estimatedInfos = result.estimated;
                // Compares every estimate with every car type. A match by groupId writes the
                // amount onto that type, and only the selected type's match updates the displayed
                // fare and feeEstimated.
                for (int k = 0; k < estimatedInfos.size(); k++) {
                    for (int j = 0; j < carTypes.size(); j++) {
                        EstimatedInfo info = estimatedInfos.get(k);
                        CarType carType = carTypes.get(j);
                        if (TextUtils.equals(carType.groupId, info.groupId)) {
                            carType.fee = info.amount;
                            if (TextUtils.equals(selectedCarType.groupId, info.groupId)) {
                                if (commitButton.getVisibility() == View.GONE) {
                                    commitButton.setVisibility(View.VISIBLE);
                                }
                                // Example: amount 50, extraFree 10, couponAmount 5 gives sumAmount
                                // 35. Without drivers memo is 50-5 = 45 and extraMount is 50. With
                                // designatedDriverFee 8, memo is 53 and extraMount is 58. If
                                // amount were 10, sumAmount would be -5, so memo would be
                                // extraFree 10.
                                double sumAmount = ConvertUtils.convert2Double(info.amount) - ConvertUtils.convert2Double(info.extraFree) - ConvertUtils.convert2Double(info.couponAmount);
                                double extraMount = 0.0;
                                if (selectedDriver != null && selectedDriver.dailyDriverInfos.size() > 0) {
                                    extraMount = ConvertUtils.convert2Double(info.designatedDriverFee) + Double.parseDouble(info.amount);
                                    if (sumAmount > 0) {
                                        memo = (ConvertUtils.convert2Double((info.amount)) - ConvertUtils.convert2Double(info.couponAmount) + ConvertUtils.convert2Double(info.designatedDriverFee)) + "";
                                    } else {
                                        memo = (ConvertUtils.convert2Double(info.extraFree) + ConvertUtils.convert2Double(info.designatedDriverFee)) + "";
                                    }
                                } else {
                                    extraMount = ConvertUtils.convert2Double(info.amount);
                                    if (sumAmount > 0) {
                                        memo = (ConvertUtils.convert2Double((info.amount)) - ConvertUtils.convert2Double(info.couponAmount)) + "";
                                    } else {
                                        memo = ConvertUtils.convert2Double(info.extraFree) + "";
                                    }
                                }
                                extraInfo = String.valueOf(extraMount);
                                // The shown fare is memo truncated to an int, e.g. 45.7 shows as
                                // "45". memo itself keeps the fraction for the discount
                                // calculation.
                                mOrderSettingLayout.setestFee(String.valueOf((int) ConvertUtils.convert2Double(memo)));
                                remark = info.estimatedId;
                                // The coupon line shows only for a positive couponAmount;
                                // otherwise it is cleared.
                                if (!TextUtils.isEmpty(info.couponAmount) && ConvertUtils.convert2Double(info.couponAmount) > 0) {
                                    mOrderSettingLayout.setCouponFee(info.couponAmount);
                                } else {
                                    mOrderSettingLayout.setCouponFee("");
                                }
                                // Stops once the fragment is detached, before touching resources
                                // for the discount text. In that case feeEstimated is not set.
                                if (getActivity() == null) {
                                    return;
                                }
                                if (!discountSwitch) {
                                    mOrderSettingLayout.setestFeeAd("");
                                } else if (!TextUtils.isEmpty(discountRate)) {
                                    // The discount is rate percent of memo, rounded up. Rate 10
                                    // with memo 45 gives ceil(4.5) = 5.
                                    String discount = (int) Math.ceil(ConvertUtils.convert2Double(discountRate) * ConvertUtils.convert2Double(memo) / 100) + "";
                                    mOrderSettingLayout.setestFeeAd(discountText, discount);
                                } else {
                                    mOrderSettingLayout.setestFeeAd(discountText);
                                }
                                // Set only when an estimate matched the selected group. If nothing
                                // matches, the commit button stays blocked even though its
                                // background turned active.
                                feeEstimated = true;
                            }
                        }
                    }
                }
                // Refreshes the type list so the fees written onto carTypes appear in an open or
                // later-opened dialog.
                if (carTypeDialog4 != null && carTypeDialog4.getRecyclerView() != null && carTypeDialog4.getRecyclerView().getAdapter() != null)
                    carTypeDialog4.getRecyclerView().getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void updateFeeDisplay() {
        // Recomputes the shown fare for the current car type and drivers from the cached
        // estimatedInfos, without a request, using the same formulas as handleEstimate. It does
        // not change feeEstimated.
        final String discountText = PaxApp.session.getDiscountMessage();
        final String discountRate = PaxApp.session.getDiscountRate();
        final boolean discountSwitch = PaxApp.session.getDiscountSwitch();

        for (EstimatedInfo info : estimatedInfos) {
            if (!TextUtils.equals(selectedCarType.groupId, info.groupId))
                continue;
            double sumAmount = ConvertUtils.convert2Double(info.amount) - ConvertUtils.convert2Double(info.extraFree) - ConvertUtils.convert2Double(info.couponAmount);
            double extraMount = 0.0;
            if (selectedDriver != null && selectedDriver.dailyDriverInfos.size() > 0) {
                extraMount = ConvertUtils.convert2Double(info.designatedDriverFee) + Double.parseDouble(info.amount);
                if (sumAmount > 0) {
                    memo = (ConvertUtils.convert2Double((info.amount)) - ConvertUtils.convert2Double(info.couponAmount) + ConvertUtils.convert2Double(info.designatedDriverFee)) + "";
                } else {
                    memo = (ConvertUtils.convert2Double(info.extraFree) + ConvertUtils.convert2Double(info.designatedDriverFee)) + "";
                }
            } else {
                extraMount = ConvertUtils.convert2Double(info.amount);
                if (sumAmount > 0) {
                    memo = (ConvertUtils.convert2Double((info.amount)) - ConvertUtils.convert2Double(info.couponAmount)) + "";
                } else {
                    memo = ConvertUtils.convert2Double(info.extraFree) + "";
                }
            }
            extraInfo = String.valueOf(extraMount);
            mOrderSettingLayout.setestFee(String.valueOf((int) ConvertUtils.convert2Double(memo)));
            extraInfo = String.valueOf(extraMount);
            remark = info.estimatedId;
            if (!TextUtils.isEmpty(info.couponAmount)
                    && ConvertUtils.convert2Double(info.couponAmount) > 0) {
                mOrderSettingLayout.setCouponFee(info.couponAmount);
            } else {
                mOrderSettingLayout.setCouponFee("");
            }
            // Stops at the first matching estimate once the fragment is detached, leaving the
            // discount text unchanged.
            if (getActivity() == null)
                break;
            if (!discountSwitch) {
                mOrderSettingLayout.setestFeeAd("");
            } else if (!TextUtils.isEmpty(discountRate)) {
                String discount = (int) Math.ceil(ConvertUtils.convert2Double(discountRate) * ConvertUtils.convert2Double(memo) / 100) + "";
                mOrderSettingLayout.setestFeeAd(discountText, discount);
            } else {
                mOrderSettingLayout.setestFeeAd(discountText);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiscountMessage(DiscountMessage message) {
        if (!TextUtils.isEmpty(PaxApp.session.getDiscountMessage()) && PaxApp.session.getDiscountSwitch()) {
            mOrderSettingLayout.setestFeeAd(PaxApp.session.getDiscountMessage());
        } else {
            mOrderSettingLayout.setestFeeAd("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogion(Relogion message) {
        // Setting the flag to true before toggling makes the toggle close the panel and leave
        // settingExpanded false.
        settingExpanded = true;
        addressReady = false;
        toggleOrderSettings();
        // Switches back to the now tab. setServiceType returns early if the type is already "1".
        setServiceType("1");
        loadCarTypes();
        if (null != btnDownAddress) {
            btnDownAddress.setText("");
        }
        downAddressInfo = null;
        locateOnNextFix = true;
        // Requests a fresh fix so that the pickup is located and geocoded again for the new
        // session.
        locationClient.startLocation();
        orderTime = null;
        selectedDriver = null;
        isDriverFlag = false;
        carTypeId = "";
        orderSource = "";
        // Empties the shared estimate list so that stale fares cannot be submitted or shown.
        estimatedInfos.clear();
        remark = "";
        extraInfo = "";
        isDailyOrder = false;
        selectedContact = null;
        initPayType(true, 0);
        isBusiness = PaxApp.session.getBizAuth();
        if (null != mOrderSettingLayout) {
            mOrderSettingLayout.setmPayType(isBusiness ? "机构支付" : "个人支付");
            mOrderSettingLayout.setestFee("0");
            mOrderSettingLayout.setPassenger("本人乘车");
            mOrderSettingLayout.setDriver("");
        }
        commitButton.setBackgroundResource(R.drawable.round_rect_commit_order_gray);
        if (!TextUtils.isEmpty(PaxApp.session.getDiscountMessage()) && PaxApp.session.getDiscountSwitch()) {
            mOrderSettingLayout.setestFeeAd(PaxApp.session.getDiscountMessage());
        } else {
            mOrderSettingLayout.setestFeeAd("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseTimeEvent(NormalSelectTime message) {
        // Only a reservation ("2") event with a calendar sets the time and re-estimates. A null
        // event or null calendar recalculates the default time; a type "1" event with a calendar
        // is ignored.
        if (message != null && TextUtils.equals(message.serviceType, "2")
                && null != message.calendar) {
            orderTime = message.calendar;
            String time = DateFormats.formatDateTime(message.calendar.getTimeInMillis());
            orderTimeText.setText(time);
            if (addressReady) {
                requestFeeEstimate();
            }
        } else if (message == null || message.calendar == null) {
            initOrderTime();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReMakeOrder(ChooseOtherDriver chooseOtherDriver) {
        // Shown when designated drivers did not respond. Accepting sets isOtherDrivers to "1",
        // clears bookingDrivers and resubmits the same makeOrderPre without running validateOrder
        // again.
        if (chooseOtherDriver != null && (TextUtils.equals("1", chooseOtherDriver.serviceTypeId) || TextUtils.equals("2", chooseOtherDriver.serviceTypeId))) {
            final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonTitleDialog(activity, activity.getResources().getString(R.string.app_tip),
                    activity.getResources().getString(R.string.no_appointed_driver_response), "取消", "接受");
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    makeOrderPre.isOtherDrivers = "1";
                    makeOrderPre.bookingDrivers = "";
                    doMakeOrder();
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            dialog.getOtherButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            dialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseDialog(ShowAdCloseDialog event) {
        // Closes the car-type and pay dialogs only when the event asks for it.
        if (event.close) {
            if (null != carTypeDialog4 && carTypeDialog4.isShowing()) {
                carTypeDialog4.dismiss();
            }
            if (null != payWayDialog && payWayDialog.isShowing()) {
                payWayDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectCityEvent(MoveMapToSelectCity event) {
        if (event != null && !TextUtils.isEmpty(event.latitude) && !TextUtils.isEmpty(event.longitude)) {
            // A zero latitude or longitude is treated as a missing location, and the camera does
            // not move.
            if (ConvertUtils.convert2Double(event.latitude) == 0.0 || ConvertUtils.convert2Double(event.longitude) == 0.0) {
                return;
            }
            final LatLng latLng = new LatLng(ConvertUtils.convert2Double(event.latitude), ConvertUtils.convert2Double(event.longitude));

            // The camera move waits 500 ms; moveCameraTo may add a further 4200 ms if the fragment
            // is paused.
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveCameraTo(latLng);
                }
            }, 500L);
        }
    }

    private void initOrderTime() {
        // Moves orderTime to now plus the lead time when it is missing or too early. With an
        // offset of 35 and a chosen time 20 minutes ahead, it becomes now+35; a time 60 minutes
        // ahead is kept and its text is left unchanged.
        try {
            if (null != orderTime) {
                long orderMillseconds = orderTime.getTimeInMillis() - System.currentTimeMillis();
                if (orderMillseconds < orderTimeOffset * 60 * 1000) {
                    orderTime = Calendar.getInstance();
                    orderTime.add(Calendar.MINUTE, orderTimeOffset);
                    String time = DateFormats.formatDateTime(orderTime.getTimeInMillis());
                    orderTimeText.setText(time);
                }
            } else {
                orderTime = Calendar.getInstance();
                orderTime.add(Calendar.MINUTE, orderTimeOffset);
                String time = DateFormats.formatDateTime(orderTime.getTimeInMillis());
                orderTimeText.setText(time);
            }

        } catch (Exception e) {
            // A failure is only printed, so orderTime and its text may stay as they were.
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePassengerEvent(SelectContact selectContact) {
        // Accepts only events for types "1" or "2".
        if (selectContact != null && TextUtils.equals(selectContact.serviceType, "1")
                || selectContact != null && TextUtils.equals(selectContact.serviceType, "2")) {
            // Choosing the passenger already selected (same phone) returns, so no pay reset and no
            // new estimate happen.
            if (selectedContact != null && TextUtils.equals(selectedContact.phone, selectContact.phone)) {
                return;
            }
            this.selectedContact = selectContact;
            if (isDailyOrder) {
                if (selectContact.isMe) {
                    initPayType(true, 0);
                    if (PaxApp.session.getBizAuth()) {
                        isBusiness = true;
                        mOrderSettingLayout.setmPayType("机构支付");
                    } else {
                        isBusiness = false;
                        payTypeId = "0";
                        mOrderSettingLayout.setmPayType("个人支付");
                    }
                } else {
                    initPayType(false, -1);
                }
            } else {
                if (selectContact.isMe) {
                    initPayType(true, -1);
                } else {
                    initPayType(false, 0);
                    if (PaxApp.session.getBizAuth()) {
                        isBusiness = true;
                        mOrderSettingLayout.setmPayType("机构支付");
                    } else {
                        isBusiness = false;
                        // When the user booking for someone else has no business auth, doorman 1
                        // selects payTypeId "1" and its label; any other value selects payTypeId
                        // "0".
                        if (PaxApp.instance.user.doorman == 1) {
                            payTypeId = "1";
                            mOrderSettingLayout.setmPayType("乘车人支付");
                        } else {
                            payTypeId = "0";
                            mOrderSettingLayout.setmPayType("预约人支付");
                        }
                    }
                }
            }
            isDailyOrder = selectContact.isMe ? false : true;
            mOrderSettingLayout.setPassenger(isDailyOrder ? selectContact.name : "本人乘车");
            // Estimates again because the quote depends on the passenger phone and the pay type.
            requestFeeEstimate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseDriverEvent(SelectDriver selectDriver) {
        if (selectDriver != null && selectDriver.serviceType.equals("1") || selectDriver != null && selectDriver.serviceType.equals("2")) {
            // The event object is kept as the selection, and isDriverFlag is true only when it
            // lists at least one driver.
            selectedDriver = selectDriver;
            isDriverFlag = selectedDriver.dailyDriverInfos.size() > 0;
            mOrderSettingLayout.setDriver(isDriverFlag ? "您指定" + selectedDriver.dailyDriverInfos.size() + "位司机" : "");
            if (addressReady) {
                // Uses the cached estimates so the designated-driver fee is added or removed
                // without a request.
                updateFeeDisplay();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationSelect(SelectPoiInfo selectPoiInfo) {
        // Handles picker results for types "1" and "2". downLoc marks a destination; otherwise the
        // result is the new pickup.
        if (selectPoiInfo != null && TextUtils.equals(selectPoiInfo.serviceType, "1")
                || selectPoiInfo != null && TextUtils.equals(selectPoiInfo.serviceType, "2")) {
            if (selectPoiInfo.downLoc) {
                downAddressInfo = selectPoiInfo.poiInfo;
                btnDownAddress.setText(downAddressInfo.name);
                // Choosing a destination is what enables estimates throughout the class.
                addressReady = true;
                if (upAddressInfo != null && downAddressInfo != null) {
                    requestFeeEstimate();
                }
                // Opens the settings panel after a destination is picked, unless it is already
                // open.
                if (!settingExpanded) {
                    settingContent.setVisibility(View.VISIBLE);
                    moreIcon.setImageResource(R.drawable.icon_order_seting_switch_open);
                    settingExpanded = true;
                }
            } else {
                // Stops camera moves from overwriting the chosen pickup with a geocoded address
                // until the map is touched again.
                addressAutoUpdate = false;
                PoiInfoBean upAddressInfo = selectPoiInfo.poiInfo;
                // A pickup in a different city goes through setCity, whose type reload also
                // re-estimates. In the same city it re-estimates directly when a destination
                // exists.
                if (this.upAddressInfo != null
                        && !TextUtils.equals(this.upAddressInfo.city, upAddressInfo.city)) {
                    this.upAddressInfo = upAddressInfo;
                    setCity(upAddressInfo.city);
                } else {
                    this.upAddressInfo = upAddressInfo;
                    if (addressReady && this.upAddressInfo != null && downAddressInfo != null) {
                        requestFeeEstimate();
                    }
                }
                this.upAddressInfo = upAddressInfo;
                // Keeps the app-wide last position in step with the chosen pickup.
                PaxApp.instance.lastLatLng = this.upAddressInfo.location;
                // The camera moves to the pickup after 500 ms, reading the field when the move
                // runs rather than when it was scheduled.
                mapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveCameraTo(NormalServFragment1.this.upAddressInfo.location);
                    }
                }, 500L);
                btnUpAddress.setText(upAddressInfo.name);
            }

        }
    }

    /**
     * 修改城市信息的时候，需要重新获取预约时间配置和车型，并重新预估费用
     *
     * @param cityId 城市名
     */
    private void setCity(String cityId) {
        this.cityId = cityId;
        // A new city needs a fresh lead time and fresh car types; loadCarTypesWithDialog then
        // requests the estimate.
        loadOrderTimeOffset(true);
        loadCarTypesWithDialog();
    }


    /**
     * Orders recommended markers by ascending getDistance, so that in resolveMarkerOverlaps the
     * nearer marker keeps its label.
     */
    class DistanceComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            RecommendMarker m1 = (RecommendMarker) o1;
            RecommendMarker m2 = (RecommendMarker) o2;
            return Double.compare(m1.getDistance(), m2.getDistance());
        }
    }

    /**
     * Orders markers by ascending latitude, south to north, for the stacked-label case in
     * updateCircleTextLayout.
     */
    class LatitudeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            RecommendMarker m1 = (RecommendMarker) o1;
            RecommendMarker m2 = (RecommendMarker) o2;
            return Double.compare(m1.getLatLng().latitude, m2.getLatLng().latitude);
        }
    }

    /**
     * Orders response spots by ascending distance from the requested point, before deduplication
     * and marker creation.
     */
    class SpotDistanceComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            RecommendAddrResponse.SpotsBean s1 = (RecommendAddrResponse.SpotsBean) o1;
            RecommendAddrResponse.SpotsBean s2 = (RecommendAddrResponse.SpotsBean) o2;
            return Double.compare(s1.distance, s2.distance);
        }
    }

    private void initMap() {
        aMap = mapView.getMap();
        if (aMap != null) {
            // Applies a custom map style only when the session has a style file path.
            if (!TextUtils.isEmpty(PaxApp.session.getMapConfigFilePath())) {
                aMap.setCustomMapStylePath(PaxApp.session.getMapConfigFilePath());
                aMap.setMapCustomEnable(true);
            }
            UiSettings settings = aMap.getUiSettings();
            // Disables on-screen zoom and scale controls and rotation, and scales around the
            // screen center so that the center pin stays on the target while zooming.
            settings.setZoomControlsEnabled(false);
            settings.setScaleControlsEnabled(false);
            settings.setRotateGesturesEnabled(false);
            settings.setGestureScaleByMapCenter(true);
            settings.setZoomInByScreenCenter(true);
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Zoom is recorded before any early return, so mapZoom follows even the camera
                    // moves made by code.
                    mapZoom = cameraPosition.zoom;
                    if (ignoreNextCameraChange) {
                        return;
                    }
                    // The markers are notified of each unskipped change so they can react during
                    // the drag.
                    if (null != mapChangeListeners && !mapChangeListeners.isEmpty()) {
                        for (MapChangeListener listener : mapChangeListeners) {
                            listener.onMapChange();
                        }
                    }
                    if (ignoreCameraChange) {
                        return;
                    }

                    ignoreCameraChange = true;
                    // A change with the same target as the last finished move (a pure zoom) skips
                    // the drag work. ignoreCameraChange stays set until the finish callback.
                    if (!isLatLngDifferent(lastCameraTarget, cameraPosition.target)) {
                        return;
                    }
                    checkNetwork();
                    // Putting back the placeholder also blocks requestFeeEstimate until the
                    // geocoder fills in the new address.
                    if (getActivity() != null && addressAutoUpdate) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnUpAddress.setText(R.string.geting_start_location);
                            }
                        });
                    }
                    // Any drag drops the center selection and restarts the marker ripples until a
                    // marker is snapped to the center again.
                    centerMarkerSelected = false;
                    startRippleAnimations();
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // A move made by code (a marker snapped to center) ends here and only clears
                    // the flag. ignoreCameraChange is cleared only on the finish of a user move.
                    if (ignoreNextCameraChange) {
                        ignoreNextCameraChange = false;
                        return;
                    } else {
                        ignoreCameraChange = false;
                    }
                    if (null != mapChangeListeners && !mapChangeListeners.isEmpty()) {
                        for (MapChangeListener listener : mapChangeListeners) {
                            listener.onMapChangeFinish();
                        }
                    }
                    // Same target, so only the zoom changed. At zoom 15 or below only the selected
                    // marker stays visible; above 15 all markers show again and their labels are
                    // deduplicated.
                    if (!isLatLngDifferent(lastCameraTarget, cameraPosition.target)) {
                        if (cameraPosition.zoom <= 15) {
                            hideUnselectedMarkers();
                        } else {
                            showMarkers();
                            resolveMarkerOverlaps();
                        }
                        return;
                    } else {
                        // A drag that ends at zoom 15 or below removes the recommendations,
                        // because at that zoom the address comes straight from the geocoder.
                        if (cameraPosition.zoom <= 15) {
                            clearRecommendMarkers();
                        }
                        lastCameraTarget = cameraPosition.target;
                    }

                    // Uses the network state read at drag start; offline, no lookup is started.
                    if (!networkConnected) {
                        MyHelper.showToastNomal(activity, "您已断开网络连接");
                        return;
                    }
                    // 如果有推荐点，则选中距离地图中心50像素以内最近的点
                    if (recommendMarkers != null && !recommendMarkers.isEmpty()) {
                        // Snaps to a visible marker within 50 px of the center. When address
                        // updates are on, its position rather than the map center is geocoded.
                        centerMarkerSelected = selectNearestMarker(cameraPosition.target, recommendMarkers);
                        if (centerMarkerSelected && addressAutoUpdate) {
                            reverseGeocode(selectedMarker.getLatLng());
                            return;
                        }
                    }
                    // At zoom 15 or below with auto-update, the center is geocoded directly.
                    // Otherwise recommendations are requested, and their handler geocodes only if
                    // auto-update is on.
                    if (cameraPosition.zoom <= 15 && addressAutoUpdate) {
                        reverseGeocode(cameraPosition.target);
                    } else {
                        requestRecommendAddresses(cameraPosition.target);
                        TDHelper.onEvent(activity, "手动拖动地址", TDHelper.getServerType(productType));
                    }
                }
            });
            aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {

                @Override
                public void onTouch(MotionEvent motionEvent) {
                    // Any touch gives control of the pickup back to the map and closes the
                    // settings panel.
                    addressAutoUpdate = true;
                    if (settingExpanded) {
                        settingContent.setVisibility(View.GONE);
                        moreIcon.setImageResource(R.drawable.icon_order_seting_switch_close);
                        settingExpanded = false;
                    }
                }
            });
            // Returning true consumes clicks on recommended markers. Other markers, such as the
            // location dot and driver cars, get the map's default handling.
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    boolean contains = false;
                    for (RecommendMarker candidate : recommendMarkers) {
                        if (candidate.getMarker() == marker) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        for (RecommendMarker recommendMarker : recommendMarkers) {
                            if (recommendMarker.getMarker() == marker) {
                                // A clicked recommendation is centered, becomes the selection and
                                // sets the pickup text. ignoreNextCameraChange is not set here, so
                                // the resulting camera move is processed like a drag.
                                recommendMarker.moveToCenter();
                                selectedMarker = recommendMarker;
                                btnUpAddress.setText(selectedMarker.getAddress());
                                attractSelectedMarker();
                            }
                        }
                    }
                    return contains;
                }
            });
        }

    }

    private boolean isLatLngDifferent(LatLng latLng, LatLng target) {
        // Uses exact double comparison, and a null on either side counts as different, so the
        // first finished move always counts as a drag.
        return latLng == null || target == null ||
                (latLng.latitude != target.latitude || latLng.longitude != target.longitude);
    }

    private void hideUnselectedMarkers() {
        // The selected marker stays visible and all others are hidden. centerMarkerSelected
        // decides whether the center or the normal visibility setter is used.
        for (RecommendMarker marker : recommendMarkers) {
            if (selectedMarker != null && selectedMarker == marker) {
                if (centerMarkerSelected) {
                    marker.setCenterVisable(true);
                } else {
                    marker.setVisable(true);
                }
                continue;
            }
            if (centerMarkerSelected) {
                marker.setCenterVisable(false);
            } else {
                marker.setVisable(false);
            }
        }
    }

    private void showMarkers() {
        for (RecommendMarker marker : recommendMarkers) {
            if (centerMarkerSelected) {
                marker.setCenterVisable(true);
            } else {
                marker.setVisable(true);
            }
        }
    }

    /**
     * The listener list is emptied because the markers removed here are the ones
     * requestRecommendAddresses registered. It is synchronized with the other marker-list methods.
     */
    private synchronized void clearRecommendMarkers() {
        if (null != mapChangeListeners) {
            mapChangeListeners.clear();
        }
        selectedMarker = null;
        for (RecommendMarker recommendMarker : recommendMarkers) {
            recommendMarker.remove();
        }
        recommendMarkers.clear();
    }

    /**
     * 判断地图中心是否在推荐点150米且50像素以内，是则自动选择
     */
    private boolean isCenterNearMarker(LatLng mapCenter, List<RecommendMarker> markers) {
        // Checks whether the map center lies within 150 m and 50 px of the marker chosen by the
        // loop below. If so, it snaps that marker to the center and makes it the pickup.
        if (markers == null || recommendMarkers.isEmpty()) {
            return false;
        }
        Point mapCenterPoint = aMap.getProjection().toScreenLocation(mapCenter);
        RecommendMarker nearestMarker = markers.get(0);
        for (int i = 0; i < markers.size() - 1; i++) {
            for (int j = 0; j < markers.size() - 1 - i; j++) {
                if (markers.get(j).getDistance() < markers.get(j + 1).getDistance()) {
                    nearestMarker = markers.get(j);
                }
            }
        }
        // Both limits must hold: a marker 120 m and 40 px away is selected, while one 120 m and 60
        // px away is not.
        float distance = AMapUtils.calculateLineDistance(mapCenter, nearestMarker.getLatLng());
        Point nearestMarkerPoint = aMap.getProjection().toScreenLocation(nearestMarker.getLatLng());
        double pixelDistance = Math.sqrt(Math.pow(mapCenterPoint.x - nearestMarkerPoint.x, 2)
                + Math.pow(mapCenterPoint.y - nearestMarkerPoint.y, 2));
        if (distance < 150 && pixelDistance <= 50) {
            // The snap is a move made by code, so the next camera callbacks are skipped instead of
            // starting another lookup.
            ignoreNextCameraChange = true;
            nearestMarker.moveToCenter();
            selectedMarker = nearestMarker;
            btnUpAddress.setText(selectedMarker.getAddress());
            // The pickup name takes the marker's address, so the order uses the boarding-point
            // name.
            if (upAddressInfo != null) {
                upAddressInfo.name = selectedMarker.getAddress();
            }
            attractSelectedMarker();
            return true;
        }
        return false;
    }

    /**
     * 选择地图中心距离最近的点，50像素以内
     */
    private boolean selectNearestMarker(LatLng mapCenter, List<RecommendMarker> markers) {
        // Picks the marker with the smallest screen distance to the center. It selects it only if
        // that distance is at most 50 px and the marker is visible; for example, center (540,960)
        // and marker (570,1000) are exactly 50 px apart and qualify.
        if (markers == null || recommendMarkers.isEmpty()) {
            return false;
        }
        Point mapCenterPoint = aMap.getProjection().toScreenLocation(mapCenter);

        double nearestDistance = -1;
        RecommendMarker nearestMarker = markers.get(0);
        for (RecommendMarker marker : markers) {
            Point nearestMarkerPoint = aMap.getProjection().toScreenLocation(marker.getLatLng());
            double pixelDistance = Math.sqrt(Math.pow(mapCenterPoint.x - nearestMarkerPoint.x, 2)
                    + Math.pow(mapCenterPoint.y - nearestMarkerPoint.y, 2));
            // -1 marks "no distance yet", so the first marker always becomes the initial
            // candidate.
            if (nearestDistance == -1 || pixelDistance < nearestDistance) {
                nearestMarker = marker;
                nearestDistance = pixelDistance;
            }
        }
        if (nearestDistance > 50 || !nearestMarker.isVisible()) {
            return false;
        }
        ignoreNextCameraChange = true;
        nearestMarker.moveToCenter();
        selectedMarker = nearestMarker;
        btnUpAddress.setText(selectedMarker.getAddress());
        upAddressInfo.name = selectedMarker.getAddress();
        attractSelectedMarker();
        return true;
    }

    private void startRippleAnimations() {
        // Called on the first change of a drag, so every marker ripples while the map moves.
        for (RecommendMarker marker : recommendMarkers) {
            marker.startRippleAnimation();
        }
    }

    private void attractSelectedMarker() {
        // The selected marker plays its attract animation and all others stop rippling.
        for (RecommendMarker marker : recommendMarkers) {
            if (marker == selectedMarker) {
                marker.startAttactAnim();
            } else {
                marker.stopRippleAnimation();
            }
        }
    }

    private synchronized void requestRecommendAddresses(final LatLng latLng) {
        // A point with a latitude or longitude of exactly zero is treated as missing, and no
        // request is sent.
        if (latLng.latitude == 0 || latLng.longitude == 0) {
            return;
        }
        PassengerApi.recommendBoardingPoint(latLng, new JsonResponseParser() {
            @Override
            public void onResponse(int code, Object response, String msg) {
                handleResponse(code, (RecommendAddrResponse) response, msg);
            }

            @Override
            protected Object parseResponse(String jsonString) throws JSONException {
                return parseJson(jsonString);
            }

            protected RecommendAddrResponse parseJson(String jsonString) throws JSONException {
                return JsonUtil.fromJson(jsonString, RecommendAddrResponse.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // On failure the old markers are removed, and the center is still geocoded when
                // address updates are on, so the pickup text is not left on the placeholder.
                if (addressAutoUpdate)
                    reverseGeocode(latLng);
                clearRecommendMarkers();
            }

            public void handleResponse(int code, RecommendAddrResponse response, String msg) {
                // A non-zero returnCode or an empty spot list falls back to geocoding the request
                // point. The markers already on the map are kept in that case.
                if (response == null || response.returnCode != 0) {
                    if (addressAutoUpdate)
                        reverseGeocode(latLng);
                    return;
                }
                if (response.spotList == null || response.spotList.isEmpty()) {
                    if (addressAutoUpdate)
                        reverseGeocode(latLng);
                    return;
                }

                List<RecommendAddrResponse.SpotsBean> spots = response.spotList;
                Collections.sort(spots, new SpotDistanceComparator());  // 按离当前请求点距离排序
                // Deduplicates only when two spots share a name. dedupeSpots keeps the nearest
                // spot of each name, but its result is ordered by name rather than by distance.
                List<RecommendAddrResponse.SpotsBean> filterSpots = hasDuplicateNames(spots) ? dedupeSpots(spots) : spots;

                // Old markers go before the new ones are drawn, and each new marker is registered
                // for camera events.
                clearRecommendMarkers();
                for (RecommendAddrResponse.SpotsBean spot : filterSpots) {
                    RecommendMarker recommendMarker = new RecommendMarker(activity, aMap, spot);
                    addMapChangeListener(recommendMarker);
                    recommendMarkers.add(recommendMarker);
                }
                // Label sides are set first and overlapping labels are hidden next, so the center
                // check sees the final visibility.
                updateCircleTextLayout();
                resolveMarkerOverlaps();
                LatLng mapCenter = aMap.getCameraPosition().target;  // 拖动地图时有可能会改变
                // Snaps to a boarding point within 150 m and 50 px. The address is then geocoded
                // at that point instead of at the raw center.
                centerMarkerSelected = isCenterNearMarker(mapCenter, recommendMarkers);
                mapCenter = aMap.getCameraPosition().target;
                if (addressAutoUpdate) {
                    LatLng addressLatLng = centerMarkerSelected ? selectedMarker.getLatLng() : mapCenter;
                    reverseGeocode(addressLatLng);
                }
            }

        });
    }

    private boolean hasDuplicateNames(List<RecommendAddrResponse.SpotsBean> spots) {
        // Compares each pair of names once: spots A, B, A return true when the third spot is
        // checked against the first.
        for (int i = 0; i < spots.size() - 1; i++) {
            RecommendAddrResponse.SpotsBean spot = spots.get(i);
            for (int j = i + 1; j < spots.size(); j++) {
                if (spot.name.equals(spots.get(j).name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkNetwork() {
        // Stores the result so that the camera finish callback can warn about a lost connection
        // detected at drag start.
        networkConnected = MyHelper.isNetworkConnected(PaxApp.instance.getApplicationContext());
        return networkConnected;
    }

    private void moveToStartPosition() {
        // Centers at zoom 17 on the cached location and draws the location dot there. Without a
        // cached location, the first fix does this instead.
        if (currentLocation != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
            locationMarker = addLocationMarker(currentLocation, currentDotIcon);
        }
    }

    private void initGeocoder() {
        geocodeSearch = new GeocodeSearch(activity);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 1000 is processed; other codes and null results leave the
                // pickup text as it was.
                if (result != null && rCode == 1000) {
                    RegeocodeQuery query = result.getRegeocodeQuery();
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    if (address == null || address == null)
                        return;
                    LatLonPoint position = query.getPoint().copy();
                    // The queried point becomes the app-wide last position, and nearby cars are
                    // subscribed again for it.
                    PaxApp.instance.lastLatLng = new LatLng(position.getLatitude(), position.getLongitude());
                    // 地图中心变化后重新订阅附近的车辆
                    subscribeNearbyCars();
                    String fullAddress = address.getFormatAddress();
                    String cityCode = address.getCity();
                    //cityCode == 北京市 需要去掉市字，接口用，所以此处取出来的cityCode 是北京
                    if (TextUtils.isEmpty(cityCode))
                        return;
                    // lastIndexOf returns -1 for a name without the suffix, which is then kept
                    // whole.
                    int suffixIndex = cityCode.lastIndexOf("市");
                    if (suffixIndex >= 0) {
                        cityCode = cityCode.substring(0, suffixIndex);
                    }
                    // Once the city list is loaded, an unknown city only shows a toast and stops.
                    // An empty list skips this check.
                    if (PaxApp.instance.cityByName.size() > 0 && !PaxApp.instance.cityByName.containsKey(cityCode)) {
                        MyHelper.showToastCenter(activity, "该城市还未开通");
                        return;
                    }
                    // The first POI names the pickup; with no POIs the pickup is not updated.
                    List<PoiItem> pois = address.getPois();
                    if (pois == null || pois.size() <= 0) {
                        MyHelper.showToastNomal(activity, "周围无地址信息");
                        return;
                    }
                    pinView.startHappyJumping();
                    PoiItem poi = pois.get(0);
                    PoiInfoBean upAddressInfo = new PoiInfoBean();
                    upAddressInfo.name = poi.getTitle();
                    upAddressInfo.uid = poi.getPoiId();
                    upAddressInfo.address = poi.getSnippet();
                    upAddressInfo.city = poi.getCityName();
                    if (poi.getEnter() != null) {
                        upAddressInfo.location = new LatLng(poi.getEnter().getLatitude(), poi.getEnter().getLongitude());
                    } else {
                        upAddressInfo.location = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
                    }
                    // The stored pickup location is the queried point itself; it replaces the POI
                    // entrance or position assigned just above.
                    upAddressInfo.location = new LatLng(position.getLatitude(), position.getLongitude());
                    NormalServFragment1.this.upAddressInfo = upAddressInfo;
                    String name = poi.getTitle();
                    if (TextUtils.isEmpty(name))
                        name = fullAddress;
                    // While a marker is snapped to the center, the marker's address already set in
                    // the text is kept, and only the location is refreshed.
                    if (!centerMarkerSelected) {
                        btnUpAddress.setText(name);
                    } else {
                        NormalServFragment1.this.upAddressInfo.location = new LatLng(position.getLatitude(), position.getLongitude());
                    }

                    // 切换地图地址后，城市代码要变更
                    if (!TextUtils.equals(cityId, cityCode)) {
                        // A different city reloads the lead time and the car types, whose loader
                        // then re-estimates. In the same city the estimate is repeated only when a
                        // destination exists.
                        setCity(cityCode);
                    } else if (addressReady) {
                        requestFeeEstimate();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                pinView.stopJumping();
            }
        });
    }

    private void subscribeNearbyCars() {
        // Drops queued socket messages and sends a heartbeat. The flag makes the next nearby-car
        // broadcast remove the old driver markers before drawing new ones.
        SocketService socketClient = PaxApp.instance.getSocketClient();
        socketClient.sendQueue.clear();
        socketClient.sendMessage(new HeartbeatProtocol());
        pendingNearbyRefresh = true;
    }

    private void initLocation() {
        // Needs the host activity; without it locationClient stays null. The client is configured
        // for a single high-accuracy fix with address and cache enabled and mock locations
        // disabled.
        locationListener = new MyLocationListener();
        if (null != mainActivity) {
            locationClient = new AMapLocationClient(mainActivity.getApplicationContext());
            locationClient.setLocationListener(locationListener);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setOnceLocation(true);
            option.setOnceLocationLatest(true);
            option.setNeedAddress(true);
            option.setMockEnable(false);
            option.setLocationCacheEnable(true);
            locationClient.setLocationOption(option);
            // Without a cached position it starts locating. Otherwise the cached position is
            // geocoded at once, and no fix is requested.
            if (null == currentLocation) {
                locationClient.startLocation();
            } else {
                reverseGeocode(currentLocation);
            }
        }
    }

    private void reverseGeocode(LatLng latLng) {
        // Offline only shows a toast, so the pickup text may stay on the placeholder until the
        // next lookup.
        if (!checkNetwork()) {
            MyHelper.showToastCenter(PaxApp.instance.getApplicationContext(), "您已断开网络连接");
        } else {
            // Asks for the address within 200 m of the point in AMap coordinates. The answer
            // arrives asynchronously in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
            if (null != geocodeSearch) {
                geocodeSearch.getFromLocationAsyn(query);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed first, then the broadcast receiver, the location client,
        // pending delayed camera moves, the map listeners and the dot icon are released, and
        // EventBus is unregistered last.
        mapView.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(nearbyCarReceiver);
        locationClient.stopLocation();
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.onDestroy();
        handler.removeCallbacksAndMessages(null);
        aMap.clear();
        aMap.setOnCameraChangeListener(null);
        mapView = null;
        geocodeSearch = null;
        locationListener = null;
        locationClient = null;
        currentDotIcon.recycle();
        EventBus.getDefault().unregister(this);
    }


    private void moveCameraTo(final LatLng latLng) {
        // While paused the animation is postponed by 4200 ms; the delayed runnable animates
        // without checking resumed again.
        if (resumed) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                }
            }, 4200L);
        }
    }

    private class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Error code 0 is a successful fix. mapView is null after onDestroy, so later
            // callbacks are ignored.
            if (null != location && location.getErrorCode() == 0 && mapView != null) {
                // Each fix zooms to 17 and is saved. The camera is moved to the fix only when
                // locateOnNextFix is set.
                aMap.animateCamera(CameraUpdateFactory.zoomTo(17));
                PaxApp.store.saveLocation(location);
                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                if (locateOnNextFix) {
                    moveCameraTo(loc);
                    locateOnNextFix = false;
                }
                // Exactly one location dot is kept: the old one is removed before the new one is
                // drawn.
                if (null != locationMarker) {
                    locationMarker.remove();
                    locationMarker = null;
                }
                locationMarker = addLocationMarker(loc, currentDotIcon);
            }
        }
    }

    private Marker addLocationMarker(LatLng loc, BitmapDescriptor icon) {
        // NaN or infinite coordinates produce no marker and return null, so callers must accept a
        // null marker.
        if (Double.isNaN(loc.latitude) || Double.isNaN(loc.longitude)
                || Double.isInfinite(loc.latitude) || Double.isInfinite(loc.longitude)) {
            Log.e("AddMarker", "LatLng is invalid");
            return null;
        }
        // A missing or recycled icon is replaced by a fresh descriptor from the same drawable.
        if (null == icon || null == icon.getBitmap() || icon.getBitmap().isRecycled()) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_dot_current5);
        }
        if (null == icon || icon.getBitmap().isRecycled())
            return null;
        MarkerOptions options = new MarkerOptions()
                .position(loc)
                .icon(icon)
                .anchor(0.5f, 0.5f);
        Marker marker = aMap.addMarker(options);
        // The z-index of about 2.147e9 plus setToTop keeps the dot above the driver and
        // boarding-point markers.
        marker.setZIndex(2.1474836E9f);
        marker.setToTop();
        return marker;
    }

    @Override
    public void onPayTypeSelected(String payType) {
        // The pay type changes the quote, so an estimate is requested at once.
        payTypeId = payType;
        requestFeeEstimate();
    }

    private void submitOrder() {
        // Stops when there is neither a request object nor an estimate id, or when validateOrder
        // rejects the order. validateOrder also fills makeOrderPre.
        if ((makeOrderPre == null && TextUtils.isEmpty(remark)) || !validateOrder())
            return;

        // With designated drivers, checkAssignDriver runs first with the passenger phone and the
        // selected group, and the order is sent from its callback.
        if (selectedDriver != null && selectedDriver.dailyDriverInfos != null && selectedDriver.dailyDriverInfos.size() != 0) {
            checkAssignDriver(selectedContact == null ? PaxApp.session.getPhone() : selectedContact.phone, selectedCarType.groupId, new ResultCallback() {
                @Override
                public void result(Object args) {
                    doMakeOrder();
                }
            });
        } else {
            doMakeOrder();
        }
    }

    private void doMakeOrder() {
        MyHelper.makeOrderNormalResponse(makeOrderPre, new JsonResponseParser() {
            @Override
            public void onResponse(int code, Object response, String msg) {
                handleResponse(code, (OrderResult) response, msg);
            }

            @Override
            protected Object parseResponse(String jsonString) throws JSONException {
                return parseJson(jsonString);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // A code of 0 is replaced by 999 before the error-message lookup, so the dialog
                // shows a message rather than the entry for 0.
                if (code == 0)
                    code = 999;
                errorDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, PassengerUtils.getErrorMessage(String.valueOf(code)), R.string.app_ok);
                errorDialog.show();
            }

            protected OrderResult parseJson(String jsonString) throws JSONException {
                return JsonUtil.fromJson(jsonString, OrderResult.class);
            }

            public void handleResponse(int code, OrderResult result, String msg) {
                // Every successful response goes to handleOrderResult, which branches on the
                // result code.
                handleOrderResult(code, result);
            }
        });
    }

    private boolean validateOrder() {
        // A missing destination shows a toast. A missing pickup fails silently, and so does a
        // missing destination on the second check.
        if (downAddressInfo == null) {
            MyHelper.showToastCenter(activity, "请选择下车地址");
            return false;
        } else if (this.upAddressInfo == null || downAddressInfo == null) {
            return false;
        } else if (TextUtils.isEmpty(extraInfo)) {
            MyHelper.showToastCenter(activity, getString(R.string.alert_no_carFee));
            return false;
        } else {
            makeOrderPre.bookingStartPointLa = String.valueOf(this.upAddressInfo.location.latitude);
            makeOrderPre.bookingStartPointLo = String.valueOf(this.upAddressInfo.location.longitude);
            // Start and end addresses are sent as the address followed by the name.
            makeOrderPre.bookingStartAddr = this.upAddressInfo.address + this.upAddressInfo.name;
            makeOrderPre.bookingEndPointLa = String.valueOf(downAddressInfo.location.latitude);
            makeOrderPre.bookingEndPointLo = String.valueOf(downAddressInfo.location.longitude);
            makeOrderPre.bookingEndAddr = downAddressInfo.address + downAddressInfo.name;
            // The device position fields are sent as empty strings when the app has no current
            // location.
            makeOrderPre.bookingCurrentPointLo = PaxApp.instance.currentLocation != null ? String.valueOf(PaxApp.instance.currentLocation.getLongitude()) : "";
            makeOrderPre.bookingCurrentPointLa = PaxApp.instance.currentLocation != null ? String.valueOf(PaxApp.instance.currentLocation.getLatitude()) : "";
            makeOrderPre.bookingCurrentAddr = PaxApp.instance.currentLocation != null ? PaxApp.instance.currentLocation.getAddress() : "";
            makeOrderPre.cityId = MyHelper.getCurCityId(cityId);
            MyHelper.getCurCityId(PaxApp.store.getCity());
            makeOrderPre.serviceTypeId = productType;
            makeOrderPre.payFlag = payTypeId;
            makeOrderPre.groupIds = selectedCarType.groupId;
            makeOrderPre.estimatedId = remark;
            makeOrderPre.estimatedAmount = extraInfo;
            makeOrderPre.bookingDriverId = orderFlag;
            makeOrderPre.bookingDrivers = MyHelper.getSelectDrivers(selectedDriver);
            // With assigned drivers, isOtherDrivers is "2"; otherwise "1".
            if (selectedDriver != null && selectedDriver.dailyDriverInfos.size() > 0) {
                driverType = "2";
            } else {
                driverType = "1";
            }
            makeOrderPre.isOtherDrivers = driverType;
            makeOrderPre.isForOther = isDailyOrder;
            makeOrderPre.receiveSMS = orderMode;
            makeOrderPre.isBussniss = isBusiness;
            // For the now type, bookingDate is the current epoch time in seconds, e.g.
            // 1,700,000,000,123 ms becomes 1700000000. The default time zone is set to GMT+8 for
            // the whole process first.
            if (TextUtils.equals("1", productType)) {
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
                makeOrderPre.bookingDate = Calendar.getInstance(Locale.CHINA).getTimeInMillis() / 1000 + "";
            } else {
                makeOrderPre.bookingDate = MyHelper.getBookingDate(orderTime);
            }
            // A contact named "我" takes the session user name; other contacts send their own name.
            // The rider phone is always the contact's phone.
            if (selectedContact != null) {
                if (TextUtils.equals("我", selectedContact.name)) {
                    makeOrderPre.riderName = PaxApp.session.getUserName();
                } else {
                    makeOrderPre.riderName = selectedContact.name;
                }
                makeOrderPre.riderPhone = selectedContact.phone;
            } else {
                makeOrderPre.riderPhone = PaxApp.session.getPhone();
                makeOrderPre.riderName = PaxApp.session.getUserName();
            }
            // Rejects an empty start address or one equal to the placeholder, after all other
            // fields have already been written.
            if (TextUtils.isEmpty(makeOrderPre.bookingStartAddr) || TextUtils.equals(getResources().getText(R.string.geting_start_location), makeOrderPre.bookingStartAddr)) {
                MyHelper.showToastCenter(activity, "请选择上车地址");
                return false;
            }
            return true;
        }
    }

    public void handleOrderResult(int code, final OrderResult result) {
        // Code 0 opens the pending-order screen. Other codes show a dialog or open another screen;
        // codes not listed fall back to message, then msg, then the message for returnCode.
        switch (code) {
            case 0:
                gotoPendingOrder(result);
                break;
            // These codes share the account-exception dialog, whose OK button dials the service
            // number. A SecurityException or other failure only shows a toast.
            case 117:
            case 187:
            case 188:
                errorDialog = DialogUtil.createCommonHintTitleDialog(activity,
                        R.string.alert_account_exception);
                errorDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        try {
                            errorDialog.dismiss();
                            startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                        } catch (Exception e) {
                            // 跳转拨号界面无权限
                            MyHelper.showToastCenter(activity,
                                    getString(R.string.alert_phone_permission_forbidden));
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.show();
                break;
            // The order continues after confirmation; the other button cancels it through
            // timeOutCancel with reason "13".
            case 135:
                errorDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_order_fee_out_of_limit);
                errorDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        gotoPendingOrder(result);
                        errorDialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.setOtherClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        timeOutCancel(result.orderId, result.orderNo, "13");
                        errorDialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.show();
                break;
            case 136: // 跳转到充值界面
                errorDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_go_recharge);
                errorDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        IntentUtil.redirect(activity, AccountActivity.class, false, null);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.show();
                break;
            case 140:
                errorDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_may_unable_pay_order);
                errorDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        errorDialog.dismiss();
                        gotoPendingOrder(result);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.setOtherClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        timeOutCancel(result.orderId, result.orderNo, "13");
                        errorDialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.show();
                break;
            // The dialog text includes result.authorizeQuota. OK continues to the pending screen,
            // and the other button only closes the dialog.
            case 146:
                errorDialog = DialogUtil.createCommonHintTitleDialog(activity, settingContent.getResources().getString(R.string.alert_order_fee_out_of_limit_money, result.authorizeQuota));
                errorDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        gotoPendingOrder(result);
                        errorDialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.setOtherClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        errorDialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.show();
                break;
            case 147:
                errorDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", settingContent.getResources().getString(R.string.alert_forother_account_lack), "确定");
                errorDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        errorDialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.show();
                break;
            // Fills the message for "160" with cancelCount and restrictedHours.
            case 160:
                errorDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                        String.format(PassengerUtils.getErrorMessage("160"),
                                result.cancelCount, result.restrictedHours), R.string.app_ok);
                errorDialog.show();
                break;
            // The other button sets doorManPayWay "1" and the OK button sets "2", and each then
            // posts the choice with postDoorManPayMethod.
            case 166:
                errorDialog = DialogUtil.createCommonTitleTwoLineTitleDialog(activity, "提示", activity.getResources()
                        .getString(R.string.door_man_pay_notify) + "\n" + activity.getResources().getString(R.string.door_man_pay_balance_account, result.doormanAmount + ""), activity.getResources().getString(R.string.door_man_pay_balance), activity.getResources().getString(R.string.door_man_pay_cash));
                errorDialog.setOtherClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        doorManPayWay = "1";
                        postDoorManPayMethod(result);
                        errorDialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                errorDialog.setOkClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        doorManPayWay = "2";
                        postDoorManPayMethod(result);
                        errorDialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.show();
                break;
            case 177:
                errorDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", result.message, "确定");
                errorDialog.setOkClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        errorDialog.dismiss();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.show();
                break;
            case 190:
                errorDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, activity.getResources().getString(R.string.alert_now_order_assign_driver), R.string.app_ok);
                errorDialog.show();
                break;
            // OK opens the payment screen for the order in result.
            case 219:
                errorDialog = DialogUtil.createCommonTitleDialog(activity, "提示", result.msg, "取消", "立即支付");
                errorDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        errorDialog.dismiss();
                        PostPayActivity.start(getActivity(), result.orderNo, result.orderId);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                errorDialog.show();
                break;
            case 212:
                OrderBookingActivity.start(activity, result.orderNo, result.orderId, false);
                break;
            default:
                if (!TextUtils.isEmpty(result.message)) {
                    errorDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, result.message, R.string.app_ok);
                    errorDialog.show();
                } else if (!TextUtils.isEmpty(result.msg)) {
                    errorDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, result.msg, R.string.app_ok);
                    errorDialog.show();
                } else {
                    errorDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, PassengerUtils.getErrorMessage(result.returnCode), R.string.app_ok);
                    errorDialog.show();
                }
                break;
        }
    }

    /**
     * Passes the car types, the estimates, the pickup location, the request object and the
     * truncated zoom, so the pending screen can show the order without another request.
     */
    private void gotoPendingOrder(OrderResult result) {
        int zoom = (int) mapZoom;
        PassengerUtils.trackOrderEvent(activity, productType, isBusiness);
        // Requires a start address and the car types with their estimates (the chosen one tagged).
        NormalOrderPendingActivity.start(activity, productType, result.orderNo, result.orderId, isBusiness, carTypes, estimatedInfos, upAddressInfo.location, makeOrderPre, zoom);
    }

    /**
     * Driver markers keyed by driver id. A Hashtable is used because the receiver, the bitmap
     * callbacks and the stop path all change it.
     */
    private Map<Integer, MoveMarker> driverMarkers = new Hashtable<>();
    /**
     * Ids in the latest broadcast; updateDriverMarkers rebuilds it on each call.
     */
    private List<Integer> nearbyDriverIds = new ArrayList<>();
    /**
     * Ids whose marker bitmap has been requested, so a second broadcast does not load the same
     * driver again. An id stays here after its marker exists until it leaves the list or the
     * markers are cleared.
     */
    private Vector<Integer> pendingDriverIds = new Vector<>();

    private BroadcastReceiver nearbyCarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast after a resubscription clears all driver markers, even if it
            // carries no usable data.
            if (pendingNearbyRefresh) {
                clearDriverMarkers();
                pendingNearbyRefresh = false;
            }
            String json = intent.getStringExtra("data");
            if (TextUtils.isEmpty(json))
                return;
            // Broadcasts without data, socket body or drivers are dropped, and the existing
            // markers stay on the map.
            SocketInfo socketInfo = JsonUtil.fromJsonSafe(json, SocketInfo.class);
            if (socketInfo == null || socketInfo.data == null || socketInfo.data.body == null) {
                return;
            }
            NearbyCarData data = null;
            try {
                data = NearbyCarData.parseJson(socketInfo.data.body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (data == null || null == data.driverList || data.driverList.size() == 0)
                return;
            List<NearbyCarData.DriverInfo> driverList = data.driverList;
            if (null != driverList && driverList.size() > 0) {
                updateDriverMarkers(driverList);
            } else {
                clearDriverMarkers();
            }
        }
    };

    private void registerNearbyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens on the local broadcast action used for nearby-car socket messages.
        intentFilter.addAction("com.valmetor.gbdriver.action.socket.nearby_car");
        LocalBroadcastManager.getInstance(activity).registerReceiver(nearbyCarReceiver, intentFilter);
    }

    private void clearDriverMarkers() {
        // Clears pending loads as well, so drivers seen again are loaded afresh.
        pendingDriverIds.clear();
        for (Iterator<Map.Entry<Integer, MoveMarker>> it = driverMarkers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, MoveMarker> entry = it.next();
            MoveMarker marker = entry.getValue();
            removeMoveMarker(marker);
            it.remove();
        }
        driverMarkers.clear();
    }

    private synchronized void updateDriverMarkers(List<NearbyCarData.DriverInfo> drivers) {
        // Removes markers of drivers missing from the list, then pending ids missing from it, then
        // adds new drivers and moves known ones. Markers whose map marker is null are kept.
        nearbyDriverIds.clear();
        for (NearbyCarData.DriverInfo driver : drivers) {
            nearbyDriverIds.add(driver.driverId);
        }
        // 移除所有当前不在附近司机列表中的司机图标
        for (Iterator<Map.Entry<Integer, MoveMarker>> it = driverMarkers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, MoveMarker> entry = it.next();
            Integer driverId = entry.getKey();
            MoveMarker marker = entry.getValue();
            if (marker.getMarker() == null || nearbyDriverIds.contains(driverId))
                continue;
            removeMoveMarker(marker);
            it.remove();
        }

        for (Iterator<Integer> it = pendingDriverIds.iterator(); it.hasNext(); ) {
            Integer pendingDriverId = it.next();
            if (!nearbyDriverIds.contains(pendingDriverId)) {
                it.remove();
            }
        }

        // A new driver is added only if no load is pending for it. A known driver's marker gets
        // the new target point unless its coordinates are invalid.
        for (NearbyCarData.DriverInfo driverInfo : drivers) {
            if (!driverMarkers.containsKey(driverInfo.driverId)) {
                if (!pendingDriverIds.contains(driverInfo.driverId)) {
                    pendingDriverIds.add(driverInfo.driverId);
                    addDriverMarker(driverInfo);
                }
            } else {
                MoveMarker driverMarker = driverMarkers.get(driverInfo.driverId);
                LatLng newLatLnt = new LatLng(driverInfo.gaode_lat, driverInfo.gaode_lon);
                if (Double.isNaN(newLatLnt.latitude) || Double.isNaN(newLatLnt.longitude)
                        || Double.isInfinite(newLatLnt.latitude) || Double.isInfinite(newLatLnt.longitude)) {
                    Log.e("AddMarker", "LatLng is invalid");
                    // An invalid position skips only this driver; the rest of the list is still
                    // updated.
                    continue;
                }
                moveDriverMarker(driverMarker, newLatLnt, false);
            }
        }
    }

    private void removeMoveMarker(MoveMarker marker) {
        if (marker != null) {
            marker.stopMove();
            marker.getMarker().remove();
        }
    }

    private void addDriverMarker(final NearbyCarData.DriverInfo info) {
        // Invalid coordinates skip the driver before any bitmap is loaded.
        final LatLng latLng = new LatLng(info.gaode_lat, info.gaode_lon);
        if (Double.isNaN(latLng.latitude) || Double.isNaN(latLng.longitude)
                || Double.isInfinite(latLng.latitude) || Double.isInfinite(latLng.longitude)) {
            Log.e("AddMarker", "LatLng is invalid");
            return;
        }
        ImageLoader.loadBitmap(activity.getApplicationContext(), info.imageUrl, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                Bitmap newBitmap = Utility.smallBitmap(bitmap);
                // The bitmap loads asynchronously, so the map is checked again when it arrives and
                // a marker that already exists is not replaced.
                if (!driverMarkers.containsKey(info.driverId)) {
                    MoveMarker moveMarker = new MoveMarker(aMap, BitmapDescriptorFactory.fromBitmap(newBitmap), info);
                    driverMarkers.put(info.driverId, moveMarker);
                }
            }
        });
    }

    public void moveDriverMarker(MoveMarker marker, LatLng newLatLng, boolean withAnim) {
        if (marker != null && marker.getPosition() != null) {
            LatLng oldLatLng = marker.getPosition();
            // Changes under 1e-5 degrees in both coordinates, about 1.1 m of latitude, are
            // ignored, so the marker's move is not restarted for jitter.
            if ((Math.abs(oldLatLng.latitude - newLatLng.latitude) < 1e-5) && (Math.abs(oldLatLng.longitude - newLatLng.longitude) < 1e-5)) {
                return;
            }
            marker.setTargetPoint(newLatLng);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the fragment sets netState to 0, removes all driver markers and posts a
        // SocketReturnType event.
        PaxApp.instance.netState = 0;
        clearDriverMarkers();
        EventBus.getDefault().post(new SocketReturnType());
    }

    @Override
    public void onResume() {
        // resumed is set before the map resumes, so moveCameraTo animates immediately from here
        // on.
        resumed = true;
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onPageHidden() {
        PaxApp.instance.netState = 0;
        super.onPageHidden();
    }

    @Override
    protected void onPageSelected() {
        PaxApp.instance.netState = 1;
        super.onPageSelected();
    }

    @Override
    public void onStart() {
        super.onStart();
        PaxApp.instance.netState = 1;
    }

    public void addMapChangeListener(MapChangeListener listener) {
        // Creates the list on first use; null listeners are ignored and duplicates are not
        // checked.
        if (mapChangeListeners == null) {
            mapChangeListeners = new ArrayList<MapChangeListener>();
        }
        if (null != listener) {
            mapChangeListeners.add(listener);
        }
    }

    /**
     * 计算所有点的中心点
     */
    public LatLng centerOf(List<RecommendMarker> latLngList) {
        // Averages the latitudes and longitudes: (30,120) and (32,122) give (31,121). An empty
        // list would divide by zero and give NaN; it is called after markers were created.
        double centerLatitude = 0.0d;
        double centerLongitude = 0.0d;
        for (RecommendMarker recommendMarker : latLngList) {
            LatLng latLng = recommendMarker.getLatLng();
            centerLatitude += latLng.latitude;
            centerLongitude += latLng.longitude;
        }
        return new LatLng(centerLatitude / latLngList.size(),
                centerLongitude / latLngList.size());

    }

    private void updateCircleTextLayout() {
        // Refreshes each label rectangle before choosing sides. For two markers the western one
        // gets showRight(false) and the eastern one showRight(true); for more, only markers west
        // of the center are set to false.
        for (RecommendMarker marker : recommendMarkers) {
            marker.getCircleText().updateRectangle();
        }
        List<RecommendMarker> markerList = recommendMarkers;
        LatLng center = centerOf(markerList);
        if (markerList.size() == 2) {
            if (markerList.get(0).getLatLng().longitude < markerList.get(1).getLatLng().longitude) {
                markerList.get(0).getCircleText().setShowRight(false);
                markerList.get(1).getCircleText().setShowRight(true);
            } else {
                markerList.get(0).getCircleText().setShowRight(true);
                markerList.get(1).getCircleText().setShowRight(false);
            }
        } else if (markerList.size() > 2) {
            for (RecommendMarker marker : markerList) {
                if (marker.getLatLng().longitude < center.longitude) {
                    marker.getCircleText().setShowRight(false);
                }
            }
        }
        for (RecommendMarker marker : recommendMarkers) {
            Log.e("ggb", "===> " + marker.getLatLng().toString());
        }
        // When the first three markers share a longitude within 1e-5, they are sorted south to
        // north and their label sides alternate right, left, right. This also reorders
        // recommendMarkers itself.
        if (markerList.size() > 2 && Math.abs(markerList.get(0).getLatLng().longitude - markerList.get(1).getLatLng().longitude) < 1e-5
                && Math.abs(markerList.get(1).getLatLng().longitude - markerList.get(2).getLatLng().longitude) < 1e-5) {
            Collections.sort(markerList, new LatitudeComparator());
            markerList.get(0).getCircleText().setShowRight(true);
            markerList.get(1).getCircleText().setShowRight(false);
            markerList.get(2).getCircleText().setShowRight(true);
        }

    }

    private synchronized void resolveMarkerOverlaps() {
        // Sorts by distance, shows every marker, then hides each later marker whose label
        // rectangle meets that of an earlier visible one, so nearer markers win. A hidden marker
        // does not hide others.
        List<RecommendMarker> markerList = recommendMarkers;
        Collections.sort(markerList, new DistanceComparator());
        for (RecommendMarker marker : markerList) {
            marker.getCircleText().updateRectangle();
            marker.setVisable(true);
        }

        for (int i = 0; i < markerList.size() - 1; i++) {
            RecommendMarker marker1 = markerList.get(i);
            if (!marker1.isVisible()) continue;
            Rectangle rect1 = marker1.getCircleText().getRectangle();
            for (int j = i + 1; j < markerList.size(); j++) {
                RecommendMarker marker2 = markerList.get(j);
                Rectangle rect2 = marker2.getCircleText().getRectangle();
                Log.e("ggb", i + "===> name " + marker1.getAddress() + " is (left, right, top, bottom) is (" + rect1.left + "," + rect1.right + ", " + rect1.top + ", " + rect1.bottom + ")");
                Log.e("ggb", j + "===> name " + marker2.getAddress() + " is (left, right, top, bottom) is (" + rect2.left + "," + rect2.right + ", " + rect2.top + ", " + rect2.bottom + ")");
                Log.e("ggb", "------------------------------------" + AMapUtil.isRectIntersect(rect1, rect2));
                if (AMapUtil.isRectIntersect(rect1, rect2)) {
                    marker2.setVisable(false);
                }
            }
        }
        // A marker snapped to the center is forced visible, and any visible label overlapping it
        // is hidden, even if that label is nearer.
        if (centerMarkerSelected && null != selectedMarker && null != selectedMarker.getCircleText()) {
            Rectangle rect1 = selectedMarker.getCircleText().getRectangle();
            selectedMarker.setVisable(true);
            for (RecommendMarker marker2 : markerList) {
                if (marker2 == selectedMarker || !marker2.isVisible()) continue;
                Rectangle rect2 = marker2.getCircleText().getRectangle();
                if (AMapUtil.isRectIntersect(rect1, rect2)) {
                    marker2.setVisable(false);
                }
            }
        }

    }

    private ArrayList<RecommendAddrResponse.SpotsBean> dedupeSpots(List<RecommendAddrResponse.SpotsBean> spots) {
        // Spots are compared by name only, so the set rejects later spots with an existing name.
        // Given spots sorted by distance, the nearest of each name survives, and the result comes
        // back in name order.
        TreeSet<RecommendAddrResponse.SpotsBean> beanTreeSet = new TreeSet<>(new Comparator<RecommendAddrResponse.SpotsBean>() {
            @Override
            public int compare(RecommendAddrResponse.SpotsBean bean, RecommendAddrResponse.SpotsBean t1) {
                return bean.name.compareTo(t1.name);
            }
        });
        beanTreeSet.addAll(spots);
        return new ArrayList<RecommendAddrResponse.SpotsBean>(beanTreeSet);

    }

}
