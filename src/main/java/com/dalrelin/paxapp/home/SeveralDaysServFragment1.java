/*
 * Builds and submits a multi-day pickup order (service type "10"): the rider picks a set of travel
 * days, a daily departure time, pickup and drop-off places and a car group, and the fragment turns
 * these into one order request. Picker screens report back through EventBus events filtered on
 * serviceType "10"; each handler stores its value and calls fetchFeeEstimate, which only sends a
 * request once every input and the server price rate are present. The estimate response fills
 * per-group fees, and refreshFeeDisplay multiplies the chosen group's daily amount by the number
 * of days to get the total and the deposit. Tapping the next-step button checks the inputs again,
 * then submitOrder sends everything and routes the server's return code to a dialog, a recharge
 * screen or the pending-order screen. Server limits (daily time window, day and order counts) and
 * the deposit rate are fetched once in initViews and gate the date and time pickers and the
 * estimate.
 */
package com.dalrelin.paxapp.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.valmetor.gbpassenger.activity.CustomWebView;
import com.valmetor.gbpassenger.activity.DateTimePickerSeveralDays;
import com.valmetor.gbpassenger.common.DateFormats;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.ChooseDateActivity;
import com.dalrelin.paxapp.activity.CityPickerActivity;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.activity.FeeDetailNormalActivity;
import com.dalrelin.paxapp.activity.LocationPickerActivity;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.activity.NormalOrderPendingActivity;
import com.dalrelin.paxapp.adapter.SeveralOrderCarTypeAdapter;
import com.dalrelin.paxapp.bean.CarTypeResponse;
import com.dalrelin.paxapp.bean.CityBean;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.FeeEstimateResponse;
import com.dalrelin.paxapp.bean.PoiInfoBean;
import com.dalrelin.paxapp.bean.SeveralDayOrderLimitResponse;
import com.dalrelin.paxapp.bean.SeveralDayOrderPromptResponse;
import com.dalrelin.paxapp.bean.SeveralDaysOrderResponse;
import com.dalrelin.paxapp.bean.data.ChooseOtherDriver;
import com.dalrelin.paxapp.bean.data.SelectCity;
import com.dalrelin.paxapp.bean.data.SelectContact;
import com.dalrelin.paxapp.bean.data.SelectDriver;
import com.dalrelin.paxapp.bean.data.SelectPoiInfo;
import com.dalrelin.paxapp.bean.data.SelectSeveralDays;
import com.dalrelin.paxapp.bean.data.SelectSeveralTime;
import com.dalrelin.paxapp.bean.data.ShowAdCloseDialog;
import com.dalrelin.paxapp.helper.ConvertUtils;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.IntentUtil;
import com.dalrelin.paxapp.helper.LocationHelper;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.helper.SpannableStringUtils;
import com.dalrelin.paxapp.helper.TDHelper;
import com.dalrelin.paxapp.view.DateUtil;
import com.dalrelin.paxapp.view.ExtraOrderSettingLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on HomeChildFragment, whose fields (addresses, order time widgets, pay type, cityId,
 * cityCode, makeOrderPre and others) and lifecycle hooks initViews, initListener, initData and
 * loadData it uses and fills. Every tap on its views and on the extra-settings layout goes through
 * the single onClick switch below.
 */
@NBSInstrumented
public class SeveralDaysServFragment1 extends HomeChildFragment implements View.OnClickListener {

    private RelativeLayout calendarLayout;//行程日期
    private TextView calendarText;//选择的行程日期

    //个性设置
    private String dailyTimeStart = "", dailyTimeEnd = "";
    /**
     * Day-count limit from the order-limit request; stays empty until that request succeeds and is
     * passed as a string to the date picker.
     */
    private String daySize = "";
    /**
     * Order-count limit from the same request; an empty value is taken to mean the limits have not
     * arrived yet, so a tap on the date row refetches them instead of opening the picker.
     */
    private String orderSize = "";

    /**
     * Chosen days as "yyyy-MM-dd" strings joined by commas with no trailing comma, e.g. two days
     * give "day1,day2"; it is sent as-is with the order and checked by areDatesValid.
     */
    private String selectedDates = "";
    /**
     * Number of chosen days; each group's daily estimate is multiplied by it, so it must be set
     * before fees are shown or the total reads 0.
     */
    private int dayCount = 0;
    /**
     * First chosen day as "yyyy-MM-dd"; combined with departureTime to give the time the estimate
     * is priced for.
     */
    private String startDate = "";
    /**
     * Daily departure time with seconds appended, e.g. a picked "08:30" is stored as "08:30:00".
     */
    private String departureTime = "";

    /**
     * fetchFeeEstimate sets this false when any input is missing and never sets it back itself;
     * only the selection handlers set it true before calling, so a call that finds it false sends
     * nothing until one of them runs again.
     */
    private boolean canEstimate = true;//标识订单是否可以预估
    /**
     * estimatedFee starts null and holds the total estimate over all days as a whole number
     * string; the order button treats null or empty as "no estimate yet". totalFee holds the
     * deposit, the total times priceRate truncated to an int.
     */
    private String estimatedFee, totalFee = "0";
    /**
     * Estimate id of the selected car group, taken from the matching estimate entry and sent with
     * the order.
     */
    private String estimatedId;//预估编号

    public boolean active = false;

    /**
     * Car groups for the current city, refilled on each successful load; handleFeeEstimate writes
     * per-group fee and feeTotal into these same objects so the picker list shows them.
     */
    private List<CarType> carTypes2 = new ArrayList<>();

    /**
     * Built in loadCarTypes around carTypes2; the estimate handler calls notifyDataSetChanged on
     * it after updating fees.
     */
    private SeveralOrderCarTypeAdapter carTypeAdapter;

    private LocationHelper locationHelper;
    /**
     * Set once the rider opens a place picker or a place comes back, so later location fixes no
     * longer start a reverse geocode that would overwrite the rider's chosen pickup.
     */
    private boolean locationStopped;
    private GeocodeSearch geocodeSearch;

    /**
     * Rider name and phone sent with the order and the estimate; start as the logged-in user's and
     * change when a contact is chosen.
     */
    private String passengerName, passengerPhone;

    /**
     * Driver list string for the order, built from selectedDriver at submit time unless a
     * resubmission keeps it cleared.
     */
    private String selectedDrivers;//选择的司机列表
    private String activityId;

    /**
     * Estimates from the last successful estimate response, one per car group; switching group
     * reads from this list without a new request.
     */
    private List<EstimatedInfo> estimatedInfos2 = new ArrayList<>();
    /**
     * Car group picker dialog, created only after car types load; until then a tap on the car type
     * row loads them instead.
     */
    private DialogUtil.PassengerDialog carTypeDialog5;
    private String pricePrompt;//费率提示文字
    /**
     * Deposit rate as a fraction, e.g. a server value of "30" becomes 0.3; while it is still 0.0
     * fetchFeeEstimate refuses to run.
     */
    private double priceRate;//费率

    private DialogUtil.PassengerDialog alertDialog;
    private TextView priceLabelText, priceValueText;

    private ImageView aboutIcon;

    /**
     * Fee for designated drivers for the selected group, parsed from the estimate only when
     * drivers are chosen, otherwise 0.
     */
    private double designatedDriverFee;//指定司机服务费
    private TextView driverFeeText, prePayText;

