/*
 * Runs the screen for booking an airport drop-off ride for someone else: service type "5", sent
 * with isForOther set, from a start address to an airport terminal, with an optional flight, car
 * type, designated drivers, passenger and payment choice. initViews either copies a flight already
 * held in ServForAirPortFragment's static fields or starts from the current time, the city's first
 * airport and a reverse-geocoded GPS start point. Pickers opened from onClick report back through
 * EventBus handlers, which ignore events for other service types, update fields inherited from
 * HomeChildFragment and call refreshFeeEstimate. Fee responses fill estimatedInfos, from which
 * updateFeeDisplay derives extraInfo and remark; submitOrder requires extraInfo, copies all state
 * into makeOrderPre and branches on the server's returnCode.
 */
package com.dalrelin.paxapp.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.DateFormats;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.valmetor.gbpassenger.widget.datepicker.DatePickerDialog;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.AirLinePickerActivity;
import com.dalrelin.paxapp.activity.CityPickerActivity;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.activity.FeeDetailNormalActivity;
import com.dalrelin.paxapp.activity.LocationPickerActivity;
import com.dalrelin.paxapp.activity.NormalOrderPendingActivity;
import com.dalrelin.paxapp.activity.OrderBookingActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.adapter.AirportListAdapter;
import com.dalrelin.paxapp.adapter.NormalCarTypeAdapter2;
import com.dalrelin.paxapp.bean.AirPortResponse;
import com.dalrelin.paxapp.bean.CarTypeResponse;
import com.dalrelin.paxapp.bean.CityBean;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.FeeEstimateResponse;
import com.dalrelin.paxapp.bean.OrderResult;
import com.dalrelin.paxapp.bean.PoiInfoBean;
import com.dalrelin.paxapp.bean.data.ChooseOtherDriver;
import com.dalrelin.paxapp.bean.data.NormalSelectTime;
import com.dalrelin.paxapp.bean.data.Relogion;
import com.dalrelin.paxapp.bean.data.SelectAirLine;
import com.dalrelin.paxapp.bean.data.SelectAirPort;
import com.dalrelin.paxapp.bean.data.SelectCityAirPort;
import com.dalrelin.paxapp.bean.data.SelectContact;
import com.dalrelin.paxapp.bean.data.SelectDriver;
import com.dalrelin.paxapp.bean.data.SelectPoiInfo;
import com.dalrelin.paxapp.bean.data.ShowAdCloseDialog;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.IntentUtil;
import com.dalrelin.paxapp.helper.LocationHelper;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.helper.TDHelper;
import com.dalrelin.paxapp.view.ExtraOrderSettingLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import static com.dalrelin.paxapp.helper.ConvertUtils.convert2Double;
import static com.dalrelin.paxapp.helper.MyHelper.getBookingDate;
import static com.dalrelin.paxapp.helper.MyHelper.getCurCityId;

/**
 * 送机（代人叫车）下单页。
 */
public class AirPortServForOtherSendFragment1 extends HomeChildFragment implements OnClickListener, HomeChildFragment.PayTypeListener {