    private Map<String, String> extraParams = new HashMap<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the multi-day layout from the activity's inflater without attaching it, leaving
        // that to the fragment framework.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_serv_several_days, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Shows the loader, sets up the city through the base class, then warns about an unsupported
     * city only while the activity is still alive, since a dialog needs a live window.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        showLoading();

        initCity();
        if (activity != null && !activity.isFinishing()) {
            showCityNotOpenDialog();
        }
    }

    /**
     * The dialog appears when the current city is not in PaxApp.instance.cityByName or its
     * multiStatus is anything but "0"; its button opens the city picker for this service type.
     */
    public void showCityNotOpenDialog() {
        // 当前城市未开通多日接送时，提示选择服务城市
        if (PaxApp.instance.cityByName.get(cityId) == null || !PaxApp.instance.cityByName.get(cityId).multiStatus.equals("0")) {
            // Only one button is given, so the rider can leave the dialog only by going to the
            // picker.
            final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", "当前城市未开通多日接送服务，请选择服务城市!", "去选择");
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0x53 is the request code for the city picker result; the pick comes back as
                    // a SelectCity event for this serviceType.
                    startActivityForResult(new Intent(activity, CityPickerActivity.class).putExtra("firstLoc", true).putExtra("serviceType", productType), 0x53);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Binds views and fixes productType to "10" before anything is fetched, because every request
     * and event filter below reads it.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        selectedIndex = 3;
        calendarLayout = (RelativeLayout) findView(R.id.layout_make_order_select_calendar);
        calendarText = (TextView) findView(R.id.txt_make_order_select_calendar);
        mOrderSettingLayout = (ExtraOrderSettingLayout) findView(R.id.extra_order_setting);
        priceLabelText = (TextView) findView(R.id.price_txt);
        priceValueText = (TextView) findView(R.id.price_txt_para);
        aboutIcon = (ImageView) findView(R.id.iv_about);
        driverFeeText = (TextView) findView(R.id.price_driver_fee);
        prePayText = (TextView) findView(R.id.order_pay_pre);
        // Rider details default to the session user; onChoosePassengerEvent replaces them when
        // another contact is chosen.
        passengerName = PaxApp.session.getUserName();
        passengerPhone = PaxApp.session.getPhone();
        // Must be "10" to match the serviceType checks in every event handler of this fragment.
        productType = "10";


        // Starts location updates, whose callback reverse-geocodes through geocodeSearch, which
        // the next call creates.
        initLocation();
        initGeocodeSearch();
        fetchOrderLimit();
        fetchPricePrompt();

        // Clears DateUtil.map, which the code also clears whenever chosen dates fail
        // areDatesValid, so no earlier day selection carries over into this screen.
        DateUtil.map.clear();

        // Car types need cityId, so this load is skipped (and the loader hidden) until a city is
        // set.
        loadCarTypes();
    }

    /**
     * Resets the pay type and fills the pay type and discount text each time the base class loads
     * data.
     */
    @Override
    protected void loadData() {
        super.loadData();

        // Pay type reset with index 0, the same call the passenger handler makes when it returns
        // to a default pay type.
        initPayType(true, 0);
        // Business-authorized riders default to company payment, others to personal payment.
        isBusiness = PaxApp.session.getBizAuth();
        if (mOrderSettingLayout != null) {
            mOrderSettingLayout.setmPayType(isBusiness ? "机构支付" : "个人支付");
        }

        // The discount line is shown only when the session has a message and the discount switch
        // is on; otherwise it is set to an empty string.
        if (!TextUtils.isEmpty(PaxApp.session.getDiscountMessage()) && PaxApp.session.getDiscountSwitch()) {
            mOrderSettingLayout.setestFeeAd(PaxApp.session.getDiscountMessage());
        } else {
            mOrderSettingLayout.setestFeeAd("");
        }
    }

    /**
     * Registers for EventBus before wiring clicks, so results from pickers opened by those clicks
     * reach the handlers below; onDestroy unregisters.
     */
    @Override
    protected void initListener() {
        super.initListener();

        // Paired with the unregister in onDestroy; registering twice on the same object makes
        // EventBus throw, so this must run once per fragment instance.
        EventBus.getDefault().register(this);
        calendarLayout.setOnClickListener(this);
        btnOrderTime.setOnClickListener(this);
        btnUpAddress.setOnClickListener(this);
        btnDownAddress.setOnClickListener(this);
        btnMakeOrder.setOnClickListener(this);
        aboutIcon.setOnClickListener(this);

        mOrderSettingLayout.setPassengerListentr(productType);
        mOrderSettingLayout.setDriverListentr(this);
        mOrderSettingLayout.setCarTypeListentr(this);
        mOrderSettingLayout.setEstFeeOnclickListentr(this);
        mOrderSettingLayout.setPayTypeListentr(this);
    }

    /**
     * Loads the daily time window and the day and order limits; it does nothing without a
     * logged-in user, and on failure the fields stay empty so the next tap on the date or time row
     * retries.
     */
    private void fetchOrderLimit() {
        // The request needs the user's token.
        if (PaxApp.instance.user != null) {
            PassengerApi.fetchSeveralDayOrderLimit(PaxApp.instance.user.token, new RequestCallback() {
                @Override
                public void onSuccess(Object body) {
                    if (body != null) {
                        Gson gson = new Gson();
                        SeveralDayOrderLimitResponse response = gson.fromJson(body.toString(), new TypeToken<SeveralDayOrderLimitResponse>() {
                        }.getType());
                        // Return code "0" is success; any other code shows the matching message
                        // and leaves the limits empty.
                        if (response.returnCode.equals("0")) {

                            dailyTimeStart = response.timeStart;
                            dailyTimeEnd = response.timeEnd;
                            daySize = response.daySize;
                            orderSize = response.orderSize;
                        } else {
                            MyHelper.showToastNomal(activity, PassengerUtils.getErrorMessage(response.returnCode));
                        }
                    }
                }

                // Failures are silent; the empty fields make the next tap on the date or time row
                // fetch again.
                @Override
                public void onFailed(String error) {
                }
            });
        }
    }

    /**
     * Unregisters from EventBus and stops location updates so neither keeps calling into a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

    /**
     * Each location fix is saved to the shared store and, until the rider has picked a place,
     * reverse-geocoded to propose a pickup.
     */
    private void initLocation() {
        locationHelper = new LocationHelper(activity, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    PaxApp.store.saveLocation(aMapLocation);
                    // Searches within 200 metres of the fix, with coordinates in AMap's own
                    // system.
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                            aMapLocation.getLatitude(),
                            aMapLocation.getLongitude()), 200, GeocodeSearch.AMAP);
                    // After the rider picks a place, fixes are still saved but no longer geocoded.
                    if (!locationStopped) {
                        geocodeSearch.getFromLocationAsyn(query);
                    }
                }
            }
        });
        // Updates keep coming until stopLocationTracking or onDestroy stops them.
        locationHelper.startLocation();
    }


    /**
     * Turns a reverse-geocode result into a proposed pickup: the first nearby POI, named after its
     * title and placed at its entrance when one exists.
     */
    private void initGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(activity);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // 1000 is AMap's success code; any other code or a null result leaves the pickup
                // unchanged.
                if (result != null && rCode == 1000) {
                    result.getRegeocodeQuery();
                    RegeocodeAddress address = result.getRegeocodeAddress();
                    if (address != null) {
                        String city = address.getCity();
                        List<PoiItem> pois = address.getPois();

                        // With no POIs near the fix, no pickup is proposed.
                        if (pois != null && pois.size() > 0) {
                            PoiItem poi = pois.get(0);
                            PoiInfoBean info = new PoiInfoBean();
                            info.name = poi.getTitle();
                            info.uid = poi.getPoiId();
                            info.address = poi.getSnippet();
                            // City names ending in "市" are cut to the bare name, e.g. "杭州市"
                            // becomes "杭州", so they compare with cityId; other names are not
                            // copied into info.city at all.
                            if (city.endsWith("市")) {
                                info.city = city.substring(0, city.length() - 1);
                            }

                            if (poi.getEnter() != null) {// 优先使用入口坐标
                                info.location = new LatLng(poi.getEnter().getLatitude(), poi.getEnter().getLongitude());
                            } else {
                                info.location = new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
                            }

                            // The POI becomes the pickup only if its city maps to a known id and
                            // equals the current city, so a fix in another city never replaces the
                            // rider's city.
                            if (!"".equals(MyHelper.getCurCityId(info.city)) && TextUtils.equals(cityId, info.city)) {
                                upAddressInfo = info;
                                btnUpAddress.setText(info.name);
                            }
                        }
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }


    /**
     * Highlights the next-step button once dates, daily time and both places are set; it is called
     * only after a successful estimate and never resets the background.
     */
    private void updateMakeOrderButton() {
        if (!TextUtils.isEmpty(calendarText.getText()) && !TextUtils.isEmpty(calendarText.getText().toString())
                && !TextUtils.isEmpty(txtOrderTime.getText())
                && upAddressInfo != null
                && downAddressInfo != null) {
            btnMakeOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_address_pressed_round));

        }
    }

    /**
     * All taps land here; the next-step case checks each input in order and stops silently at the
     * first missing one, except a missing estimate, which shows a toast and retries the estimate.
     */
    @Override
    public void onClick(View v) {
        // One bundle per tap, filled only by the cases that open another screen.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_make_order: //下一步
                // Dates come first because an invalid date set is cleared below, which forces the
                // rider to pick again.
                if (TextUtils.isEmpty(calendarText.getText())) {//选择行程日期
                    return;
                }
                // Dates that were valid when picked can expire while the screen stays open; a day
                // that is today or earlier wipes the selection here.
                if (!areDatesValid()) {
                    DateUtil.map.clear();
                    selectedDates = "";
                    calendarText.setText("");
                    return;
                }
                if (TextUtils.isEmpty(txtOrderTime.getText())) {//未选择时间
                    return;
                }
                if (upAddressInfo == null) {//未选择上车位置
                    return;
                }
                if (downAddressInfo == null) {//未选择下车位置
                    return;
                }
                // estimatedFee is set only by refreshFeeDisplay once an estimate matches the
                // selected group.
                if (TextUtils.isEmpty(estimatedFee)) {//费用预估未获得
                    MyHelper.showToastCenter(activity, getString(R.string.alert_no_carFee));
                    fetchFeeEstimate();
                    return;
                }
                // Each fast tap also resets lastOrderTime, so the 3000 ms window restarts: taps at
                // 0, 2000 and 4000 ms submit only once, since the third comes 2000 ms after the
                // second.
                if (System.currentTimeMillis() - lastOrderTime < 3000) {//防止连续点击订单
                    lastOrderTime = System.currentTimeMillis();
                    return;
                }
                lastOrderTime = System.currentTimeMillis();
                submitOrder(false);
                break;
            case R.id.car_type: //选择车型
                // The dialog exists only after a successful car type load; otherwise the load is
                // retried.
                if (carTypeDialog5 != null) {
                    carTypeDialog5.show();
                } else{
                    loadCarTypes();
                }
                break;
            case R.id.layout_make_order_time: //时间
                TDHelper.onEvent(activity, "每日出发时间", TDHelper.getServerType(productType));
                // An empty dailyTimeStart means the order limits have not arrived; this tap
                // refetches them and the rider must tap again.
                if (!"".equals(dailyTimeStart)) {
                    bundle.putString("timeStart", dailyTimeStart);
                    bundle.putString("timeEnd", dailyTimeEnd);
                    bundle.putString("serviceType", productType);
                    IntentUtil.redirect(activity, DateTimePickerSeveralDays.class, false, bundle);
                } else {
                    fetchOrderLimit();
                }
                break;
            case R.id.txt_make_order_start_address: //上车点
                bundle.putString("serviceType", productType);
                bundle.putBoolean("DOWNICON", false);
                bundle.putBoolean("multiStatus", true);
                // The pickup picker gets cityId while the drop-off picker below gets cityCode, the
                // drop-off's own city.
                bundle.putString("cityName", cityId);
                bundle.putParcelable("startPosition", upAddressInfo);
                IntentUtil.redirect(activity, LocationPickerActivity.class, false, bundle);
                // Stops location so a late fix cannot overwrite the place being picked.
                stopLocationTracking();
                break;
            case R.id.txt_make_order_end_address: //下车点
                bundle.putString("serviceType", productType);
                bundle.putBoolean("DOWNICON", true);
                bundle.putString("cityName", cityCode);
                IntentUtil.redirect(activity, LocationPickerActivity.class, false, bundle);
                stopLocationTracking();
                break;
            case R.id.layout_make_order_select_calendar:
                TDHelper.onEvent(activity, "行程日期", TDHelper.getServerType(productType));
                // An empty orderSize means the limits have not arrived; the tap refetches them
                // instead of opening the picker.
                if (!"".equals(orderSize)) {
                    // Expired dates are cleared before the picker opens so it starts empty.
                    if (!areDatesValid()) {
                        DateUtil.map.clear();
                        selectedDates = "";
                        calendarText.setText("");
                    }
                    bundle.putString("daySize", daySize);
                    bundle.putString("orderSize", orderSize);
                    bundle.putString("serviceType", productType);
                    IntentUtil.redirect(activity, ChooseDateActivity.class, false, bundle);
                } else {
                    fetchOrderLimit();
                }
                break;
            case R.id.pay_type: //支付方式
                TDHelper.onEvent(activity, "支付方式", TDHelper.getServerType(productType));
                showPayWayDialog();
                break;
            case R.id.driver:
                TDHelper.onEvent(activity, "指定司机", TDHelper.getServerType(productType));
                // Drivers are chosen per car group, so without a group the car types are loaded
                // instead.
                if (selectedCarType == null) {
                    loadCarTypes();
                } else {
                    // Passes the already chosen drivers, or an empty list, so the picker can show
                    // the current choice.
                    DailySelectDriverActivity.start(activity, productType, selectedCarType.groupId, MyHelper.getCurCityId(cityId), selectedDriver == null ? new ArrayList<>() : selectedDriver.dailyDriverInfos);
                }
                break;
            case R.id.rl_est_fee:
                // Opens the fee detail for the estimate whose group matches the selected one;
                // nothing opens if none matches or carTypeId or orderSource is empty.
                for (EstimatedInfo estimatedInfo : estimatedInfos2) {
                    if (TextUtils.equals(selectedCarType.groupId, estimatedInfo.groupId)) {
                        if (TextUtils.isEmpty(carTypeId) || TextUtils.isEmpty(orderSource)) {
                            return;
                        } else {
                            TDHelper.onEvent(activity, "车费预估", TDHelper.getServerType(productType));
                            FeeDetailNormalActivity.start(activity, isDriverFlag, productType, carTypeId, orderSource, cityId, selectedCarType, estimatedInfo);
                        }
                    }
                }
                break;
            case R.id.iv_about:
                // Shows the deposit rate text fetched by fetchPricePrompt; before that request
                // succeeds the text is null.
                alertDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", pricePrompt, "我知道了");
                alertDialog.show();
                break;
            case R.id.top_btn_right_price_description:
                // Price description needs a logged-in user; otherwise the login screen opens.
                if (PaxApp.instance.user == null) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    startActivity(new Intent(activity, CustomWebView.class)
                            .putExtra("type", "jgsm")
                            .putExtra("cityId", MyHelper.getCurCityId(cityId))
                            .putExtra("serviceId", productType));
                }
                break;
        }

    }

    /**
     * Clears every trace of designated drivers, used when the car group changes since drivers
     * belong to one group.
     */
    private void resetDriver() {
        selectedDriver = null;
        selectedDrivers = "";
        isDriverFlag = false;
        mOrderSettingLayout.setDriver("");
    }

    /**
     * Sets the flag before stopping so any fix already in flight is not geocoded.
     */
    private void stopLocationTracking() {
        locationStopped = true;
        locationHelper.stopLocation();
    }


    /**
     * 判断选择的日期是否合法
     *
     * @return true为合法，false为非法
     */
    private boolean areDatesValid() {
        // Parses each chosen day and rejects the whole set if any day is today or earlier; an
        // empty selectedDates splits to one empty string, whose parse throws, so it also returns
        // false.
        boolean isValid = false;
        try {
            // The format is not lenient-checked beyond SimpleDateFormat's defaults, and it parses
            // in the device's default time zone.
            String[] dateList = selectedDates.split(",");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date currentTime = new Date(System.currentTimeMillis());
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(currentTime.getTime());
            for (String date : dateList) {
                Calendar calendar = Calendar.getInstance();
                Date selected = format.parse(date);
                calendar.setTimeInMillis(selected.getTime());
                // In the current year a day-of-year equal to today's is rejected too, e.g. today
                // being day 100 rejects 100 and accepts 101.
                if (current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) { //判断是否同年
                    if (calendar.get(Calendar.DAY_OF_YEAR) <= current.get(Calendar.DAY_OF_YEAR)) {
                        return isValid;
                    }
                } else if (calendar.get(Calendar.YEAR) < current.get(Calendar.YEAR)) {
                    // Days in a past year are rejected; days in a later year pass without
                    // comparing the day.
                    return isValid;
                }
            }
            // Reached only when every day passed, so a single bad day makes the set invalid.
            isValid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValid;
    }

    /**
     * Gathers every input, stops unless all are present and the deposit rate is known, then
     * requests estimates for all car groups and stores them via handleFeeEstimate.
     */
    public void fetchFeeEstimate() {
        // 所有输入框不为空再进行费用预估
        if (TextUtils.isEmpty(startDate)) {
            // Each missing input clears canEstimate; none of these checks set it back to true.
            canEstimate = false;
        }
        if (upAddressInfo == null) {
            canEstimate = false;
        }
        if (downAddressInfo == null) {
            canEstimate = false;
        }
        if (TextUtils.isEmpty(departureTime)) {
            canEstimate = false;
        }
        if (TextUtils.isEmpty(calendarText.getText().toString())) {
            canEstimate = false;
        }
        // A rate of 0.0 means fetchPricePrompt has not succeeded, and a deposit computed with it
        // would be 0.
        if (priceRate == 0.0) {
            canEstimate = false;
        }

        // productType is parsed to an int and back to a string, so a non-numeric type would throw
        // here.
        if (canEstimate) {//订单是可以预估的
            int serviceType = Integer.parseInt(productType);
            // Read but not passed on; the request time comes from startDate and departureTime
            // instead.
            Calendar date = orderTime;
            // Checked again here although the flag already covers both places.
            if (upAddressInfo != null && downAddressInfo != null) {
                String startLatitude = String.valueOf(upAddressInfo.location.latitude);
                String startLongitude = String.valueOf(upAddressInfo.location.longitude);
                String endLatitude = String.valueOf(downAddressInfo.location.latitude);
                String endLongitude = String.valueOf(downAddressInfo.location.longitude);
                // The time sent is built from the first chosen day and the daily departure time;
                // the per-day amount returned is later multiplied by dayCount.
                MyHelper.getMyFeeEstimate(serviceType + "", MyHelper.getSeveralDayDate(startDate, departureTime), startLongitude, startLatitude, endLongitude, endLatitude, cityId, payTypeId, passengerPhone, new JsonResponseParser() {

                    @Override
                    public void onResponse(int statusCode, Object response, String headers) {
                        // The parser below has already turned the raw JSON into a
                        // FeeEstimateResponse.
                        handleFeeEstimate(statusCode, (FeeEstimateResponse) response, headers);
                    }

                    @Override
                    protected Object parseResponse(String rawJsonData) throws JSONException {
                        return parseFeeEstimate(rawJsonData);
                    }

                    protected FeeEstimateResponse parseFeeEstimate(String rawJsonData) throws JSONException {
                        return FeeEstimateResponse.parseJson(rawJsonData);
                    }


                    @Override
                    public void onStart() {
                        super.onStart();
                        SeveralDaysServFragment1.this.showLoading();
                    }


                    @Override
                    public void onFinish() {
                        super.onFinish();
                        SeveralDaysServFragment1.this.hideLoading();
                    }


                    // On error the rider gets a dialog whose button retries the estimate;
                    // canEstimate is not touched, so the retry runs with the last computed flag.
                    @Override
                    public void onError(int requestCode, String errMsg) {
                        super.onError(requestCode, errMsg);
                        final DialogUtil.PassengerDialog verifyDialog;
                        verifyDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", "预估费用失败，点击确定重试", "确定");
                        //预估失败 弹窗
                        verifyDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                verifyDialog.dismiss();
                                fetchFeeEstimate();
                            }
                        });
                        verifyDialog.show();
                    }

                    // With at least one estimate, stores them, writes each group's daily and total
                    // fee into carTypes2, refreshes the list and the shown fee; with none, hides
                    // both fee rows.
                    public void handleFeeEstimate(int statusCode, FeeEstimateResponse response, String headers) {
                        // An empty estimate list is handled like a failed one: the fee rows
                        // disappear and estimatedFee keeps its earlier value.
                        if (response != null && response.estimated != null && response.estimated.size() > 0) {
                            updateMakeOrderButton();
                            estimatedInfos2.clear();
                            estimatedInfos2.addAll(response.estimated);
                            // These two base-class fields are later required to be non-empty
                            // before the fee detail screen opens.
                            carTypeId = response.costTime;
                            orderSource = response.mileage;
                            // Matches groups by groupId; groups without an estimate keep their old
                            // fee values.
                            for (int i = 0; i < carTypes2.size(); i++) {
                                for (int y = 0; y < estimatedInfos2.size(); y++) {
                                    if (carTypes2.get(i).groupId.equals(estimatedInfos2.get(y).groupId)) {
                                        carTypes2.get(i).fee = estimatedInfos2.get(y).amount;
                                        // Amounts are whole numbers as strings, e.g. "150" over 4
                                        // days gives feeTotal "600"; a decimal amount would throw
                                        // here.
                                        carTypes2.get(i).feeTotal = Integer.valueOf(estimatedInfos2.get(y).amount) * dayCount + "";
                                    }
                                }
                            }
                            // Requires the adapter built in loadCarTypes.
                            carTypeAdapter.notifyDataSetChanged();
                            // 刷新显示费用
                            refreshFeeDisplay();
                        } else {
                            // Hides the estimate and the discount line together so no stale fee
                            // stays visible.
                            mOrderSettingLayout.setEstFeeVisibility(View.GONE);
                            mOrderSettingLayout.setEstFeeAdVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the car groups for the current city, selects the default one, builds the group picker
     * and then requests a fresh estimate.
     */
    public void loadCarTypes() {
        // Shows the loader before the early return, which dismisses it again; otherwise the
        // callbacks below dismiss it.
        showLoading();
        // Without a user or a city there is nothing to load.
        if (PaxApp.instance.user == null || TextUtils.isEmpty(cityId)) {
            hideLoading();
            return;
        }
        // The base class does the request with the city id mapped from the city name.
        checkCarType(false, MyHelper.getCurCityId(cityId), new HomeChildFragment.DataCallback<CarTypeResponse>() {
            @Override
            public void onResult(CarTypeResponse response) {
                hideLoading();
                // An empty group list changes nothing, leaving the previous groups and selection
                // in place.
                if (response == null || response.charteredgroup.size() <= 0) {
                } else {
                    carTypes2.clear();
                    carTypes2.addAll(response.charteredgroup);
                    // The first group flagged defaultSelection "1" is chosen; with none flagged,
                    // the first group is.
                    int defIndex = 0;
                    for (int i = 0, len = carTypes2.size(); i < len; i++) {
                        if ("1".equals(carTypes2.get(i).defaultSelection)) {
                            defIndex = i;
                            break;
                        }
                    }
                    // Taken from the response list, which holds the same objects as carTypes2, so
                    // flagging tagSelect marks the list entry too.
                    selectedCarType = response.charteredgroup.get(defIndex);
                    selectedCarType.tagSelect = true;
                    mOrderSettingLayout.setCarType(selectedCarType.groupName, selectedCarType.selectedImgUrl);
                    // A new group list invalidates any drivers chosen for the old group.
                    resetDriver();
                    // 初始化车型列表
                    carTypeAdapter = new SeveralOrderCarTypeAdapter(activity, carTypes2, new SeveralOrderCarTypeAdapter.OnCarItemClickListener() {
                        @Override
                        public void onItemClick(int position, CarType carType) {//选择车型（区分当前选择的车型和之前选择的车型）
                            // Dismissed first, so the dialog also closes when the rider taps the
                            // group already selected.
                            carTypeDialog5.dismiss();
                            // Compared by reference, which works because the adapter hands back
                            // objects from carTypes2.
                            if (selectedCarType != carType) {
                                selectedCarType = carType;
                                TDHelper.onEvent(activity, selectedCarType.groupName, TDHelper.getServerType(productType));
                                mOrderSettingLayout.setCarType(carType.groupName, carType.selectedImgUrl);
                                // Drivers belong to a car group, so changing the group drops them.
                                resetDriver();
                                // The estimate list already holds every group's amount, so the
                                // display is recomputed without a new request.
                                if (canEstimate && estimatedInfos2 != null) {
                                    // 费用预估
                                    refreshFeeDisplay();
                                }
                                carTypeDialog5.dismiss();
                            }
                        }
                    });
                    // Each load replaces the dialog, so it always shows the current city's groups.
                    carTypeDialog5 = initChooseSeveralCarTypeDialog(carTypeAdapter);

                    // Old estimates belong to the previous city; clearing them first makes
                    // refreshFeeDisplay show nothing until the new estimate arrives.
                    estimatedInfos2.clear();
                    refreshFeeDisplay();
                    // Runs only if canEstimate is still true and all inputs are set.
                    fetchFeeEstimate();
                }
            }

            // Offers a retry dialog; the try block keeps a failure to show the dialog, such as a
            // detached fragment, from crashing the app.
            @Override
            public void onFailed2(String errMsg) {
                try {
                    hideLoading();
                    final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", "车型信息加载失败，点击重新加载", "确定");
                    dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
     * Applies a chosen contact for this service: rider name and phone, and a pay type that depends
     * on whether the rider switched between self and someone else.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePassengerEvent(SelectContact event) {
        // Contacts picked for other services are ignored.
        if (event != null && TextUtils.equals(event.serviceType, "10")) {
            //选择的联系人是自己
            if (TextUtils.equals("我", event.name)) {
                passengerName = PaxApp.session.getUserName();
            } else {
                passengerName = event.name;
            }
            // The phone always comes from the event, even when the contact is the user.
            passengerPhone = event.phone;

            selectedContact = event;
            // isDailyOrder still holds the previous choice here (true meaning someone else rode);
            // switching to self or to someone else resets the pay type to index 0 with company
            // payment as default when allowed, while picking the same kind again uses index -1.
            if (isDailyOrder) {
                if (event.isMe) {
                    initPayType(true, 0);
                    if (PaxApp.session.getBizAuth()) {   //如果支持机构支付
                        isBusiness = true;      //默认机构支付
                        mOrderSettingLayout.setmPayType("机构支付");
                    } else {                //如果不支持机构支付
                        isBusiness = false;
                        payTypeId = "0";
                        mOrderSettingLayout.setmPayType("个人支付");
                    }
                } else {
                    initPayType(true, -1);
                }

            } else {
                if (event.isMe) {
                    initPayType(true, -1);
                } else {
                    initPayType(true, 0);
                    if (PaxApp.session.getBizAuth()) {   //如果支持机构支付
                        isBusiness = true;      //默认机构支付
                        mOrderSettingLayout.setmPayType("机构支付");
                    } else {                //如果不支持机构支付
                        isBusiness = false;
                        payTypeId = "0";
                        mOrderSettingLayout.setmPayType("个人支付");
                    }
                }
            }
            // Saved after the branch so the next event can tell whether the kind of rider changed.
            isDailyOrder = event.isMe ? false : true;
            mOrderSettingLayout.setPassenger(isDailyOrder ? event.name : "本人乘车");
        }

    }

    /**
     * Offers to resubmit without designated drivers; on accept the order goes out with driverType
     * "1" and no drivers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReMakeOrder(ChooseOtherDriver message) {
        if (message != null && TextUtils.equals("10", message.serviceTypeId)) {
            final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonTitleDialog(activity,
                    activity.getResources().getString(R.string.app_tip),
                    activity.getResources().getString(R.string.no_appointed_driver_response), "取消", "接受");
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before submitOrder(true), which keeps both values instead of recomputing
                    // them from selectedDriver.
                    driverType = "1";
                    selectedDrivers = "";
                    // 重新下单
                    submitOrder(true);
                    dialog.dismiss();
                }
            });
            dialog.getOtherButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    @Subscribe
    public void onCitySelect(SelectCity event) {
        // No threadMode is given, so this runs on the posting thread (the city picker's, the main
        // one). Car types are per city, so they are loaded for the chosen one. The pickup stands
        // only in cityId (as a located one is taken), so a pickup in another city is dropped.
        CityBean.CityEntity cityEntity = event.cityEntity;
        if (TextUtils.equals(event.serviceType, "10")) {
            cityId = cityEntity.cityName;
            if (upAddressInfo != null && !cityId.equals(upAddressInfo.city)) {
                upAddressInfo = null;
                btnUpAddress.setText("");
            }
            loadCarTypes();
        }

    }

    /**
     * Stores the daily departure time from the picker and starts an estimate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseTimeEvent(SelectSeveralTime event) {//多日接送时间段的选择
        if (event != null && TextUtils.equals(event.serviceType, "10")) {
            String bookingTime = event.time;
            txtOrderTime.setText("每日" + bookingTime);
            // The order request builds its own time from txtOrderTime, while the estimate uses
            // this field.
            departureTime = bookingTime + ":00";
            // Reset to true so a previously missing input does not keep blocking the estimate.
            canEstimate = true;
            fetchFeeEstimate();
        }
    }

    /**
     * Stores a picked pickup or drop-off; a pickup in a new city switches the city, reloads its
     * car groups and clears drivers, otherwise the estimate is requested directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationSelect(SelectPoiInfo event) {
        if (event != null && TextUtils.equals(event.serviceType, "10")) {
            // A picked place must not be replaced by a later location fix.
            locationStopped = true;
            if (event.downLoc) {
                isBusinessFlag = false;
                downAddressInfo = event.poiInfo;
                btnDownAddress.setText(downAddressInfo.name);
                // The drop-off's city is kept apart from cityId and is what the drop-off picker
                // and the order request receive.
                cityCode = downAddressInfo.city;
                canEstimate = true;
                fetchFeeEstimate();
            } else {
                upAddressInfo = event.poiInfo;
                btnUpAddress.setText(upAddressInfo.name);
                // Compares city names; a different pickup city means the car groups and drivers no
                // longer apply.
                if (!cityId.equals(upAddressInfo.city)) {
                    cityId = upAddressInfo.city;
                    canEstimate = true;
                    loadCarTypes();
                    // loadCarTypes fetches the estimate itself after loading, so it is not called
                    // here.
                    cleanDrivers();
                } else {
                    canEstimate = true;
                    fetchFeeEstimate();
                }
            }
        }
    }

    /**
     * Stores the chosen drivers and recomputes the shown fees, which include the designated-driver
     * fee only when drivers were chosen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDriverSelect(SelectDriver event) {
        if (event != null && TextUtils.equals(event.serviceType, "10")) {
            selectedDriver = event;
            // An empty driver list counts as no designated driver.
            isDriverFlag = selectedDriver.dailyDriverInfos.size() > 0;
            //选择指定司机服务
            if (selectedDriver.dailyDriverInfos.size() == 0) {
                mOrderSettingLayout.setDriver("");
            } else {
                mOrderSettingLayout.setDriver("您指定" + selectedDriver.dailyDriverInfos.size() + "位司机");
            }
            refreshFeeDisplay();
        }
    }

    /**
     * Turns the chosen days, as millisecond timestamps, into the display text, the comma-joined
     * date string and startDate, then requests an estimate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeveralDaysSelect(SelectSeveralDays data) {
        if (data != null && TextUtils.equals(data.serviceType, "10")) {
            String serviceTime = "";
            selectedDates = "";
            List<Long> list = data.list;
            // Relies on at least one day being chosen, since the code below reads the first entry
            // and strips a last character.
            dayCount = list.size();
            // Up to five days are listed one by one; more are shown as first day, last day and a
            // day count.
            if (list.size() <= 5) {
                for (int i = 0; i < list.size(); i++) {
                    if (i < list.size() - 1) {
                        serviceTime += DateFormats.formatDisplayDate(list.get(i)) + ",";
                    } else {
                        serviceTime += DateFormats.formatDisplayDate(list.get(i));
                    }
                }
                calendarText.setText(serviceTime);
            } else {
                // The count string is formatted into an HTML resource string, so it is rendered
                // with Html.fromHtml.
                String text = DateFormats.formatDisplayDate(list.get(0)) + "-" + DateFormats.formatDisplayDate(list.get(list.size() - 1)) + String.format(getString(R.string.txt_order_total_day), list.size());
                calendarText.setText(Html.fromHtml(text));
            }
            // Every day is followed by a comma, and the last one is removed below.
            for (int i = 0; i < list.size(); i++) {
                selectedDates += DateFormats.formatDate(list.get(i)) + ",";
            }
            // Cuts the trailing comma, e.g. "d1,d2," becomes "d1,d2".
            selectedDates = selectedDates.substring(0, selectedDates.length() - 1);

            // The estimate is priced at the first chosen day, which is list.get(0), so the order
            // of the list matters.
            startDate = DateFormats.formatDate(list.get(0));
            canEstimate = true;
            fetchFeeEstimate();
        }
    }

    /**
     * Loads the deposit rate and its explanation; until it succeeds priceRate stays 0.0, which
     * blocks every estimate.
     */
    private void fetchPricePrompt() {
        showLoading();
        if (PaxApp.instance.user != null) {
            PassengerApi.fetchSeveralDayOrderPrompt(PaxApp.instance.user.token, new RequestCallback() {
                @Override
                public void onSuccess(Object body) {
                    hideLoading();
                    if (body != null) {
                        Gson gson = new Gson();
                        SeveralDayOrderPromptResponse response = gson.fromJson(body.toString(), new TypeToken<SeveralDayOrderPromptResponse>() {
                        }.getType());
                        if (response.returnCode.equals("0")) {
                            // The server sends the rate as a whole percentage, e.g. "30" → 30 /
                            // 100.0 = 0.3; a non-integer string would throw.
                            priceRate = Double.valueOf(Integer.valueOf(response.multiParam.priceRate) / 100.0 + "");
                            pricePrompt = response.multiParam.pricePrompt;
                        } else {
                            MyHelper.showToastNomal(activity, PassengerUtils.getErrorMessage(response.returnCode));
                        }
                    }
                }

                @Override
                public void onFailed(String error) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Puts the order on makeOrderPre, which the pending screen and the success screen after it
     * read: rider, both places, car type, fee, and the days, daily time, deposit and driver fee.
     */
    private void prepareMakeOrder() {
        // Filled on every submit so the pending screen receives the values of this attempt.
        makeOrderPre.serviceTypeId = productType;
        makeOrderPre.startCityName = cityId;
        makeOrderPre.riderName = passengerName;
        makeOrderPre.riderPhone = passengerPhone;
        makeOrderPre.bookingStartAddr = upAddressInfo.name;
        makeOrderPre.bookingStartPointLo = upAddressInfo.location.longitude + "";
        makeOrderPre.bookingStartPointLa = upAddressInfo.location.latitude + "";
        makeOrderPre.bookingEndAddr = downAddressInfo.name;
        makeOrderPre.bookingEndPointLo = downAddressInfo.location.longitude + "";
        makeOrderPre.bookingEndPointLa = downAddressInfo.location.latitude + "";
        makeOrderPre.groupIds = selectedCarType.groupId;
        makeOrderPre.estimatedAmount = estimatedFee;
        makeOrderPre.estimatedId = estimatedId;
        makeOrderPre.isBussniss = isBusiness;
        // Takes the displayed text, so for more than five days this is the range-and-count form,
        // not the date list.
        makeOrderPre.bookingDateStr = calendarText.getText().toString();
        makeOrderPre.bookingTime = txtOrderTime.getText().toString();
        makeOrderPre.orderDeposit = totalFee;
        // The cast drops any fraction, e.g. 30.5 becomes "30".
        makeOrderPre.designatedDriverFee = (int) designatedDriverFee + "";
    }

    /**
     * Sends the order and handles the response; isReOrderThird true keeps the driver fields
     * already set by onReMakeOrder instead of rebuilding them.
     */
    private void submitOrder(boolean isReOrderThird) {
        showLoading();

        // "1" is personal payment and "2" company payment.
        String payMode = "1";

        if (isBusiness) {
            payMode = "2";
        }
        prepareMakeOrder();
        // Removes the "每日" prefix set by onChooseTimeEvent and adds seconds, e.g. "每日08:30"
        // becomes "08:30:00".
        String startTime = txtOrderTime.getText().toString().replaceAll("每日", "");
        String startTime2 = startTime + ":00";
        String longitudeStart = upAddressInfo.location.longitude + "";
        String latitudeStart = upAddressInfo.location.latitude + "";
        String longitudeEnd = downAddressInfo.location.longitude + "";
        String latitudeEnd = downAddressInfo.location.latitude + "";
        String startAddress = calendarText.getText().toString();
        // Full addresses join the POI snippet and the name.
        String address1 = upAddressInfo.address + upAddressInfo.name;
        String address3 = downAddressInfo.address + downAddressInfo.name;
        // A fresh order takes drivers from selectedDriver; a resubmission keeps the cleared list.
        if (!isReOrderThird) {
            selectedDrivers = MyHelper.getSelectDrivers(selectedDriver);
        }
        if (!isReOrderThird) {
            // "2" means designated drivers were chosen, "1" that any driver may take the order.
            driverType = isDriverFlag ? "2" : "1";
        }
        // The pending screen receives the same driver type as the request.
        makeOrderPre.isOtherDrivers = driverType;
        // Sends the city id mapped from cityId as well as the raw cityId and cityCode, plus the
        // deposit in totalFee.
        PassengerApi.placeNormalOrder(PaxApp.instance.user.token, payMode, selectedDates, startAddress, startTime2, passengerName, passengerPhone, longitudeStart,
                latitudeStart, longitudeEnd, latitudeEnd, address1, address3, MyHelper.getCurCityId(cityId), "10", "0", selectedCarType.groupId, estimatedFee, activityId, totalFee, "0", driverType, currentAddress, longitude, latitude, estimatedId, cityId, cityCode,
                PaxApp.instance.user.userName,
                selectedDrivers, new RequestCallback() {
                    @Override
                    public void onSuccess(Object body) {
                        hideLoading();
                        if (body != null) {
                            Gson gson = new Gson();
                            final SeveralDaysOrderResponse response = gson.fromJson(body.toString(), new TypeToken<SeveralDaysOrderResponse>() {
                            }.getType());
                            // Each return code leads to its own dialog or screen; "0" opens the
                            // pending order.
                            switch (response.returnCode) {
                                // Account problems offer a call to customer service; if the dial
                                // intent fails a permission message is shown.
                                case "187"://账户异常
                                case "188":
                                case "117":
                                    alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                            activity.getResources().getString(
                                                    R.string.alert_account_exception), R.string.app_ok);
                                    alertDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                alertDialog.dismiss();
                                                startActivity(new Intent(Intent.ACTION_DIAL)
                                                        .setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                            } catch (Exception e) {
                                                MyHelper.showToastCenter(activity,
                                                        getString(R.string.alert_phone_permission_forbidden));
                                            }
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                                // For this code and for 135 and 146 the server already created the
                                // order, so the rider either continues to the pending screen or
                                // the order is cancelled with reason "13".
                                case "140"://不能支付订单
                                    alertDialog = DialogUtil.createCommonHintTitleDialog(activity,
                                            R.string.alert_may_unable_pay_order);
                                    alertDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openPendingOrder(response.multiOrderNo, response.multiOrderId);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.setOtherClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancels the order the server has just created.
                                            timeOutCancel(response.multiOrderId, response.multiOrderNo, "13");
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;

                                // Same two choices as 140, with an over-limit message.
                                case "135": //订单费用超出限额
                                    alertDialog = DialogUtil.createCommonHintTitleDialog(activity,
                                            R.string.alert_order_fee_out_of_limit);
                                    alertDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openPendingOrder(response.multiOrderNo, response.multiOrderId);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.setOtherClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            timeOutCancel(response.multiOrderId, response.multiOrderNo, "13");
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                                // Offers only the recharge screen.
                                case "136": //余额不足，去充值
                                    alertDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_go_recharge);
                                    alertDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            IntentUtil.redirect(activity, AccountActivity.class, false, null);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                                // The message includes the company quota sent by the server.
                                case "146"://企业额度不足
                                    alertDialog = DialogUtil.createCommonHintTitleDialog(activity,
                                            activity.getResources().getString(R.string.alert_order_fee_out_of_limit_money,
                                                    response.authorizeQuota));
                                    alertDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openPendingOrder(response.multiOrderNo, response.multiOrderId);
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.setOtherClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            timeOutCancel(response.multiOrderId, response.multiOrderNo, "13");
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                                // The message template is filled with the cancel count and the
                                // restriction hours from the response.
                                case "160":
                                    alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, String.format(PassengerUtils.getErrorMessage("160"), response.cancelCount,
                                            response.restrictedHours), R.string.app_ok);
                                    alertDialog.show();
                                    break;
                                // Shows a fixed message with a single OK button.
                                case "190":
                                    alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                            activity.getResources().getString(R.string.alert_now_order_assign_driver), R.string.app_ok);
                                    alertDialog.show();
                                    break;
                                // Shows the server's own message with recharge and cancel buttons.
                                case "204":
                                    alertDialog = DialogUtil.createCommonHintTitleDialog(activity, response.msg);
                                    alertDialog.getOkButton().setText("立即充值");
                                    alertDialog.getOtherButton().setText(getString(R.string.app_cancel));
                                    alertDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivity(new Intent(activity, AccountActivity.class));
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.setOtherClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                                // Success goes straight to the pending screen.
                                case "0":
                                    openPendingOrder(response.multiOrderNo, response.multiOrderId);
                                    break;
                                // Prefers the server's message and falls back to the text mapped
                                // from the return code.
                                default:
                                    if (!response.msg.equals("")) {
                                        alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, response.msg,
                                                R.string.app_ok);
                                        alertDialog.show();
                                    } else {
                                        alertDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                                PassengerUtils.getErrorMessage(response.returnCode),
                                                R.string.app_ok);
                                        alertDialog.show();
                                    }
                                    break;

                            }
                        }
                    }

                    // Network failures show the generic message for code "999".
                    @Override
                    public void onFailed(String error) {
                        hideLoading();
                        MyHelper.showToastCenter(activity, PassengerUtils.getErrorMessage("999"));
                    }
                });
    }

    /**
     * Logs the order event and opens the pending screen with the order ids and the makeOrderPre
     * filled by prepareMakeOrder.
     */
    private void openPendingOrder(String multiOrderNo, String multiOrderId) {
        PassengerUtils.trackOrderEvent(activity, productType, isBusiness);
        NormalOrderPendingActivity.start(activity, productType, multiOrderNo, multiOrderId, isBusiness, selectedCarType.groupId, upAddressInfo.location, makeOrderPre);

    }


    /**
     * Cancels an order created by the server but not continued, passing the caller's reason code;
     * submitOrder passes "13".
     */
    @Override
    public void timeOutCancel(String orderId, String orderNo, String returnCode) {
        PassengerApi.asynCancelOrder(PaxApp.instance.user.token, "0", orderId, orderNo, returnCode, new ResultCallback() {
            @Override
            public void result(Object body) {
                if (body != null) {
                    JSONObject responseJson = ((JSONObject) body);
                    try {
                        responseJson.getString("returnCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Recomputes the total, the deposit, the discount and the driver fee from the selected group's
     * estimate; it shows nothing until estimatedInfos2 holds an entry for that group.
     */
    private void refreshFeeDisplay() {

        /**
         * 广告费
         */
        String feeAd = PaxApp.session.getDiscountMessage();
        // The discount rate is a percentage as a string; empty means only the message is shown.
        String feeAdRate = PaxApp.session.getDiscountRate();
        boolean feeAdAvaliable = PaxApp.session.getDiscountSwitch();
        // With no estimates nothing changes, so the earlier fee texts stay.
        if (estimatedInfos2 != null && estimatedInfos2.size() > 0) {
            for (EstimatedInfo estimatedInfo : estimatedInfos2) {
                if (TextUtils.equals(selectedCarType.groupId, estimatedInfo.groupId)) {
                    // Daily amount times days, e.g. "200" over 3 days gives 600.
                    int fee = Integer.parseInt(estimatedInfo.amount) * dayCount;
                    estimatedFee = fee + "";
                    estimatedId = estimatedInfo.estimatedId;
                    mOrderSettingLayout.setestSeveralFee(estimatedInfo.amount, estimatedFee);
                    mOrderSettingLayout.setEstFeeVisibility(View.VISIBLE);
                    if (feeAdAvaliable) {
                        mOrderSettingLayout.setEstFeeAdVisibility(View.VISIBLE);
                        // Stops before reading colors from resources when the fragment is no
                        // longer attached.
                        if (getActivity() == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(feeAdRate)) {
                            // Discount for one day rounded up, e.g. rate "5" and amount "210" give
                            // ceil(10.5) = 11.
                            int adCost = (int) Math.ceil(ConvertUtils.convert2Double(feeAdRate) * Integer.parseInt(estimatedInfo.amount) / 100.0);
                            mOrderSettingLayout.setestSeveralFeeAd(feeAd, adCost + "");
                        } else {
                            mOrderSettingLayout.setestFeeAd(feeAd);
                        }
                        /**
                         * 指定司机(判断是否有司机，如果司机为空则不显示指定司机)
                         */
                        if (isDriverFlag) {
                            designatedDriverFee = Double.parseDouble(estimatedInfo.designatedDriverFee);
                            driverFeeText.setVisibility(View.VISIBLE);
                        } else {
                            designatedDriverFee = 0;
                            driverFeeText.setVisibility(View.GONE);
                        }

                        // Deposit is the total times the rate, truncated, e.g. 600 × 0.3 = 180.
                        totalFee = "" + (int) (fee * priceRate);

                        // The info icon opens the deposit rate explanation.
                        aboutIcon.setVisibility(View.VISIBLE);

                        priceLabelText.setText(SpannableStringUtils.getBuilder("车费订金")
                                .setForegroundColor(getResources().getColor(R.color.first_text_color))
                                .create());
                        // The currency sign is drawn smaller and the amount larger than the text
                        // size.
                        priceValueText.setText(SpannableStringUtils.getBuilder("￥")
                                .setForegroundColor(getResources().getColor(R.color.btn_can_click_color))
                                .setProportion(0.8f)
                                .append(totalFee)
                                .setForegroundColor(getResources().getColor(R.color.btn_can_click_color))
                                .setProportion(1.3f)
                                .create());
                        driverFeeText.setText(SpannableStringUtils.getBuilder("指定司机")
                                .setForegroundColor(getResources().getColor(R.color.first_text_color))
                                .append("￥")
                                .setForegroundColor(getResources().getColor(R.color.btn_can_click_color))
                                .setProportion(0.8f)
                                .append((int) designatedDriverFee + "")
                                .setForegroundColor(getResources().getColor(R.color.btn_can_click_color))
                                .setProportion(1.3f)
                                .create());
                        // Both branches show the same label and differ only in text sizes and the
                        // discount row.
                        prePayText.setText("需预付：");
                    } else {

                        /**
                         * 指定司机(判断是否有司机，如果司机为空则不显示指定司机)
                         */
                        if (isDriverFlag) {
                            designatedDriverFee = Double.parseDouble(estimatedInfo.designatedDriverFee);
                            driverFeeText.setVisibility(View.VISIBLE);
                        } else {
                            designatedDriverFee = 0;
                            driverFeeText.setVisibility(View.GONE);
                        }
                        // Same deposit formula as with the discount shown.
                        totalFee = "" + (int) (fee * priceRate);

                        aboutIcon.setVisibility(View.VISIBLE);

                        priceLabelText.setText(SpannableStringUtils.getBuilder("车费订金")
                                .setForegroundColor(getResources().getColor(R.color.first_text_color))
                                .create());
                        priceValueText.setText(SpannableStringUtils.getBuilder("￥")
                                .setForegroundColor(getResources().getColor(R.color.btn_can_click_color))
                                .setProportion(0.8f)
                                .append(totalFee)
                                .setForegroundColor(getResources().getColor(R.color.btn_can_click_color))
                                .setProportion(1.5f)
                                .create());

                        driverFeeText.setText(SpannableStringUtils.getBuilder("指定司机")
                                .setForegroundColor(getResources().getColor(R.color.first_text_color))
                                .append("￥")
                                .setForegroundColor(getResources().getColor(R.color.btn_can_click_color))
                                .setProportion(0.6f)
                                .append((int) designatedDriverFee + "")
                                .setForegroundColor(getResources().getColor(R.color.btn_can_click_color))
                                .setProportion(1.5f)
                                .create());
                        prePayText.setText("需预付：");
                        // The discount row is hidden when the discount switch is off.
                        mOrderSettingLayout.setEstFeeAdVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 广告详情点击关闭弹窗
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseDialog(ShowAdCloseDialog event) {
        // Closes the car group and pay type dialogs when an ad detail asks for it; each is checked
        // for null because they exist only after their first creation.
        if (event.close) {
            if (carTypeDialog5 != null && carTypeDialog5.isShowing()) {
                carTypeDialog5.dismiss();
            }
            if (payWayDialog != null && payWayDialog.isShowing()) {
                payWayDialog.dismiss();
            }

        }
    }
}