    public RelativeLayout airlineLayout;
    /**
     * endAddressSendText shows the destination terminal name and is also the clickable destination
     * field; submitOrder reads its text back as the booking end address, so whatever it displays
     * is what gets sent.
     */
    public TextView airlineText, takeOffTimeText, endAddressSendText;
    /**
     * The clear button calls clearAirline only while a flight number is shown in airlineText.
     */
    private LinearLayout clearAirlineLayout;
    private RelativeLayout endAddressLayout, airportSendEndLayout;
    /**
     * airportDialog is rebuilt on every showAirportDialog call. alertDialog holds whichever result
     * dialog submitOrder built last, and its click listeners read this field when pressed.
     * carTypeDialog3 is rebuilt after each successful loadCarTypes, and its adapter is notified
     * when fee estimates arrive.
     */
    private DialogUtil.PassengerDialog airportDialog, alertDialog, carTypeDialog3;
    /**
     * Assigned only in onAttach; the fee-estimate response handler tests it before touching the
     * UI.
     */
    private Activity activity3;
    /**
     * Last flight delivered by a SelectAirLine event; its fields are copied into airlineNo,
     * planDate, arrDate, depCode, arrCode and airlineStatus.
     */
    private AirPortResponse.FlightMapListEntity selectedFlight = null;
    /**
     * initServiceType sets this to 2, but the airport dialogs on this screen are built with an
     * explicit argument of 0, which selects the cityCode branch and the destination-airport
     * handling.
     */
    private int airServiceType = 1;
    /**
     * Destination airport. showAirportDialog compares its airportName against each listed airport,
     * so it must be non-null before that dialog is built.
     */
    private CityBean.CityEntity.AirportsEntity selectedAirport;
    /**
     * City picked through the airport dialog's city picker. It stays pending and is committed to
     * cityId or cityCode only when the user then taps an airport in the list.
     */
    private String selectedCity;
    /**
     * Backs the airport dialog's adapter and is cleared and refilled in place, so the same adapter
     * sees new airports after a city change.
     */
    private ArrayList<CityBean.CityEntity.AirportsEntity> airports = new ArrayList<CityBean.CityEntity.AirportsEntity>();
    /**
     * Receives the same airport copies; an airport tap rebuilds it from airports with every
     * isSelect mark cleared.
     */
    private ArrayList<CityBean.CityEntity.AirportsEntity> allAirports = new ArrayList<CityBean.CityEntity.AirportsEntity>();
    private AirportListAdapter airportAdapter;
    /**
     * "-1" in airlineNo and arrDate, with an empty planDate, means no flight is chosen.
     * clearAirline restores exactly these values, and submitOrder sends them as airlineNum,
     * airlineDate and planDate.
     */
    private String airlineNo = "-1";
    /**
     * When non-empty, parsed with yyyy-MM-dd HH:mm:ss and handed to the time picker as end_date,
     * the latest selectable time.
     */
    private String planDate = "";
    private String arrDate = "-1";
    /**
     * Default to the logged-in user's name and userName in initListener and change with each
     * passenger selection; riderPhone is also a fee-estimate parameter.
     */
    private String riderName, riderPhone;
    private GeocodeSearch geocodeSearch;
    private LocationHelper locationHelper;
    /**
     * Gates reverse geocoding of location fixes. Only stopLocation writes it, and only ever to
     * true.
     */
    private boolean locationStopped;
    /**
     * depCode, arrCode and airlineStatus come from the chosen flight and are sent unchanged with
     * the order; empty when no flight is set.
     */
    private String depCode = "";
    private String arrCode = "";
    private String airlineStatus = "";
    private String selectedDriverName;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_serv_airport_forother, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity3 = activity;
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        super.initVariables(savedInstanceState);
    }

    /**
     * Binds the views, fixes the screen to the drop-off service, then fills it either from a
     * pending flight or from fresh defaults.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        endAddressLayout = (RelativeLayout) findView(R.id.layout_make_order_end_address);
        airportSendEndLayout = (RelativeLayout) findView(R.id.layout_airport_order_send_end_address);
        mOrderSettingLayout = (ExtraOrderSettingLayout) findView(R.id.extra_order_setting);
        airlineLayout = (RelativeLayout) findView(R.id.layout_make_order_airline);
        airlineText = (TextView) findView(R.id.txt_make_order_airline);
        takeOffTimeText = (TextView) findView(R.id.txt_make_order_take_off_time);
        endAddressSendText = (TextView) findView(R.id.txt_make_order_end_address_send);
        clearAirlineLayout = (LinearLayout) findView(R.id.ll_clear_airline);//清除行程信息按钮
        // false means the passenger is the user; onChoosePassengerEvent sets it to true when
        // another passenger is picked.
        isDailyOrder = false;
        // initServiceType(2) sets productType to "5", which every EventBus handler here compares
        // against, and blanks both addresses and all trip texts. It must run before the branches
        // below, which then fill those fields.
        airServiceType = 2;
        initServiceType(airServiceType);
        // "1" means ServForAirPortFragment still holds flight data in its static fields to
        // continue from.
        if (ServForAirPortFragment.connectingFlightFlag.equals("1")) {
            initFlightInfo();
        } else {
            // Without a flight, the order time defaults to now in the China locale. The non-empty
            // time text is what refreshFeeEstimate checks before it requests a fee.
            orderTime = Calendar.getInstance(Locale.CHINA);
            String datetime = DateFormats.formatDateTime(orderTime.getTimeInMillis());
            txtOrderTime.setText(String.format(getString(R.string.text_make_order_time), datetime));
            // initCity runs first because loadAirportByCity and the airport dialog read cityId and
            // cityCode.
            initCity();
            // Makes the first airport listed for cityId the default destination, or shows the
            // no-airport text if the city has none.
            loadAirportByCity(cityId);
            // Builds the airport picker in the destination (0) mode, which looks the city up by
            // cityCode.
            initAirportLocation(0);
            // 定位到用户当前位置
            startLocation();
            // 地址反解析
            setupGeocodeSearch();
            // Seeds selectedCity with cityId, so tapping an airport without first changing the
            // city commits the same city.
            selectedCity = cityId;
            loadCarTypes();
        }
    }

    /**
     * 以已有的航班信息初始化行程
     */
    public void initFlightInfo() {
        // The flag is copied into the inherited field so that submitOrder sends it; only a "0"
        // returnCode resets it.
        connectingFlightFlag = ServForAirPortFragment.connectingFlightFlag;
        // The order time is cleared, so refreshFeeEstimate clears the fee display until the user
        // picks a new time.
        orderTime = null;
        txtOrderTime.setText("");
        //设置行程信息
        airlineNo = ServForAirPortFragment.airlineNo;
        depCode = ServForAirPortFragment.depCode;
        arrCode = ServForAirPortFragment.arrCode;
        airlineStatus = ServForAirPortFragment.airlineStatus;
        airlineText.setText(ServForAirPortFragment.airlineNo);
        //设置行程时间
        String s1 = ServForAirPortFragment.airportLocation.split(",")[0];
        String s2 = ServForAirPortFragment.airportLocation.split(",")[1];
        planDate = ServForAirPortFragment.planDate;
        takeOffTimeText.setText(String.format(getString(R.string.text_airline_take_off_time), ServForAirPortFragment.planDate));
        //设置行程地址
        endAddressSendText.setText(ServForAirPortFragment.airportName);
        //重新配置目的地机场信息
        selectedAirport = new CityBean.CityEntity.AirportsEntity();
        selectedAirport.airportName = ServForAirPortFragment.airportName;
        // Built with an empty first argument where loadAirportByCity passes the airport id, and
        // with the airport name as both name and address.
        downAddressInfo = new PoiInfoBean("", new LatLng(convert2Double(s2), convert2Double(s1)), ServForAirPortFragment.airportName, ServForAirPortFragment.airportName);
        //取消自动获取地址
        upAddressInfo = null;
        btnUpAddress.setText("");
        // stopLocation sets locationStopped, and nothing here clears it, so the startLocation call
        // below still saves fixes to the store but no longer reverse-geocodes them into a start
        // address.
        stopLocation();
        // Both the start city and the destination city switch to the flight's cityName.
        cityId = ServForAirPortFragment.cityName;
        cityCode = ServForAirPortFragment.cityName;
        selectedCity = cityId;
        initAirportLocation(0);
        // 定位到用户当前位置
        startLocation();
        // 地址反解析
        setupGeocodeSearch();
        loadCarTypes();
    }

    /**
     * Reacts only to ChooseOtherDriver events for service "5". Accepting sets isOtherDrivers to
     * "1", empties bookingDrivers and resubmits with tagDriver true, so submitOrder keeps those
     * two values instead of recomputing them from selectedDriver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReMakeOrder(ChooseOtherDriver event) {
        if (event != null && TextUtils.equals("5", event.serviceTypeId)) {
            final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonTitleDialog(activity,
                    activity.getResources().getString(R.string.app_tip),
                    activity.getResources().getString(R.string.no_appointed_driver_response),
                    "取消", "接受");
            dialog.getOkButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeOrderPre.isOtherDrivers = "1";
                    makeOrderPre.bookingDrivers = "";
                    submitOrder(true);
                    dialog.dismiss();
                }
            });
            // The cancel button only closes the dialog; the order stays unsubmitted.
            dialog.getOtherButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * After a re-login event, reloads car types for the new session and resets time, driver, fee,
     * passenger and payment state to a self-paid ride for the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogion(Relogion event) {
        loadCarTypes();
        orderTime = null;
        txtOrderTime.setText("");
        selectedDriver = null;
        isDriverFlag = false;
        carTypeId = "";
        orderSource = "";
        // With estimatedInfos and extraInfo emptied, the make-order button refuses to submit until
        // a new estimate has been applied.
        estimatedInfos.clear();
        remark = "";
        extraInfo = "";
        isDailyOrder = false;
        selectedContact = null;
        // initPayType runs before payTypeId is forced to "0", and the payment label then depends
        // only on getBizAuth.
        initPayType(true, 0);
        payTypeId = "0";
        isBusiness = PaxApp.session.getBizAuth();
        if (mOrderSettingLayout != null) {
            mOrderSettingLayout.setmPayType(isBusiness ? "机构支付" : "个人支付");
            mOrderSettingLayout.setEstFeeVisibility(View.GONE);
            mOrderSettingLayout.setPassenger("本人乘车");
            mOrderSettingLayout.setDriver("");
        }
    }

    /**
     * Requests the hint message, listens for the location_login local broadcast, sets the initial
     * payment label from the business-auth flag and sets the fee advert text.
     */
    @Override
    protected void loadData() {
        requestHintMsg();
        // 监听登录消息的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalrelin.paxapp.location_login");
        LocalBroadcastManager.getInstance(activity).registerReceiver(locationLoginReceiver, intentFilter);
        initPayType(true, 0);
        isBusiness = PaxApp.session.getBizAuth();
        if (mOrderSettingLayout != null) {
            mOrderSettingLayout.setmPayType(isBusiness ? "机构支付" : "个人支付");
        }
        // The advert shows only when the discount message is non-empty and the discount switch is
        // on; otherwise it is emptied.
        if (TextUtils.isEmpty(PaxApp.session.getDiscountMessage()) || !PaxApp.session.getDiscountSwitch()) {
            mOrderSettingLayout.setestFeeAd("");
        } else {
            mOrderSettingLayout.setestFeeAd(PaxApp.session.getDiscountMessage());
        }
    }

    /**
     * Each call creates a new LocationHelper. Every non-null fix is saved to PaxApp.store and,
     * while locationStopped is false, sent as a reverse-geocode query with a 200-metre radius in
     * AMap coordinates. The answer arrives at the listener installed by setupGeocodeSearch, which
     * creates geocodeSearch.
     */
    private void startLocation() {
        locationHelper = new LocationHelper(activity, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null) {
                    PaxApp.store.saveLocation(location);
                    LatLng latLng = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    LatLonPoint ll = new LatLonPoint(latLng.latitude, latLng.longitude);
                    RegeocodeQuery query = new RegeocodeQuery(ll, 200,
                            GeocodeSearch.AMAP);
                    if (!locationStopped) {
                        geocodeSearch.getFromLocationAsyn(query);
                    }
                }
            }
        });
        locationHelper.startLocation();
    }

    /**
     * Installs the reverse-geocode listener that can turn the first POI near a location fix into
     * the start address. Forward geocode results are ignored.
     */
    private void setupGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(activity);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 1000 is accepted; any other code leaves the start address
                // untouched.
                if (result != null && rCode == 1000) {
                    RegeocodeQuery query = result.getRegeocodeQuery();
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    if (query != null && address != null) {
                        String cityName = address.getCity();
                        List<PoiItem> beans = address.getPois();
                        if (beans != null && beans.size() > 0) {
                            PoiItem item = beans.get(0);
                            PoiInfoBean bean = new PoiInfoBean();
                            bean.name = item.getTitle();
                            bean.uid = item.getPoiId();
                            bean.address = item.getSnippet();
                            // A city name ending in 市 loses that last character, so a
                            // three-character name ending in 市 becomes two characters. Any other
                            // name leaves bean.city unset, and the city check below then fails.
                            if (!TextUtils.isEmpty(cityName) && cityName.substring(cityName.length() - 1, cityName.length()).equals("市")) {
                                bean.city = cityName.substring(0, cityName.length() - 1);
                            }
                            // The POI's entrance point is preferred as the pick-up location; its
                            // own point is used only when it has no entrance.
                            if (item.getEnter() != null) {
                                bean.location = new LatLng(item.getEnter().getLatitude(),
                                        item.getEnter().getLongitude());
                            } else {
                                bean.location = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
                            }
                            // The fix becomes the start point only when getCurCityId finds an id
                            // for the geocoded city and that city equals cityId, so a position
                            // outside the selected city never replaces the start address. A match
                            // also triggers a fee estimate.
                            if (!"".equals(getCurCityId(bean.city)) && TextUtils.equals(cityId, bean.city)) {
                                upAddressInfo = bean;
                                btnUpAddress.setText(bean.name);
                                refreshFeeEstimate();
                            }
                        }
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
    }

    /**
     * Also works before startLocation has run, because the helper is null-checked. Since the flag
     * is never reset in this class, fixes after the first call are still saved but never again
     * fill the start address.
     */
    private void stopLocation() {
        locationStopped = true;
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

    /**
     * Registers for EventBus events (undone in onDestroy), wires the click targets and routes the
     * order-setting rows' callbacks to this fragment. payTypeListener is this fragment, so
     * onPayTypeSelected runs when the user picks a payment type.
     */
    @Override
    protected void initListener() {
        super.initListener();
        EventBus.getDefault().register(this);
        airlineLayout.setOnClickListener(this);
        btnOrderTime.setOnClickListener(this);
        btnUpAddress.setOnClickListener(this);
        btnDownAddress.setOnClickListener(this);
        endAddressSendText.setOnClickListener(this);
        btnMakeOrder.setOnClickListener(this);
        clearAirlineLayout.setOnClickListener(this);
        if (PaxApp.instance.user != null) {
            riderName = PaxApp.instance.user.name;
            riderPhone = PaxApp.instance.user.userName;
        }
        // The passenger row receives productType rather than a listener.
        mOrderSettingLayout.setPassengerListentr(this.productType);
        mOrderSettingLayout.setDriverListentr(this);
        mOrderSettingLayout.setCarTypeListentr(this);
        mOrderSettingLayout.setEstFeeOnclickListentr(this);
        mOrderSettingLayout.setPayTypeListentr(this);
        payTypeListener = this;
    }

    /**
     * Stops location updates and EventBus delivery when the fragment is destroyed, so no handler
     * runs against a dead view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocation();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing without a logged-in user and a city. On success it requests a fresh estimate,
     * picks the default car-type group, resets driver choices and rebuilds the car-type dialog; on
     * failure it offers a retry dialog.
     */
    public void loadCarTypes() {
        if (PaxApp.instance.user == null || TextUtils.isEmpty(cityId)) {
            return;
        }
        showLoading();
        checkCarType(false, getCurCityId(cityId), new HomeChildFragment.DataCallback<CarTypeResponse>() {
            @Override
            public void onResult(CarTypeResponse result) {
                hideLoading();
                // The estimate is requested before carTypes is replaced, and its response handler
                // reads carTypes when it runs, not at call time. A result with an empty group list
                // changes nothing.
                if (result != null && result.charteredgroup.size() > 0) {
                    // 更新费用预估数据
                    refreshFeeEstimate();
                    // 车型数据
                    carTypes = result.charteredgroup;
                    // The default is the first group whose defaultSelection is "1", else index 0;
                    // with three groups where only the third is "1", index 2 is chosen.
                    int defaultIndex = 0;
                    int count = carTypes.size();
                    for (int i = 0; i < count; i++) {
                        if ("1".equals(carTypes.get(i).defaultSelection)) {
                            defaultIndex = i;
                            break;
                        }
                    }
                    selectedCarType = result.charteredgroup.get(defaultIndex);
                    // tagSelect marks the default group as selected in the dialog list.
                    selectedCarType.tagSelect = true;
                    mOrderSettingLayout.setCarType(selectedCarType.groupName, selectedCarType.selectedImgUrl);
                    // Any designated drivers are dropped, because the driver picker and
                    // checkAssignDriver both take the selected group's groupId.
                    resetCarSelection();
                    carTypeDialog3 = initChooseCarTypeDialog2(result.charteredgroup, new NormalCarTypeAdapter2.OnCarItemClickListener() {
                        @Override
                        public void onItemClick(int position, CarType carType) {
                            carTypeDialog3.dismiss();
                            // Compared by reference, so tapping the current group again does
                            // nothing. A switch reuses the cached estimates via updateFeeDisplay
                            // instead of sending a new request.
                            if (selectedCarType != carType) { // 切换了车型
                                selectedCarType = carType;
                                TDHelper.onEvent(activity, selectedCarType.groupName, TDHelper.getServerType(productType));
                                mOrderSettingLayout.setCarType(carType.groupName, carType.selectedImgUrl);
                                resetCarSelection();
                                if (estimatedInfos != null && estimatedInfos.size() > 0) {
                                    updateFeeDisplay();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed2(String message) {
                try {
                    hideLoading();
                    final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", "车型信息加载失败，点击重新加载", "确定");
                    dialog.getOkButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCarTypes();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches the button to its active background only when a time text, a start point and a
     * destination are all present. It never restores the grey background; onAirLineSelect does
     * that.
     */
    private void updateOrderButton() {
        try {
            if (!TextUtils.isEmpty(txtOrderTime.getText().toString().trim()) && upAddressInfo != null && downAddressInfo != null) {
                btnMakeOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_address_pressed_round));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the driver choice and its label after every car-type change, because driver choices
     * are made per car-type group.
     */
    private void resetCarSelection() {
        selectedDriver = null;
        selectedDriverName = "";
        isDriverFlag = false;
        mOrderSettingLayout.setDriver("");
    }

    /**
     * With no order time shown, it clears the fee display and sends no request. With a time but a
     * missing start or destination, it returns and leaves the previous display as it is.
     */
    public void refreshFeeEstimate() {
        if (TextUtils.isEmpty(txtOrderTime.getText().toString().trim())) {
            clearFeeDisplay();
        } else {
            // productType "5" is parsed to 5 and turned back into "5" by the string concatenation
            // in the call below.
            int serveType = Integer.parseInt(this.productType);
            Calendar calendar = orderTime;
            if (upAddressInfo == null || downAddressInfo == null) return;
            String startLatitude = String.valueOf(upAddressInfo.location.latitude);
            String startLongitude = String.valueOf(upAddressInfo.location.longitude);
            String endLatitude = String.valueOf(downAddressInfo.location.latitude);
            String endLongitude = String.valueOf(downAddressInfo.location.longitude);
            //费用预估
            MyHelper.getMyFeeEstimate(serveType + "", getBookingDate(calendar), startLongitude, startLatitude, endLongitude, endLatitude, cityId, payTypeId, riderPhone, new  JsonResponseParser() {
                @Override
                public void onResponse(int code, Object o, String description) {
                    FeeEstimateResponse response = (FeeEstimateResponse) o;
                    // An empty or absent estimate list leaves the earlier fees in place.
                    if (response == null || response.estimated == null || response.estimated.size() == 0) {
                        return;
                    }
                    if (activity3 == null && isDetached()) return;
                    updateOrderButton();
                    // The response's costTime is kept in carTypeId and its mileage in orderSource.
                    // The fee-detail screen receives both, and its click handler returns early
                    // while either is empty.
                    carTypeId = response.costTime;
                    orderSource = response.mileage;
                    estimatedInfos = response.estimated;
                    // Copies each estimate's amount onto the car type with the same groupId. With
                    // estimates of "50" for group A and "80" for group B, those two groups show 50
                    // and 80, and groups without an estimate keep their older fee. A null carTypes
                    // returns before the display update.
                    for (int i = 0; i < estimatedInfos.size(); i++) {
                        if (carTypes == null) {
                            return;
                        }
                        for (int j = 0; j < carTypes.size(); j++) {
                            CarType carType = carTypes.get(j);
                            EstimatedInfo feeInfo = estimatedInfos.get(i);
                            if (feeInfo.groupId.equals(carType.groupId)) {
                                carType.fee = feeInfo.amount;
                            }
                        }
                    }
                    // The fee display, and with it extraInfo and remark, is updated only once a
                    // car-type dialog with an adapter exists, that is, after loadCarTypes has
                    // succeeded at least once.
                    if (carTypeDialog3 != null && carTypeDialog3.getRecyclerView() != null
                            && carTypeDialog3.getRecyclerView().getAdapter() != null) {
                        carTypeDialog3.getRecyclerView().getAdapter().notifyDataSetChanged();
                        updateFeeDisplay();
                    }
                }

                @Override
                protected FeeEstimateResponse parseResponse(String json) throws JSONException {
                    return FeeEstimateResponse.parseJson(json);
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

                // The retry dialog's OK button reruns the whole estimate with the current state.
                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", "预估费用失败，点击确定重试", "确定");
                    dialog.getOkButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            refreshFeeEstimate();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * A city missing from cityByName leaves the destination as it is. A known city with no
     * airports clears selectedAirport and downAddressInfo and shows the no-airport text.
     */
    private void loadAirportByCity(String cityName) {
        if (PaxApp.instance.cityByName.get(cityName) != null) {
            if (PaxApp.instance.cityByName.get(cityName).airports != null && PaxApp.instance.cityByName.get(cityName).airports.size() != 0) {
                selectedAirport = PaxApp.instance.cityByName.get(cityName).airports.get(0);
                endAddressSendText.setText(selectedAirport.airportName);
                downAddressInfo = new PoiInfoBean(selectedAirport.airportId
                        , new LatLng(convert2Double(selectedAirport.latitude), convert2Double(selectedAirport.longitude))
                        , selectedAirport.airportName, selectedAirport.airportName);
            } else {
                selectedAirport = null;
                downAddressInfo = null;
                endAddressSendText.setText(getString(R.string.alert_no_airport));
            }
        }
    }

    /**
     * Only type 0 has an effect: the terminal text and the destination point are rebuilt from
     * selectedAirport, which must be non-null. Type 1 changes nothing here.
     */
    private void applyAirport(int airServiceType) {
        if (airServiceType == 0) {
            endAddressSendText.setText(selectedAirport.airportName);
            downAddressInfo = new PoiInfoBean(selectedAirport.airportId
                    , new LatLng(convert2Double(selectedAirport.latitude), convert2Double(selectedAirport.longitude))
                    , selectedAirport.airportName, selectedAirport.airportName);
        }
    }

    /**
     * 清除航班信息
     */
    private void clearAirline() {
        // Resets the flight fields to the no-flight values; the terminal, the order time and both
        // cities stay as they are.
        airlineNo = "-1";
        planDate = "";
        arrDate = "-1";
        depCode = "";
        arrCode = "";
        airlineStatus = "";
        airlineText.setText("");
        takeOffTimeText.setText("");
    }

    /**
     * Handles every click target on the screen; each click gets a fresh Bundle for the screen it
     * opens.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_make_order:
                // After the inherited isCanOrder check, a missing car type triggers a reload, and
                // an empty extraInfo (no estimate applied to the current group) triggers a new
                // estimate instead of an order.
                if (!isCanOrder()) {
                    return;
                } else if (selectedCarType == null) {
                    MyHelper.showToastCenter(activity, getString(R.string.alert_no_carType));
                    loadCarTypes();
                    return;
                } else if (extraInfo.equals("")) {
                    MyHelper.showToastCenter(activity, getString(R.string.alert_no_carFee));
                    refreshFeeEstimate();
                    return;
                }
                // grpIds carries the selected group into makeOrderPre.groupIds.
                grpIds = selectedCarType.groupId;
                if (selectedDriver != null) {
                    // A driver selection with an empty list, left after the user clears the picks,
                    // is submitted without the assignment check.
                    if (selectedDriver.dailyDriverInfos == null || selectedDriver.dailyDriverInfos.size() == 0) {
                        submitOrder(false);
                        return;
                    }
                    // The assignment check uses the chosen passenger's phone, or the session phone
                    // when the user rides. The order is submitted only when its callback fires.
                    checkAssignDriver(selectedContact == null ? PaxApp.session.getPhone() : selectedContact.phone,
                            selectedCarType.groupId,
                            new ResultCallback() {
                                @Override
                                public void result(Object result) {
                                    submitOrder(false);
                                }
                            });
                } else {
                    submitOrder(false);
                }
                break;
            // Shows the cached car-type dialog, or reloads car types, which builds one.
            case R.id.car_type: // 车型选择
                if (carTypeDialog3 != null) {
                    carTypeDialog3.show();
                } else {
                    loadCarTypes();
                }
                break;
            // The flight picker gets mode 0 and the current airlineNo ("-1" when none); its choice
            // returns as a SelectAirLine event.
            case R.id.layout_make_order_airline: // 航班号
                TDHelper.onEvent(activity, "航班号", TDHelper.getServerType(productType));
                bundle.putInt("airServiceType", 0);
                bundle.putString("airline_no", airlineNo);
                IntentUtil.redirect(activity, AirLinePickerActivity.class, false, bundle);
                break;
            // The picker receives planDate as the end_date bound and the current order time as
            // current_date. An unparsable planDate only omits the bound. The chosen time returns
            // as a NormalSelectTime event.
            case R.id.layout_make_order_time: // 时间
                TDHelper.onEvent(activity, "时间", TDHelper.getServerType(productType));
                bundle.putString("serviceType", productType);
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                if (!TextUtils.isEmpty(planDate)) {
                    try {
                        Date date = format.parse(planDate);
                        bundle.putSerializable("end_date", date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (orderTime != null) {
                    bundle.putSerializable("current_date", orderTime.getTime());
                }
                IntentUtil.redirect(activity, DatePickerDialog.class, false, bundle);
                break;
            // Location is stopped so that a later geocoded fix cannot overwrite the address the
            // user picks; the choice returns as a SelectPoiInfo event.
            case R.id.txt_make_order_start_address: // 起始地址
                bundle.putString("serviceType", productType);
                bundle.putBoolean("DOWNICON", false);
                bundle.putString("cityName", cityId);
                bundle.putParcelable("startPosition", upAddressInfo);
                IntentUtil.redirect(activity, LocationPickerActivity.class, false, bundle);
                stopLocation();
                break;
            // Opens the picker with DOWNICON true and the destination city cityCode.
            case R.id.txt_make_order_end_address: // 目的地
                bundle.putString("serviceType", productType);
                bundle.putBoolean("DOWNICON", true);
                bundle.putString("cityName", cityCode);
                IntentUtil.redirect(activity, LocationPickerActivity.class, false, bundle);
                stopLocation();
                break;
            // The terminal can be changed only while no flight is shown, since a chosen flight
            // sets the terminal itself. The dialog is rebuilt first so that its marks reflect the
            // current selectedAirport.
            case R.id.txt_make_order_end_address_send: // 终点
                if (TextUtils.isEmpty(airlineText.getText().toString().trim())) { // 没有配置航班信息的情况下才允许配置出发地航站楼
                    if (selectedAirport != null) {
                        initAirportLocation(0);
                        airportDialog.show();
                        TDHelper.onEvent(activity, "出发航站楼", TDHelper.getServerType(productType));
                        stopLocation();
                    }
                }
                break;
            case R.id.pay_type:
                TDHelper.onEvent(activity, "支付方式", TDHelper.getServerType(productType));
                showPayWayDialog();
                break;
            // Without a car type it reloads car types. Otherwise the driver picker gets the
            // service type, group, city id and the current driver list, or an empty list.
            case R.id.driver:
                TDHelper.onEvent(activity, "指定司机", TDHelper.getServerType(productType));
                if (selectedCarType == null) {
                    loadCarTypes();
                } else {
                    DailySelectDriverActivity.start(activity, this.productType, selectedCarType.groupId,
                            getCurCityId(cityId),
                            selectedDriver == null ? new ArrayList() : selectedDriver.dailyDriverInfos);
                }
                break;
            // Opens the fee detail for the estimate that matches the selected group, passing
            // carTypeId and orderSource from the last estimate response; selectedCarType must be
            // non-null here.
            case R.id.rl_est_fee: // 车费预估
                for (EstimatedInfo estimatedInfo : estimatedInfos) {
                    if (TextUtils.equals(selectedCarType.groupId, estimatedInfo.groupId)) {
                        if (TextUtils.isEmpty(carTypeId) || TextUtils.isEmpty(orderSource)) {
                            return;
                        }
                        TDHelper.onEvent(activity, "车费预估", TDHelper.getServerType(productType));
                        FeeDetailNormalActivity.start(activity, isDriverFlag, productType, carTypeId, orderSource, cityId, selectedCarType, estimatedInfo);
                    }
                }
                break;
            case R.id.ll_clear_airline: // 清除行程信息
                if (!TextUtils.isEmpty(airlineText.getText().toString().trim())) {
                    clearAirline();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lists the airports of cityId for type 1 or of cityCode otherwise, marks the current one and
     * builds a dialog titled with that city. Tapping the title opens CityPickerActivity with the
     * given bundle, and the picked city comes back through onCitySelect. An unknown city leaves
     * airports empty and keeps any earlier airportDialog.
     */
    private void showAirportDialog(final Bundle bundle, final int airServiceType) {
        airports.clear();
        if ((airServiceType == 1) ? PaxApp.instance.cityByName.get(cityId) != null : PaxApp.instance.cityByName.get(cityCode) != null) {
            ArrayList<CityBean.CityEntity.AirportsEntity> airportsEntity;
            if (airServiceType == 1) {
                airportsEntity = (ArrayList<CityBean.CityEntity.AirportsEntity>) PaxApp.instance.cityByName.get(cityId).airports;
            } else {
                airportsEntity = (ArrayList<CityBean.CityEntity.AirportsEntity>) PaxApp.instance.cityByName.get(cityCode).airports;
            }
            ArrayList<CityBean.CityEntity.AirportsEntity> temps = new ArrayList<CityBean.CityEntity.AirportsEntity>();
            // The airports are copied so that marking isSelect does not change the shared city
            // data in cityByName.
            for (int i = 0; i < airportsEntity.size(); i++) {
                CityBean.CityEntity.AirportsEntity airportsEntity1 = new CityBean.CityEntity.AirportsEntity();
                airportsEntity1.airportName = airportsEntity.get(i).airportName;
                airportsEntity1.airportId = airportsEntity.get(i).airportId;
                airportsEntity1.latitude = airportsEntity.get(i).latitude;
                airportsEntity1.latitudeBD = airportsEntity.get(i).latitudeBD;
                airportsEntity1.location = airportsEntity.get(i).location;
                airportsEntity1.locationBD = airportsEntity.get(i).locationBD;
                airportsEntity1.airportCode = airportsEntity.get(i).airportCode;
                airportsEntity1.longitude = airportsEntity.get(i).longitude;
                airportsEntity1.longitudeBD = airportsEntity.get(i).longitudeBD;
                // Matched by name, so the current destination appears selected even though every
                // entry is a new copy.
                if (selectedAirport.airportName.equals(airportsEntity1.airportName)) {
                    airportsEntity1.isSelect = true;
                }
                temps.add(airportsEntity1);
            }
            // 添加可选机场信息到机场列表中
            airports.addAll(temps);
            allAirports.addAll(temps);
            airportAdapter = new AirportListAdapter(activity, airports);
            String city = (airServiceType == 1) ? cityId : cityCode;
            airportDialog = DialogUtil.createAirPortListViewDialog(activity, city, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.redirect(activity, CityPickerActivity.class, false, bundle);
                }
            }, airportAdapter, new AdapterView.OnItemClickListener() {
                // Clears every mark, rebuilds allAirports from the list, commits the pending
                // selectedCity, then marks the tapped airport.
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    allAirports.clear();
                    for (int i = 0; i < airports.size(); i++) {
                        airports.get(i).isSelect = false;
                        allAirports.add(airports.get(i));
                    }
                    // For the destination mode (0) only cityCode changes, so the start city cityId
                    // keeps its value.
                    if (airServiceType == 1) {
                        cityId = selectedCity;
                    } else {
                        cityCode = selectedCity;
                    }
                    CityBean.CityEntity.AirportsEntity airportsEntity = (CityBean.CityEntity.AirportsEntity) parent
                            .getItemAtPosition(position);
                    airportsEntity.isSelect = true;
                    // Mode 0 sets the destination and refreshes the estimate. In mode 1,
                    // applyAirport changes nothing and car types are reloaded for the committed
                    // city.
                    switch (airServiceType) {
                        case 0:
                            selectedAirport = airportsEntity;
                            applyAirport(airServiceType);
                            refreshFeeEstimate();
                            break;
                        case 1:
                            selectedAirport = airportsEntity;
                            applyAirport(airServiceType);
                            loadCarTypes();
                            break;
                        default:
                            break;
                    }
                    airportDialog.dismiss();
                }
            });
        }
    }

    /**
     * Only value 2 configures the screen: drop-off product "5", the terminal row shown and the
     * free destination row hidden. Every value then blanks both addresses and the trip texts.
     */
    private void initServiceType(int serviceType) {
        switch (serviceType) {
            case 2: // 送机
                productType = String.valueOf("5");
                showLocAdd = true;
                airServiceType = 2;
                endAddressLayout.setVisibility(View.GONE);
                airportSendEndLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        upAddressInfo = null;
        downAddressInfo = null;
        btnUpAddress.setText("");
        btnDownAddress.setText("");
        endAddressSendText.setText("");
        airlineText.setText("");
        takeOffTimeText.setText("");
    }

    /**
     * The bundle travels to the city picker opened from the dialog title and carries isStartLoc,
     * the mode and the matching city name.
     */
    private void initAirportLocation(int airServiceType) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isStartLoc", true);
        bundle.putInt("airServiceType", airServiceType);
        bundle.putString("cityName", (airServiceType == 1) ? cityId : cityCode);
        showAirportDialog(bundle, airServiceType);
    }

    /**
     * 提交订单
     *
     * @param tagDriver false 提交时要判断是否有指定司机，true 已有提示不用再判断
     */
    private void submitOrder(boolean tagDriver) {
        // Stops location so the start point cannot change mid-submit. upAddressInfo and
        // downAddressInfo must both be non-null, since their locations are read without checks.
        stopLocation();
        String upLongitude = "" + upAddressInfo.location.longitude;
        String upLatitude = "" + upAddressInfo.location.latitude;
        String downLongitude = "" + downAddressInfo.location.longitude;
        String downLatitude = "" + downAddressInfo.location.latitude;
        // The button text and the terminal text are sent as the address labels, so whatever they
        // display is what the order carries.
        String upAddress = btnUpAddress.getText().toString();
        // loadCurrentLocation runs before currentAddress, longitude and latitude are copied into
        // the request below.
        loadCurrentLocation();
        String downAddress = endAddressSendText.getText().toString();
        showLoading();
        makeOrderPre.serviceTypeId = productType;
        makeOrderPre.bookingDate = MyHelper.getBookingDate(orderTime);
        makeOrderPre.riderName = riderName;
        makeOrderPre.riderPhone = riderPhone;
        makeOrderPre.bookingStartPointLo = upLongitude;
        makeOrderPre.bookingStartPointLa = upLatitude;
        makeOrderPre.bookingEndPointLo = downLongitude;
        makeOrderPre.bookingEndPointLa = downLatitude;
        makeOrderPre.bookingStartAddr = upAddress;
        makeOrderPre.bookingEndAddr = downAddress;
        makeOrderPre.payFlag = payTypeId;
        makeOrderPre.groupIds = grpIds;
        // extraInfo and remark come from updateFeeDisplay: the estimated amount, plus the
        // designated-driver fee when drivers are picked, and the estimate's id.
        makeOrderPre.estimatedAmount = extraInfo;
        makeOrderPre.bookingDriverId = orderFlag;
        // With tagDriver true, bookingDrivers, driverType and isOtherDrivers are left as they are.
        if (!tagDriver) {
            makeOrderPre.bookingDrivers = MyHelper.getSelectDrivers(selectedDriver);
            // driverType is "2" when drivers are designated and "1" otherwise.
            driverType = isDriverFlag ? "2" : "1";
            makeOrderPre.isOtherDrivers = driverType;
        }
        makeOrderPre.bookingCurrentAddr = currentAddress;
        makeOrderPre.bookingCurrentPointLo = longitude;
        makeOrderPre.bookingCurrentPointLa = latitude;
        makeOrderPre.estimatedId = remark;
        makeOrderPre.receiveSMS = orderMode;
        makeOrderPre.isBussniss = isBusiness;
        makeOrderPre.isForOther = true;
        makeOrderPre.airlineNum = airlineNo;
        makeOrderPre.airlineDate = arrDate;
        makeOrderPre.planDate = planDate;
        makeOrderPre.depCode = depCode;
        makeOrderPre.arrCode = arrCode;
        makeOrderPre.airlineStatus = airlineStatus;
        // "1" when the passenger is someone other than the user.
        makeOrderPre.isOrderOthers = isDailyOrder ? "1" : "0";
        makeOrderPre.tagServ = false;
        makeOrderPre.startCityName = cityId;
        makeOrderPre.connectingFlightFlag = connectingFlightFlag;

        // The response text is parsed into OrderResult with Gson and handled by returnCode; a null
        // response only hides the loading indicator.
        PassengerApi.placeOrder(makeOrderPre, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                hideLoading();
                if (response != null) {
                    Gson gson = new Gson();
                    final OrderResult result = gson.fromJson(response.toString(), new TypeToken<OrderResult>() {
                    }.getType());

                    switch (result.returnCode) {
                        case "0":
                            // On success the connecting-flight flag is reset to "0" before the
                            // pending-order screen opens.
                            connectingFlightFlag = "0";
                            openPendingOrder(result);
                            break;
                        // These three codes share a dialog whose OK dials the number held in a
                        // string resource; a failure to start the dialler shows a permission toast
                        // instead.
                        case "117":
                        case "187":
                        case "188":
                            alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, activity.getResources().getString(R.string.alert_account_exception), R.string.app_ok);
                            alertDialog.setOkClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        alertDialog.dismiss();
                                        startActivity(new Intent(Intent.ACTION_DIAL)
                                                .setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                    } catch (Exception e) {
                                        MyHelper.showToastCenter(activity, getString(R.string.alert_phone_permission_forbidden));
                                    }
                                }
                            });
                            alertDialog.show();
                            break;
                        // OK continues to the pending-order screen with the created order; the
                        // other button cancels that order through timeOutCancel with reason "13".
                        // Codes 140 and 146 follow the same pattern with other messages.
                        case "135":
                            alertDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_order_fee_out_of_limit);
                            alertDialog.setOkClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    alertDialog.dismiss();
                                    openPendingOrder(result);
                                }
                            });
                            alertDialog.setOtherClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    timeOutCancel(result.orderId, result.orderNo, "13");
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            break;
                        // Only OK has a listener set here, and it opens AccountActivity.
                        case "136":
                            alertDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_go_recharge);
                            alertDialog.setOkClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    IntentUtil.redirect(activity, AccountActivity.class, false, null);
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            break;
                        case "140":
                            alertDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_may_unable_pay_order);
                            alertDialog.setOkClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    openPendingOrder(result);
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.setOtherClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    timeOutCancel(result.orderId, result.orderNo, "13");
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            break;
                        case "146":
                            // The message is formatted with the server's authorizeQuota.
                            alertDialog = DialogUtil.createCommonHintTitleDialog(activity, activity.getResources().getString(R.string.alert_order_fee_out_of_limit_money, result.authorizeQuota));

                            alertDialog.setOkClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    openPendingOrder(result);
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.setOtherClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    timeOutCancel(result.orderId, result.orderNo, "13");
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            break;
                        // An information-only dialog; OK just closes it.
                        case "147":
                            alertDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", activity.getResources().getString(R.string.alert_forother_account_lack), "确定");
                            alertDialog.setOkClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            break;
                        // The message includes doormanAmount. The other button sets doorManPayWay
                        // to "1" and OK sets it to "2"; both then call postDoorManPayMethod with
                        // the result.
                        case "166":
                            alertDialog = DialogUtil.createCommonTitleTwoLineTitleDialog(activity, "提示", activity.getResources().getString(R.string.door_man_pay_notify)
                                            + "\n" + activity.getResources().getString(R.string.door_man_pay_balance_account, "" + result.doormanAmount),
                                    activity.getResources().getString(R.string.door_man_pay_balance),
                                    activity.getResources().getString(R.string.door_man_pay_cash));
                            alertDialog.setOtherClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doorManPayWay = "1";
                                    postDoorManPayMethod(result);
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.setOkClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doorManPayWay = "2";
                                    postDoorManPayMethod(result);
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            break;
                        // The message template from getErrorMessage("160") is filled with
                        // cancelCount and restrictedHours.
                        case "160":
                            alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                    String.format(PassengerUtils.getErrorMessage("160"), result.cancelCount, result.restrictedHours), R.string.app_ok);
                            alertDialog.show();
                            break;
                        case "177":
                            alertDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", result.message, activity.getResources().getString(R.string.app_ok));
                            alertDialog.setOkClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();
                            break;
                        case "190":
                            alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, activity.getResources().getString(R.string.alert_now_order_assign_driver), R.string.app_ok);
                            alertDialog.show();
                            break;
                        // OK opens PostPayActivity for the returned order; only OK has a listener
                        // set here.
                        case "219":
                            alertDialog = DialogUtil.createCommonTitleDialog(activity, "提示", result.msg, "取消", "立即支付");
                            alertDialog.setOkClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    PostPayActivity.start(getActivity(), result.orderNo, result.orderId);
                                }
                            });
                            alertDialog.show();
                            break;
                        // Opens OrderBookingActivity directly for the returned order, with no
                        // dialog.
                        case "212":
                            OrderBookingActivity.start(activity, result.orderNo, result.orderId, false);
                            break;
                        // Falls back to the server's message, then to msg, then to the local text
                        // for the returnCode.
                        default:
                            if (!TextUtils.isEmpty(result.message)) {
                                alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, result.message, R.string.app_ok);
                                alertDialog.show();
                            } else if (!TextUtils.isEmpty(result.msg)) {
                                alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, result.msg, R.string.app_ok);
                                alertDialog.show();
                            } else {
                                alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, PassengerUtils.getErrorMessage(result.returnCode), R.string.app_ok);
                                alertDialog.show();
                            }
                            break;
                    }
                }
            }

            // A failed request shows the local text for code "999".
            @Override
            public void onFailed(String message) {
                hideLoading();
                MyHelper.showToastCenter(activity, PassengerUtils.getErrorMessage("999"));
            }
        });
    }

    /**
     * The payment branches below read isDailyOrder before it is updated, so they depend on who
     * rode before as well as on the new pick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePassengerEvent(SelectContact event) {
        if (event == null) {
            return;
        }
        // 重复选择同一个乘车人时不做处理
        if (!TextUtils.equals(event.serviceType, "5")
                || (this.selectedContact != null &&
                TextUtils.equals(this.selectedContact.phone, event.phone))) {
            return;
        }
        // The name "我" ("me") is replaced with the session user's name.
        this.riderName = TextUtils.equals("我", event.name) ? PaxApp.session.getUserName() : event.name;
        this.riderPhone = event.phone;
        this.selectedContact = event;
        // Switching from another passenger back to the user restores initPayType(true, 0) and the
        // payment label; choosing yet another passenger calls initPayType(false, -1).
        if (this.isDailyOrder) {
            if (event.isMe) {
                initPayType(true, 0);
                if (PaxApp.session.getBizAuth()) { // 机构支付
                    isBusiness = true;
                    mOrderSettingLayout.setmPayType("机构支付");
                } else { // 个人支付
                    isBusiness = false;
                    payTypeId = "0";
                    mOrderSettingLayout.setmPayType("个人支付");
                }
            } else {
                initPayType(false, -1);
            }
        } else {
            // A self pick here, possible only before any contact has been chosen, calls
            // initPayType(true, -1). A pick of another passenger sets business pay under business
            // auth; otherwise payTypeId becomes "1" (rider pays) when the user's doorman is 1,
            // else "0" (booker pays).
            if (event.isMe) {
                initPayType(true, -1);
            } else {
                initPayType(false, 0);
                if (PaxApp.session.getBizAuth()) { // 机构支付
                    isBusiness = true;
                    mOrderSettingLayout.setmPayType("机构支付");
                } else {
                    isBusiness = false;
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
        this.isDailyOrder = !event.isMe; // false为个人乘车，true为指定乘车人
        this.mOrderSettingLayout.setPassenger(this.isDailyOrder ? event.name : "本人乘车");
        // riderPhone is an estimate parameter, so the fee is requested again.
        refreshFeeEstimate();
    }

    /**
     * Sets the order time and its text. Because the text is now non-empty, the refresh below sends
     * a request once both addresses are set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseTimeEvent(NormalSelectTime event) {
        if (!TextUtils.equals(event.serviceType, "5")) {
            return;
        }
        orderTime = event.calendar;
        String time = DateFormats.formatDateTime(orderTime.getTimeInMillis());
        txtOrderTime.setText(String.format(getString(R.string.text_make_order_time), time));
        refreshFeeEstimate();
    }

    /**
     * Takes a picked start address. If its city differs from cityId, the city switches and car
     * types reload, and the reload requests the estimate; otherwise the estimate is refreshed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationSelect(SelectPoiInfo event) {
        if (event == null) {
            return;
        }
        PoiInfoBean poiInfo = event.poiInfo;
        if (!TextUtils.equals(event.serviceType, "5")) {
            return;
        }
        this.upAddressInfo = poiInfo;
        btnUpAddress.setText(upAddressInfo.name);
        if (!cityId.equals(upAddressInfo.city)) { // 城市更改
            cityId = upAddressInfo.city;
            loadCarTypes();  // 加载车型，并更新费用预估
        } else { // 城市没有更改
            refreshFeeEstimate();
        }
    }

    /**
     * Filters only on mode 0, not on service type: any SelectAirPort event in mode 0 replaces the
     * destination and refreshes the estimate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirPortSelect(SelectAirPort event) {
        if (event == null) {
            return;
        }
        if (event.airServiceType == 0) { // 目的地机场
            selectedAirport = event.airPort;
            applyAirport(0);
            refreshFeeEstimate();
        }
    }

    /**
     * isDriverFlag is true when at least one driver is designated, and the label reads "您指定N位司机"
     * ("you designated N drivers"), for example N = 2. The cached estimates are redisplayed so the
     * designated-driver fee is added or removed without a new request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDriverSelect(SelectDriver event) {
        if (event == null) {
            return;
        }
        if (!TextUtils.equals(event.serviceType, "5")) {
            return;
        }
        selectedDriver = event;
        isDriverFlag = event.dailyDriverInfos.size() > 0;
        if (event.dailyDriverInfos.size() == 0) {
            mOrderSettingLayout.setDriver("");
        } else {
            mOrderSettingLayout.setDriver("您指定" + event.dailyDriverInfos.size() + "位司机");
        }
        updateFeeDisplay();
    }

    /**
     * With no threadMode given, this runs on the posting thread. It keeps the picked city pending
     * in selectedCity, copies that city's airports, marks the one named like the current
     * destination, retitles the dialog and swaps the list into the existing adapter, which must
     * already exist.
     */
    @Subscribe
    public void onCitySelect(SelectCityAirPort event) {
        if (event.airServiceType == 0) {
            CityBean.CityEntity cityEntity = event.cityEntity;
            selectedCity = cityEntity.cityName;
            ArrayList<CityBean.CityEntity.AirportsEntity> airportsEntities = new ArrayList<CityBean.CityEntity.AirportsEntity>();
            String city = cityCode;
            for (int i = 0; i < cityEntity.airports.size(); i++) {
                CityBean.CityEntity.AirportsEntity airportsEntity = new CityBean.CityEntity.AirportsEntity();
                airportsEntity.airportName = cityEntity.airports.get(i).airportName;
                airportsEntity.airportId = cityEntity.airports.get(i).airportId;
                airportsEntity.latitude = cityEntity.airports.get(i).latitude;
                airportsEntity.latitudeBD = cityEntity.airports.get(i).latitudeBD;
                airportsEntity.location = cityEntity.airports.get(i).location;
                airportsEntity.locationBD = cityEntity.airports.get(i).locationBD;
                airportsEntity.airportCode = cityEntity.airports.get(i).airportCode;
                airportsEntity.longitude = cityEntity.airports.get(i).longitude;
                airportsEntity.longitudeBD = cityEntity.airports.get(i).longitudeBD;
                if (downAddressInfo != null && TextUtils.equals(downAddressInfo.name, airportsEntity.airportName)) {
                    airportsEntity.isSelect = true;
                }
                airportsEntities.add(airportsEntity);
            }
            if (airportDialog != null) {
                airportDialog.getTitleView().setText(selectedCity);
            }
            if (event.airServiceType == 0) {
                airports.clear();
                airports.addAll(airportsEntities);
                airportAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A flight in mode 0 clears the order time and greys the button, then fills the flight fields
     * and makes the flight's terminal the destination. A null flight in mode 0 clears the flight
     * fields instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLineSelect(SelectAirLine event) {
        if (event.entity != null) {
            if (event.airServiceType == 0) {
                txtOrderTime.setText("");
                orderTime = null;
                btnMakeOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect_commit_order_gray));
                this.selectedFlight = event.entity;
                airlineNo = selectedFlight.planeNumber;
                planDate = selectedFlight.planDate;
                arrDate = selectedFlight.arrDate;
                depCode = selectedFlight.depCode;
                arrCode = selectedFlight.arrCode;
                airlineStatus = selectedFlight.state;
                airlineText.setText(airlineNo);
                // locationLa is used as the latitude and locationLo as the longitude of the
                // terminal.
                LatLng location = new LatLng(convert2Double(selectedFlight.locationLa), convert2Double(selectedFlight.locationLo));
                Date date = new Date();
                // An unparsable planDate falls back to the current time for display only; the
                // planDate field keeps the raw string.
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(selectedFlight.planDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String showDate = String.format(getString(R.string.text_airline_take_off_time), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date));
                takeOffTimeText.setText(showDate);
                endAddressSendText.setText(selectedFlight.airportName);
                // 修改目的地的航站楼的位置，提交的目的地位置信息是航站楼的位置
                downAddressInfo = new PoiInfoBean(selectedFlight.airportId, location, selectedFlight.airportName, selectedFlight.airportName);
                // For the same city, the refresh below finds the time text just emptied and clears
                // the fee display. For another city, location stops, both cities switch, the start
                // address is cleared and car types reload.
                if (TextUtils.equals(cityId, selectedFlight.cityName)) {
                    // 更新费用预估数据
                    refreshFeeEstimate();
                } else {
                    stopLocation();
                    cityId = selectedFlight.cityName;
                    cityCode = selectedFlight.cityName;
                    upAddressInfo = null;
                    btnUpAddress.setText("");
                    loadCarTypes();  // 加载车型，并更新费用预估
                }
            }
        } else {
            if (event.airServiceType == 0) {
                clearAirline();
            }
        }
    }

    /**
     * Resets the visible fee to "0" and blanks the coupon and advert; extraInfo and remark keep
     * their values.
     */
    private void clearFeeDisplay() {
        mOrderSettingLayout.setestFee("0");
        mOrderSettingLayout.setCouponFee("");
        mOrderSettingLayout.setestFeeAd("");
    }

    // 更新选择的车型下的费用预估信息
    private void updateFeeDisplay() {
        if (estimatedInfos == null || estimatedInfos.size() <= 0) {
            return;
        }
        // 获取和预估费用提示文案有关的广告信息
        String ad = PaxApp.session.getDiscountMessage();
        String rate = PaxApp.session.getDiscountRate();
        boolean discountSwitch = PaxApp.session.getDiscountSwitch();
        for (EstimatedInfo estimatedInfo : estimatedInfos) {
            if (TextUtils.equals(selectedCarType.groupId, estimatedInfo.groupId)) {
                // realPrice = amount - extraFree - couponAmount decides whether memo shows the
                // discounted amount or extraFree.
                double realPrice = convert2Double(estimatedInfo.amount)
                        - convert2Double(estimatedInfo.extraFree)
                        - convert2Double(estimatedInfo.couponAmount);
                double estimatedAmount = 0;
                // With designated drivers, amount 100, extraFree 10, coupon 20 and driver fee 15
                // give realPrice 70, estimatedAmount 115 and memo 95.0. With coupon 100, realPrice
                // is -10 and memo is 10 + 15 = 25.0.
                if (selectedDriver != null && selectedDriver.dailyDriverInfos.size() > 0) {
                    estimatedAmount = convert2Double(estimatedInfo.designatedDriverFee)
                            + Double.parseDouble(estimatedInfo.amount);
                    if (realPrice > 0) {
                        memo = (convert2Double(estimatedInfo.amount)
                                - convert2Double(estimatedInfo.couponAmount)
                                + convert2Double(estimatedInfo.designatedDriverFee)) + "";
                    } else {
                        memo = (convert2Double(estimatedInfo.extraFree)
                                + convert2Double(estimatedInfo.designatedDriverFee)) + "";
                    }
                } else {
                    // Without drivers, amount 100, extraFree 10 and coupon 20 give estimatedAmount
                    // 100 and memo 80.0; with coupon 95, realPrice is -5 and memo is 10.0.
                    estimatedAmount = convert2Double(estimatedInfo.amount);
                    if (realPrice > 0) {
                        memo = (convert2Double(estimatedInfo.amount)
                                - convert2Double(estimatedInfo.couponAmount)) + "";
                    } else {
                        memo = convert2Double(estimatedInfo.extraFree) + "";
                    }
                }
                extraInfo = estimatedAmount + "";
                remark = estimatedInfo.estimatedId;
                // memo is converted back to a double and cast to int, so 80.5 is shown as 80.
                mOrderSettingLayout.setestFee(String.valueOf((int) convert2Double(memo)));//预估费用
                if (!TextUtils.isEmpty(estimatedInfo.couponAmount) && convert2Double(estimatedInfo.couponAmount) > 0) {
                    mOrderSettingLayout.setCouponFee(estimatedInfo.couponAmount);//预估费用优惠
                } else {
                    mOrderSettingLayout.setCouponFee("");
                }
                // Once the fragment has lost its activity, the method returns after the fee and
                // coupon are set but before the advert text.
                if (getActivity() == null) return;
                // 按比例计算费用提示文案中的金额
                if (!discountSwitch) {
                    mOrderSettingLayout.setestFeeAd("");
                } else if (!TextUtils.isEmpty(rate)) {
                    String money = String.valueOf((int) Math.ceil(convert2Double(rate) * convert2Double(memo) / 100));
                    mOrderSettingLayout.setestFeeAd(ad, money);
                } else {
                    mOrderSettingLayout.setestFeeAd(ad);
                }
            }
        }
    }

    //订单生成时，跳转到待出发订单
    private void openPendingOrder(OrderResult responseBean) {
        PassengerUtils.trackOrderEvent(activity, productType, isBusiness);
        NormalOrderPendingActivity.start(activity, productType, responseBean.orderNo, responseBean.orderId,
                isBusiness, selectedCarType.groupId, upAddressInfo.location, makeOrderPre);
    }

    /**
     * Only a close value of true dismisses the car-type and payment dialogs, and only those that
     * are showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseDialog(ShowAdCloseDialog showAdCloseDialog) {
        if (showAdCloseDialog.close) {
            if (carTypeDialog3 != null && carTypeDialog3.isShowing()) {
                carTypeDialog3.dismiss();
            }
            if (payWayDialog != null && payWayDialog.isShowing()) {
                payWayDialog.dismiss();
            }
        }
    }

    /**
     * payTypeId is a fee-estimate parameter, so a new payment choice triggers a new estimate.
     */
    @Override
    public void onPayTypeSelected(String payTypeId) {
        this.payTypeId = payTypeId;
        refreshFeeEstimate();
    }
}
