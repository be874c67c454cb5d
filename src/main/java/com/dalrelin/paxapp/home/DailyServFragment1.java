/*
 * Runs a chartered-car booking screen where the user picks car types and counts, a pickup point, a
 * time, a package, a rider, drivers and a pay way, sees a running price, and submits the order.
 * initViews wires the car-type adapter, starts location with reverse geocoding to fill the pickup,
 * and requests car types and the time limit. A successful car-type load then requests fee
 * estimates and package data. Choices made in other activities come back as EventBus events on the
 * @Subscribe methods, which write the inherited form fields (grpIds, upAddressInfo, orderTime,
 * productType, selectedDriver, cityId) that submitOrder later reads. EventBus registration in
 * initListener is paired with unregistration in onDestroy.
 */
package com.dalrelin.paxapp.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.valmetor.gbpassenger.activity.DateTimePickerDailyRental;
import com.valmetor.gbpassenger.common.DateFormats;
import com.valmetor.gbpassenger.dailyrental.adapter.CarTypeAdapter;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.ChooseDayOrHalfActivity;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.activity.FeeDetailDailyActivity;
import com.dalrelin.paxapp.activity.LocationPickerActivity;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.activity.PaxSelectorActivity;
import com.dalrelin.paxapp.adapter.TextCheckAdapter;
import com.dalrelin.paxapp.bean.CarTypeResponse;
import com.dalrelin.paxapp.bean.DailyCombo;
import com.dalrelin.paxapp.bean.DailyDriverInfo;
import com.dalrelin.paxapp.bean.DailyRentalOrderToPoll;
import com.dalrelin.paxapp.bean.DailyTimeLimitInfo;
import com.dalrelin.paxapp.bean.FeeEstimateResponse;
import com.dalrelin.paxapp.bean.PayWayData;
import com.dalrelin.paxapp.bean.PoiInfoBean;
import com.dalrelin.paxapp.bean.data.NormalSelectTime;
import com.dalrelin.paxapp.bean.data.SelectCombo;
import com.dalrelin.paxapp.bean.data.SelectContact;
import com.dalrelin.paxapp.bean.data.SelectDriver;
import com.dalrelin.paxapp.bean.data.SelectPoiInfo;
import com.dalrelin.paxapp.bean.data.ShowAdCloseDialog;
import com.dalrelin.paxapp.helper.ConvertUtils;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.IntentUtil;
import com.dalrelin.paxapp.helper.LocationHelper;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.helper.TDHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the form state (grpIds, extraInfo, estimatedInfos, cityId, cityCode, productType,
 * driverType, selectedDriver, orderTime, the address infos and the pay-way fields) is declared by
 * HomeChildFragment or an ancestor, not here, and this class reads and writes it directly.
 */
@NBSInstrumented
@SuppressWarnings("deprecation")
public class DailyServFragment1 extends HomeChildFragment implements
        View.OnClickListener {
    /**
     * Rebuilt on every count change to hold only the car types whose count is above zero; it feeds
     * the car-number check before booking and the fee detail screen.
     */
    private List<CarType> selectedCarTypes = new ArrayList<CarType>();
    private TextView feeText;
    private CarTypeAdapter carTypeAdapter;
    private LocationHelper locationHelper;
    private GeocodeSearch geocodeSearch;
    /**
     * Set by stopLocation once the user opens the location picker; later location fixes are still
     * saved but no longer start a reverse geocode, so a picked pickup point is not replaced by the
     * current position.
     */
    private boolean locationStopped;
    private LinearLayout feeDetailLayout;
    private RelativeLayout halfComboLayout;// 单天半天
    /**
     * Stays null until the package query returns; while it is null, tapping the package row
     * retries the load instead of opening the chooser.
     */
    private DailyCombo dailyCombo;
    public RelativeLayout riderLayout;// 乘车人
    public TextView riderText;
    /**
     * Sent with the order together with passengerUserName; both start as the logged-in user and
     * are replaced by onChoosePassengerEvent.
     */
    private String passengerName;// 乘车人姓名
    private String passengerUserName;// 乘车人手机号
    private TextView comboText;
    public RelativeLayout selectDriverLayout;// 指定司机
    public TextView selectDriverText;
    private RelativeLayout payWhoLayout;// 支付方式
    private TextView payTypeText;
    /**
     * Comma-joined group ids of every car type loaded for the current city, for example "11,12",
     * handed to the driver picker.
     */
    private String carGroupIds; // 车型组ids
    /**
     * Filled from MyHelper.getSelectDrivers in submitOrder and cleared by resetDriverSelection.
     */
    private String selectedDriversJson;// 选择的司机
    private DialogUtil.PassengerDialog passengerDialog;
    /**
     * Static, so its value is shared by every instance of this fragment and outlives it; it stays
     * 0 until loadTimeLimit succeeds once.
     */
    private static int limitMinutes;
    public ScrollView scrollView;
    /**
     * Bound to the thread that constructs the fragment; used only to post the scroll so it runs
     * after the current event has been handled.
     */
    public Handler uiHandler = new Handler();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment machinery, not by the inflater.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_serv_daily, container,false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        selectedIndex = 2;
        // "1" is the value used while no driver is chosen; onDriverSelect switches it to "2" once
        // at least one driver is picked, and the booking check tests for "2".
        driverType = "1";
        feeText = (TextView) findView(R.id.fee_number);
        feeDetailLayout = (LinearLayout) findView(R.id.go_fee_detail);
        halfComboLayout = (RelativeLayout) findView(R.id.layout_choose_daily_half_combo);
        comboText = (TextView) findView(R.id.tv_choose_combo);
        riderLayout = (RelativeLayout) findView(R.id.layout_make_order_rider);
        riderText = (TextView) findView(R.id.txt_show_make_order_rider);
        selectDriverLayout = (RelativeLayout) findView(R.id.layout_make_order_select_driver);
        selectDriverText = (TextView) findView(R.id.txt_make_order_select_driver);
        payWhoLayout = (RelativeLayout) findView(R.id.layout_show_who_pay_order);
        payTypeText = (TextView) findView(R.id.tv_pay_type);
        selectDriverLayout = (RelativeLayout) findView(R.id.layout_make_order_select_driver);
        selectDriverText = (TextView) findView(R.id.txt_make_order_select_driver);
        scrollView = (ScrollView) findView(R.id.scroll_org_make_order);
        
        // With no logged-in user the rider name, phone and rider text stay unset, so the
        // empty-rider check in onClick stops a booking attempt.
        if (PaxApp.instance.user != null) {
            this.passengerName = PaxApp.instance.user.name;
            this.passengerUserName = PaxApp.instance.user.userName;
            riderText.setText("本人乘车");
        }
        // Runs before loadCarTypes below, which sends no request while cityId is empty.
        initCity();
        // "6" is the starting type; loadCombo shows the all-day title for "6" and the half-day
        // title for any other type.
        productType = "6";
        // The listener fires on each count change with the adapter's full car-type list, zero
        // counts included.
        carTypeAdapter = new CarTypeAdapter(activity,
                R.layout.dailyrental_car_type_item, null,
                new CarTypeAdapter.OnCarTypesChangedListener() {
                    @Override
                    public void onCarTypesChanged(List<CarType> carTypes) {
                        // Runs before selectedCarTypes is rebuilt, so it works from the list
                        // passed in rather than the previous selection.
                        updateFeeText(carTypes);// 刷新底部的实时总价
                        selectedCarTypes.clear();
                        String descStr = "";
                        String grpIdStr = "";
                        for (CarType carType : carTypes) {
                            if (carType.count > 0) {
                                descStr += "<" + carType.count + "辆>"
                                        + carType.groupName;//底部选中几辆车的显示
                                // Builds "groupId:count" pairs for the selected types only; for A
                                // with 2, B with 0 and C with 1 the loop leaves "A:2,C:1," and the
                                // trim below gives "A:2,C:1".
                                grpIdStr += carType.groupId + ":"
                                        + carType.count + ",";
                                selectedCarTypes.add(carType);
                            }
                        }
                        // When nothing is selected the string stays empty, so grpIds becomes "",
                        // which blocks booking and makes updateDiscountAmount show only the bare
                        // discount title.
                        if (grpIdStr.lastIndexOf(",") >= 0) {
                            grpIdStr = grpIdStr.substring(0,
                                    grpIdStr.length() - 1);
                        }
                        grpIds = grpIdStr;
                        // 点亮按钮
                        updateOrderButton();
                        // grpIds is passed only to tell "some car selected" from "none"; the
                        // discount sum itself comes from extraInfo, which updateFeeText set just
                        // above.
                        updateDiscountAmount(grpIds);//优惠友情提示
                        // Posted rather than run inline so the scroll happens after the list
                        // changes from this callback have been handled.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);// 移动到下部
                            }
                        });
                    }
                });
        // The adapter's server type must match productType because it is reset whenever the
        // package type changes in onComobSelect.
        carTypeListView.bindAdapter(carTypeAdapter);
        carTypeAdapter.setServerType(productType);
        feeText.setText("￥0");
        // The location callback uses geocodeSearch, which is only assigned by initGeocodeSearch on
        // the next line.
        startLocation();
        initGeocodeSearch();
        // Loads car types, which in turn triggers the fee estimate and package requests; the time
        // limit request is independent of it.
        loadCarTypes();
        loadTimeLimit();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The pay-way label below reads payWays at payWayIndex, so the list must be non-empty by
        // this point or get throws.
        initPayType(true, 0);
        // Whether the session has business authorisation picks the default label, "机构支付" when it
        // has and "个人支付" otherwise.
        isBusiness = PaxApp.session.getBizAuth();
        if (mOrderSettingLayout != null) {
            mOrderSettingLayout.setmPayType(isBusiness ? "机构支付" : "个人支付");
        }
        payTypeText.setText(payWays.get(payWayIndex).name);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Paired with the unregister in onDestroy; the @Subscribe methods below only receive
        // events while registered.
        EventBus.getDefault().register(this);
        riderLayout.setOnClickListener(this);
        // onClick dispatches on view id, so each view registered here must carry one of the ids
        // handled in its switch to have any effect.
        btnOrderTime.setOnClickListener(this);
        btnUpAddress.setOnClickListener(this);
        btnDownAddress.setOnClickListener(this);
        selectDriverLayout.setOnClickListener(this);
        btnMakeOrder.setOnClickListener(this);
        feeDetailLayout.setOnClickListener(this);
        halfComboLayout.setOnClickListener(this);
        payWhoLayout.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fetches the booking time limit that is passed to the date picker; nothing is requested
     * without a logged-in user, and a failure keeps the previous limitMinutes.
     */
    private void loadTimeLimit() {
        if (PaxApp.instance.user != null) {
            PassengerApi.getCharteredOrderTimeLimit(
                    PaxApp.instance.user.token, new RequestCallback() {

                        @Override
                        public void onSuccess(Object object) {
                            if (object != null) {
                                Gson gson = new Gson();
                                TypeToken<DailyTimeLimitInfo> typeToken = new TypeToken<DailyTimeLimitInfo>() {
                                };
                                DailyTimeLimitInfo timeLimitInfo = gson.fromJson(
                                        object.toString(), typeToken.getType());
                                // Only a "0" return code updates the limit; the value is
                                // multiplied by 60 and truncated, so a time of "1.5" gives 90 and
                                // "0.51" gives 30.
                                if ("0".equals(timeLimitInfo.returnCode)) {
                                    limitMinutes = (int) (60 * Double
                                            .parseDouble(timeLimitInfo.time));
                                }
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                        }

                    });
        }
    }

    /**
     * Each location fix is saved to the store and, until stopLocation runs, starts a reverse
     * geocode whose result may fill the pickup point.
     */
    private void startLocation() {
        locationHelper = new LocationHelper(activity,
                new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        if (location != null) {
                            PaxApp.store.saveLocation(location);// 保存当前定位
                            LatLng curLatLng = new LatLng(location.getLatitude(),
                                    location.getLongitude());
                            // Reverse-geocode query around the fix with a 200 radius and the
                            // "autonavi" coordinate type string, as the AMap search API expects.
                            RegeocodeQuery query = new RegeocodeQuery(
                                    new LatLonPoint(curLatLng.latitude,
                                            curLatLng.longitude), 200,
                                    "autonavi");
                            // After stopLocation the fix is still saved above, but no geocode
                            // starts, so the pickup chosen in the picker is kept.
                            if (!locationStopped) {
                                geocodeSearch.getFromLocationAsyn(query);
                            }
                        }
                    }
                });
        locationHelper.startLocation();
    }

    /**
     * The listener turns a reverse-geocode result into a PoiInfoBean for the pickup, using the
     * first nearby POI.
     */
    private void initGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(activity);
        geocodeSearch
                .setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result,
                                                    int rCode) {
                        // A null result or any rCode other than 1000 is dropped without feedback,
                        // leaving the pickup unset.
                        if (result != null && rCode == 1000) {
                            // This local cityCode hides the inherited cityCode field; the field is
                            // not changed here.
                            String cityCode = "";
                            RegeocodeQuery query = result.getRegeocodeQuery();
                            // 获取逆地址编码结果
                            RegeocodeAddress regeocodeAddress = result
                                    .getRegeocodeAddress();
                            if (regeocodeAddress == null) {
                                return;
                            }
                            if (regeocodeAddress != null) {
                                String city = regeocodeAddress.getCity();
                                List<PoiItem> poiList = regeocodeAddress
                                        .getPois();
                                if (poiList != null && poiList.size() > 0) {
                                    // Only the first POI in the list is used; an empty or null
                                    // list leaves the pickup as it was.
                                    PoiItem firstPoi = poiList.get(0);
                                    PoiInfoBean info = new PoiInfoBean();
                                    info.name = firstPoi.getTitle();
                                    info.uid = firstPoi.getPoiId();
                                    info.address = firstPoi.getSnippet();
                                    // Strips a trailing "市" so "上海市" becomes "上海", the form
                                    // compared with cityId below; a city without that suffix
                                    // leaves info.city as the new PoiInfoBean holds it.
                                    if (city.endsWith("市")) {
                                        info.city = city.substring(0,
                                                city.length() - 1);
                                    }
                                    // The POI entrance is preferred as the pickup coordinate; its
                                    // own point is used only when it has no entrance.
                                    if (firstPoi.getEnter() != null) { // 入口地址
                                        info.location = new LatLng(firstPoi
                                                .getEnter().getLatitude(),
                                                firstPoi.getEnter()
                                                        .getLongitude());
                                    } else {
                                        info.location = new LatLng(firstPoi
                                                .getLatLonPoint()
                                                .getLatitude(), firstPoi
                                                .getLatLonPoint()
                                                .getLongitude());
                                    }
                                    // cityId is compared with city names here and is sent under
                                    // the "cityName" key in onClick, so it holds a city name in
                                    // this class.
                                    cityCode = MyHelper.getCurCityId(info.city);
                                    if (!"".equals(cityCode)) {
                                        // The pickup is filled only when the city resolves to a
                                        // non-empty id and equals the current cityId, so a fix in
                                        // another city never moves the pickup or triggers a
                                        // car-type reload.
                                        if (TextUtils.equals(cityId, info.city)) {
                                            upAddressInfo = info;
                                            btnUpAddress.setText(info.name);
                                        }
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
     * Sends nothing without a logged-in user or an empty cityId; it is called again from the
     * package row, the failure dialog and a pickup city change.
     */
    private void loadCarTypes() {
        if (PaxApp.instance.user != null && !TextUtils.isEmpty(cityId)) {
            checkCarType(true, MyHelper.getCurCityId(cityId),
                    new HomeChildFragment.DataCallback<CarTypeResponse>() {

                        @Override
                        public void onResult(CarTypeResponse carResponse) {
                            // Chosen drivers belong to the previous car list, so they are dropped
                            // before the new list is shown.
                            resetDriverSelection();//切换城市后重置司机选择
                            // 显示车型
                            carTypeAdapter.clear();
                            carTypeAdapter.addAll(carResponse.charteredgroup);
                            carGroupIds = "";

                            // Joins every group id with commas; an empty charteredgroup list
                            // leaves carGroupIds "", which the isEmpty check below leaves
                            // untouched.
                            for (int i = 0; i < carResponse.charteredgroup.size(); i++) {
                                carGroupIds += carResponse.charteredgroup.get(i).groupId
                                        + ",";
                            }
                            if (!TextUtils.isEmpty(carGroupIds)) {
                                carGroupIds = carGroupIds.substring(0,
                                        carGroupIds.length() - 1);
                            }
                            carTypeAdapter.notifyDataSetChanged();
                            // 设置车型和重新设置高度
                            ViewUtils.setListViewHeight(carTypeListView);
                            // Cleared so no "groupId:count" pairs from the previous list are sent
                            // with the new one.
                            grpIds = "";
                            // 加载套餐
                            loadFeeEstimate();
                            loadCombo(carResponse.charteredgroup);
                            txtFlexoSwitch.setText("");
                            txtFlexoSwitch.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailed2(String msg) {
                            // Any exception from building or showing the dialog is printed and
                            // swallowed, which leaves the user without the retry button.
                            try {
                                final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", "车型信息加载失败，点击重新加载", "确定");
                                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSEventTraceEngine.onClickEventEnter(v, this);
                                        // Retrying repeats the whole load, including the driver
                                        // reset and the estimate and package requests.
                                        loadCarTypes();
                                        dialog.dismiss();
                                        NBSEventTraceEngine.onClickEventExit();
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    /**
     * Sends the comma-joined group ids of the given car types, "" for an empty list, and keeps the
     * package data for the chooser.
     */
    private void loadCombo(List<CarType> carTypes) {
        String groupId = "";
        for (CarType carType : carTypes) {
            groupId += carType.groupId + ",";
        }
        if (!TextUtils.isEmpty(groupId)) {
            groupId = groupId.substring(0, groupId.length() - 1);
        }
        PassengerApi.querySetMeal(MyHelper.getCurCityId(cityId), groupId, new JsonResponseHandler<DailyCombo>() {

            @Override
            public void onResponse(int code, DailyCombo object, String error) {
                DailyCombo dailyCombo = (DailyCombo) object;
                handleCombo(code, dailyCombo, error);
            }

            public void handleCombo(int code, DailyCombo dailyCombo, String msg) {
                // Removes "套餐" from both titles, so "全天套餐" is shown as "全天"; replaceAll takes a
                // regex, which here matches the literal text.
                if (dailyCombo.allDayTitle.contains("套餐")) {
                    dailyCombo.allDayTitle = dailyCombo.allDayTitle.replaceAll("套餐", "");
                }
                if (dailyCombo.halfDayTitle.contains("套餐")) {
                    dailyCombo.halfDayTitle = dailyCombo.halfDayTitle.replaceAll("套餐", "");
                }
                // "6" shows the all-day title and every other type the half-day title;
                // onComobSelect later overwrites the text with the chosen title.
                if (productType.equals("6")) {
                    comboText.setText(dailyCombo.allDayTitle);
                } else {
                    comboText.setText(dailyCombo.halfDayTitle);
                }
                // Stored on the fragment, not the local, so the package row can open
                // ChooseDayOrHalfActivity with it.
                DailyServFragment1.this.dailyCombo = dailyCombo;
            }
        });
    }

    /**
     * 根据预约时间加载对应的车型价格
     */
    private void loadFeeEstimate() {
        // Estimates are requested per city id, productType and booking date, so this runs again
        // after each car-type load and package change.
        if (MyHelper.getCurCityId(cityId) == null
                || MyHelper.getCurCityId(cityId).equals("")) {
            return;
        }

        if (PaxApp.instance.user == null) {
            return;
        }
        // hideLoading runs on both return-code branches and on failure below.
        showLoading();
        PassengerApi.charteredOrderEstimatedAmount(
                MyHelper.getCurCityId(cityId), productType,
                PaxApp.instance.user.token, MyHelper.getBookingDate(orderTime),
                new RequestCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        if (object != null) {
                            Gson gson = new Gson();
                            TypeToken<FeeEstimateResponse> typeToken = new TypeToken<FeeEstimateResponse>() {
                            };
                            FeeEstimateResponse result = gson.fromJson(
                                    object.toString(), typeToken.getType());
                            if ("0".equals(result.returnCode)) {
                                hideLoading();
                                estimatedInfos.clear();
                                // Replaces the whole estimate list, then reprices the adapter's
                                // current counts and refreshes the discount hint from the new
                                // total.
                                estimatedInfos.addAll(result.estimated);
                                updateFeeText(carTypeAdapter.getCarTypes());
                                updateDiscountAmount(grpIds);
                            } else {
                                hideLoading();
                                // A non-zero return code keeps the old estimates and shows the
                                // message for that code.
                                MyHelper.showToastCenter(activity,
                                        PassengerUtils
                                                .getErrorMessage(result.returnCode));
                            }
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        hideLoading();
                        // A request failure shows the message looked up for "999".
                        MyHelper.showToastCenter(activity,
                                PassengerUtils.getErrorMessage("999"));
                    }

                });
    }

    /**
     * 更新总价格文字
     *
     * @param carTypes
     */
    private void updateFeeText(List<CarType> carTypes) {
        // Sums count × estimate for every car-type and estimate pair with equal group ids; for A
        // with 2 at "300" and B with 1 at "500" the total is 1100, and an estimate id that appears
        // twice is counted twice.
        double totalAmount = 0;
        for (int i = 0; i < carTypes.size(); i++) {
            for (int j = 0; j < estimatedInfos.size(); j++) {
                if (carTypes.get(i).groupId.equals(estimatedInfos.get(j).groupId)) {
                    // Each estimate amount must parse as a double or parseDouble throws
                    // NumberFormatException.
                    totalAmount += (carTypes.get(i).count * Double
                            .parseDouble(estimatedInfos.get(j).amount));
                }
            }
        }

        // A zero total is stored as "0" so the fee-detail click and other callers can test for it
        // as text; other totals go through ViewUtils.formatAmount.
        if (totalAmount == 0) {
            int num = (int) totalAmount;
            extraInfo = num + "";
        } else {
            extraInfo = ViewUtils.formatAmount(totalAmount);
        }
        // extraInfo is also the fee sent with the order, the base of the discount hint and the
        // gate for the fee detail screen.
        feeText.setText("￥" + extraInfo);
    }

    /**
     * Builds a JSON array with one object of five fields per driver; a null list gives "[]".
     */
    public String driverInfosToJson(List<DailyDriverInfo> infos) {
        JSONArray ja = new JSONArray();
        JSONObject jo2 = null;
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                try {
                    // Each object is added only after all its puts succeed, so a JSONException
                    // drops just that driver and keeps the rest.
                    jo2 = new JSONObject();
                    jo2.put("driverId", infos.get(i).driverId);
                    jo2.put("driverName", infos.get(i).driverName);
                    // The driver's driverLicense value is written under the key "licensePlates".
                    jo2.put("licensePlates", infos.get(i).driverLicense);
                    jo2.put("driverGroupId", infos.get(i).driverGroupId);// 车型/车型分组id(若司机为指定，则这里不可为空)
                    jo2.put("driverGroupName",
                            infos.get(i).driverGroupName);// 车型/车型分组名称(若司机为指定，则这里不可为空)
                    ja.put(jo2);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // ja is always a JSONArray, so the condition is false and the text comes from the second
        // branch.
        return !(ja instanceof JSONArray) ? ja.toString() : NBSJSONArrayInstrumentation.toString((JSONArray) ja);
    }

    /**
     * Result becomes the remark sent with the order in submitOrder.
     */
    private String buildGroupAmounts() {
        String amounts = "";
        // Prefixing a comma and requiring ":" after the id anchors it at both ends: for grpIds
        // "11:2", id "1" looks for ",1:" in ",11:2" and finds nothing.
        for (int i = 0; i < estimatedInfos.size(); i++) {
            // Picks estimates whose groupId is one of the "groupId:count" pairs of grpIds. The
            // result is "groupId:amount" pairs joined by commas, e.g. "A:300,B:500", or an empty
            // string when none match.
            if (("," + grpIds).contains("," + estimatedInfos.get(i).groupId + ":")) {
                amounts += estimatedInfos.get(i).groupId + ":"
                        + estimatedInfos.get(i).amount + ",";
            }
        }

        // Drops the trailing comma; with no match the empty string is returned unchanged.
        if (amounts.length() > 0) {
            amounts = amounts.substring(0, amounts.length() - 1);
        }
        return amounts;
    }

    /**
     * 是否有优惠
     *
     * @param amounts
     */
    private void updateDiscountAmount(String amounts) {
        // Rate, title and switch all come from the session; the switch decides whether the hint is
        // shown at all.
        String adTitle = PaxApp.session.getDiscountMessage();
        double amount = ConvertUtils.convert2Double(PaxApp.session.getDiscountRate());
        if (PaxApp.session.getDiscountSwitch()) {
            // The argument is only tested for emptiness; with nothing selected the bare title is
            // shown, and with a selection but a zero rate the view keeps its previous text.
            if (!amounts.equals("")) {
                if (amount != 0) {
                    // 折扣转换成实际金额
                    int discountFee = 0;
                    // Treats the rate as a percentage of the current total and rounds up; a rate
                    // of 8.5 on a total of "1100" gives 93.5, shown as 94.
                    discountFee = (int) (Math
                            .ceil((amount * Double.parseDouble(extraInfo)) / 100));

                    String finalAmount = discountFee + "";
                    String text = "<font color='#999999'>" + adTitle
                            + "</font><font color='#999999'>相当于" + finalAmount
                            + "元</font>";
                    Spanned ad = Html.fromHtml(text);
                    discountAmount.setText(ad);
                    discountAmount.setVisibility(View.VISIBLE);
                }
            } else {
                Spanned ad = Html.fromHtml("<font color='#999999'>" + adTitle
                        + "</font>");
                discountAmount.setText(ad);
                discountAmount.setVisibility(View.VISIBLE);
            }
        } else {
            discountAmount.setText("");
            discountAmount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in initListener; events after destroy would otherwise reach this
        // fragment.
        EventBus.getDefault().unregister(this);
        // Null when initViews never ran, so stopping is skipped.
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // One bundle is shared by all cases; each case fills only the keys its target screen
        // reads.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.layout_make_order_rider:// 乘车人
                TDHelper.onEvent(activity, "乘车人", TDHelper.getServerType(productType));
                try {
                    bundle.putString("type", productType);
                    IntentUtil.redirect(activity, PaxSelectorActivity.class, false, bundle);
                } catch (Exception e) {
                    bundle.putString("type", productType);
                    IntentUtil.redirect(activity, PaxSelectorActivity.class, false, bundle);
                }
                break;
            case R.id.layout_make_order_select_driver:// 指定司机
                TDHelper.onEvent(activity, "指定司机", TDHelper.getServerType(productType));
                // Passes the current driver picks, or an empty list when none have been made,
                // together with the city's group ids.
                DailySelectDriverActivity.start(activity, productType, carGroupIds, MyHelper.getCurCityId(cityId), selectedDriver != null ? selectedDriver.dailyDriverInfos : new ArrayList<DailyDriverInfo>(), true);
                break;
            case R.id.layout_make_order_time:// 时间
                TDHelper.onEvent(activity, "时间", TDHelper.getServerType(productType));
                bundle.putString("serviceType", productType);
                // Sends 0 while loadTimeLimit has not succeeded.
                bundle.putInt("limitTime", limitMinutes);
                IntentUtil.redirect(activity, DateTimePickerDailyRental.class, false, bundle);
                break;
            case R.id.layout_choose_daily_half_combo:// 单天半天型
                // With no package data the tap only retries: the package query when car types
                // exist, otherwise the full car-type load; the chooser opens on a later tap.
                if (dailyCombo != null) {
                    bundle.putString("serviceType", productType);
                    bundle.putString("cityName", cityId);
                    bundle.putSerializable("dailyCombo", dailyCombo);
                    IntentUtil.redirect(activity, ChooseDayOrHalfActivity.class, false, bundle);
                } else {
                    if (carTypeAdapter.getCarTypes().size() > 0) {
                        loadCombo(carTypeAdapter.getCarTypes());
                    } else {
                        loadCarTypes();
                    }
                }
                break;
            case R.id.go_fee_detail:// 车费详情
                // Opens the fee detail screen only for a non-zero total, so "" and "0" do nothing.
                if (!extraInfo.equals("") && !extraInfo.equals("0")) {
                    // This local list hides the estimatedInfos field; the loop reads the field
                    // through this and keeps only estimates for selected groups, using the same
                    // anchored match as buildGroupAmounts.
                    List<Object> estimatedInfos = new ArrayList<Object>();
                    // 根据选中的车型设置车费详情
                    for (int i = 0; i < this.estimatedInfos.size(); i++) {
                        if (("," + grpIds).contains("," + this.estimatedInfos.get(i).groupId + ":")) {
                            estimatedInfos.add(this.estimatedInfos.get(i));
                        }
                    }
                    // 详情
                    TDHelper.onEvent(activity, "车费预估", TDHelper.getServerType(productType));
                    startActivity(new Intent(activity, FeeDetailDailyActivity.class)
                            .putExtra("cars", (Serializable) selectedCarTypes)
                            .putExtra("fees", (Serializable) estimatedInfos)
                            .putExtra("serviceTypeId", productType)
                            .putExtra("totalFee", extraInfo)
                            .putExtra("cityName", cityId));
                }
                break;
            case R.id.txt_make_order_start_address:// 上车地点
                bundle.putString("serviceType", productType);
                bundle.putBoolean("DOWNICON", false);
                bundle.putString("cityName", cityId);
                // Hands the current pickup to the picker, then stops location so a later fix
                // cannot overwrite the picked point.
                bundle.putParcelable("startPosition", upAddressInfo);
                IntentUtil.redirect(activity, LocationPickerActivity.class,
                        false, bundle);
                stopLocation();//暂停定位
                break;
            case R.id.txt_make_order_end_address:// 下车地点
                bundle.putString("serviceType", productType);
                bundle.putBoolean("DOWNICON", true);
                // The drop-off picker gets cityCode, which onLocationSelect updates from the
                // chosen drop-off, not the pickup city.
                bundle.putString("cityName", cityCode);
                IntentUtil.redirect(activity, LocationPickerActivity.class, false, bundle);
                stopLocation();
                break;
            case R.id.btn_make_order:// 预定
                // Checks run in order: rider, isCanOrder, a car-type selection, car counts, then
                // the driver-to-car match; the first failure shows its message and stops the
                // booking.
                if (TextUtils.isEmpty(riderText.getText().toString().trim())) {
                    MyHelper.showToastCenter(activity, getString(R.string.hint_select_rider));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (!isCanOrder()) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (grpIds.equals("")) {
                    MyHelper.showToastNomal(activity,
                            "请选择车型");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (!MyHelper.isCarNumberRight(selectedCarTypes)) {
                    MyHelper.showToastNomal(activity, getString(R.string.daily_order_car_num_max));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // driverType is "2" only after onDriverSelect stored a driver list, so
                // selectedDriver is non-null here; resetDriverSelection sets "1" together with
                // null.
                if (TextUtils.equals("2", driverType)) {
                    // A true result from MyHelper.isDriverCarTypeRight stops the booking at this
                    // point.
                    if (MyHelper.isDriverCarTypeRight(activity, driverType, selectedCarTypes, selectedDriver.dailyDriverInfos)) {//指定司机判断
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                }
                submitOrder();
                break;
            case R.id.top_btn_right_price_description: // 价格说明
                // Without a logged-in user the price description tap opens the login screen
                // instead.
                if (PaxApp.instance.user == null) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    startActivity(new Intent(activity, CustomWebView.class)
                            .putExtra("type", "jgsm")
                            .putExtra("cityId",
                                    MyHelper.getCurCityId(cityId))
                            .putExtra("serviceId", productType));
                }
                break;
            case R.id.layout_show_who_pay_order:// 支付方式
                TDHelper.onEvent(activity, "支付方式", TDHelper.getServerType(productType));
                showPayWayDialog();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Sets the highlighted background only when a car type is selected, a time is shown and a
     * pickup is set; no branch here changes it back.
     */
    private void updateOrderButton() {
        if (!grpIds.equals("")) {
            if (!TextUtils.isEmpty(txtOrderTime.getText().toString().trim())
                    && upAddressInfo != null) {
                // 点亮背景
                btnMakeOrder.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.add_address_pressed_round));
            }
        }
    }

    /**
     * The flag is set before stopping so a fix already in flight skips the geocode; locationHelper
     * must have been created by startLocation.
     */
    private void stopLocation() {
        locationStopped = true;
        locationHelper.stopLocation();
    }

    @Override
    protected void showPayWayDialog() {
        // A bottom dialog lists payWays with payWayIndex checked; picking an item updates the pay
        // type id, the business flag, the index and the label, then closes the dialog.
        payWayDialog = DialogUtil.createListViewDialog(activity,
                R.string.choose_pay_way, Gravity.BOTTOM, new TextCheckAdapter(
                        activity, payWays, payWayIndex) {

                    @Override
                    public void onItemSelect(int index) {
                        PayWayData data = payWays.get(index);
                        payTypeId = String.valueOf(data.id);
                        // Only an id equal to "-1" counts as business payment; every other choice
                        // makes isBusiness false.
                        isBusiness = "-1".equals(data.id);
                        // The stored index is handed to the adapter the next time the dialog is
                        // built.
                        payWayIndex = index;
                        payTypeText.setText(payWays.get(payWayIndex).name);
                        payWayDialog.dismiss();
                    }

                });
        payWayDialog.show();
    }

    private void submitOrder() {
        // Requires upAddressInfo and its location; nothing in this method checks it before use.
        String upperLng = "" + upAddressInfo.location.longitude;
        String upperLat = "" + upAddressInfo.location.latitude;
        String tryLng = "";
        String tryLat = "";
        loadCurrentLocation();
        // The drop-off is optional; without one its coordinates and address are sent as empty
        // strings.
        if (downAddressInfo != null) {
            tryLng = "" + downAddressInfo.location.longitude;
            tryLat = "" + downAddressInfo.location.latitude;
        }
        // "[]" means no specific drivers; otherwise the chosen drivers are serialized by
        // driverInfosToJson.
        if (selectedDriver == null) {
            orderFlag = "[]";
        } else {
            orderFlag = driverInfosToJson(selectedDriver.dailyDriverInfos);
        }

        selectedDriversJson = MyHelper
                .getSelectDrivers(selectedDriver);
        // "groupId:amount" pairs for the selected groups, for example "A:300,B:500".
        remark = buildGroupAmounts();
        // "2" is sent for business payment and "1" for anything else.
        String isBusinessStr = isBusiness ? "2" : "1";
        // The address text sent is the POI address followed by its name, with no separator.
        final String upAddress = upAddressInfo.address + upAddressInfo.name;
        String dowAddress = downAddressInfo != null ? downAddressInfo.address
                + downAddressInfo.name : "";
        showLoading();
        PassengerApi.placeCharteredOrder(
                MyHelper.getCurCityId(cityId), productType,
                MyHelper.getBookingDate(orderTime), passengerName,
                passengerUserName, upperLng, upperLat, tryLng, tryLat,
                upAddress, dowAddress, grpIds, extraInfo, orderFlag,
                driverType, currentAddress, longitude, latitude, remark,
                isBusinessStr, selectedDriversJson,
                new RequestCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        // Loading is hidden before parsing, so it is also cleared when the body is
                        // null.
                        hideLoading();
                        if (object != null) {
                            Gson gson = new Gson();
                            TypeToken<DailyRentalOrderToPoll> typeToken = new TypeToken<DailyRentalOrderToPoll>() {
                            };
                            final DailyRentalOrderToPoll poll = gson.fromJson(object.toString(), typeToken.getType());

                            switch (poll.returnCode) {
                                case "0":
                                    // "0" goes straight to the pending-order screen with the
                                    // booking date, the parsed order and the pickup location.
                                    goOrderPendingDaily(MyHelper.getBookingDate(orderTime), poll, upAddressInfo.location);
                                    break;
                                case "117":
                                case "187":
                                case "188":
                                    // "117", "187" and "188" show one dialog whose button dials
                                    // the service number read from resources.
                                    passengerDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                            activity.getResources().getString(R.string.alert_account_exception), R.string.app_ok
                                    );
                                    passengerDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            try {
                                                passengerDialog.dismiss();
                                                startActivity(new Intent(Intent.ACTION_DIAL)
                                                        .setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                            } catch (Exception e) {
                                                MyHelper.showToastCenter(activity, getString(R.string.alert_phone_permission_forbidden));
                                            }
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    });
                                    passengerDialog.show();
                                    break;
                                case "140":// 可以继续预定订单，也可以取消重来
                                    // "140", "146" and "135" each offer two ways out: continue to
                                    // the pending-order screen, or cancel this order with
                                    // timeOutCancel and reason "13".
                                    passengerDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_may_unable_pay_order);
                                    passengerDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            goOrderPendingDaily(MyHelper.getBookingDate(orderTime), poll, upAddressInfo.location);
                                            passengerDialog.dismiss();
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    });
                                    passengerDialog.setOtherClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            //取消订单重来
                                            timeOutCancel(poll.mainOrderId + "", poll.mainOrderNo, "13");
                                            passengerDialog.dismiss();
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    });
                                    passengerDialog.show();
                                    break;
                                case "146":
                                    // The limit amount from the response is formatted into the
                                    // message string.
                                    passengerDialog = DialogUtil.createCommonHintTitleDialog(activity, activity.getResources().getString(R.string.alert_order_fee_out_of_limit_money, poll.authorizeQuota));
                                    passengerDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            goOrderPendingDaily(MyHelper.getBookingDate(orderTime), poll, upAddressInfo.location);
                                            passengerDialog.dismiss();
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    });
                                    passengerDialog.setOtherClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            //取消订单重来
                                            timeOutCancel(poll.mainOrderId + "", poll.mainOrderNo, "13");
                                            passengerDialog.dismiss();
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    });
                                    passengerDialog.show();
                                    break;
                                case "136":
                                    // "136" offers a button that opens the account screen.
                                    passengerDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_go_recharge);
                                    passengerDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            IntentUtil.redirect(activity, AccountActivity.class, false, null);
                                            passengerDialog.dismiss();
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    });
                                    passengerDialog.show();
                                    break;
                                case "135":// 可以继续预定订单，也可以取消重来
                                    passengerDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_order_fee_out_of_limit);
                                    passengerDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            goOrderPendingDaily(MyHelper.getBookingDate(orderTime), poll, upAddressInfo.location);
                                            passengerDialog.dismiss();
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    });
                                    passengerDialog.setOtherClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            //取消订单重来
                                            timeOutCancel(poll.mainOrderId + "", poll.mainOrderNo, "13");
                                            passengerDialog.dismiss();
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    });
                                    passengerDialog.show();
                                    break;
                                case "195":
                                    // "195" shows the server's own message in a plain dialog.
                                    passengerDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示" ,
                                            poll.msg, activity.getResources().getString(R.string.app_ok));
                                    passengerDialog.setOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NBSEventTraceEngine.onClickEventEnter(v, this);
                                            passengerDialog.dismiss();
                                            NBSEventTraceEngine.onClickEventExit();
                                        }
                                    });
                                    passengerDialog.show();
                                    break;
                                case "160":
                                    // The message for "160" is a format string filled with the
                                    // cancel count and the restricted hours from the response.
                                    passengerDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                            String.format(PassengerUtils.getErrorMessage("160"), poll.cancelCount, poll.restrictedHours), R.string.app_ok
                                    );
                                    passengerDialog.show();
                                    break;
                                case "190":
                                    passengerDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                            activity.getResources().getString(R.string.alert_now_order_assign_driver), R.string.app_ok
                                    );
                                    passengerDialog.show();
                                    break;
                                default:
                                    // Any other code shows the server's message when it has one,
                                    // otherwise the message looked up for that code.
                                    if (!TextUtils.isEmpty(poll.msg)) {
                                        passengerDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                                poll.msg, R.string.app_ok);
                                        passengerDialog.show();
                                    } else {
                                        passengerDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                                PassengerUtils.getErrorMessage(poll.returnCode), R.string.app_ok);
                                        passengerDialog.show();
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        // A request failure shows the message for "999" and leaves the form as it
                        // was.
                        hideLoading();
                        MyHelper.showToastCenter(activity,
                                PassengerUtils.getErrorMessage("999"));

                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePassengerEvent(SelectContact contact) {
        // Only contacts for service types "6" and "7" are handled; others are ignored.
        if (contact != null && (TextUtils.equals(contact.serviceType, "6") || TextUtils.equals(contact.serviceType, "7"))) {
            passengerName = contact.name;
            passengerUserName = contact.phone;
            selectedContact = contact;
            // isDailyOrder still holds whether the previous rider was someone else. The pay type
            // is reset to the business or personal default whenever the rider flips between self
            // and another person, and initPayType(true, -1) is used when it does not flip.
            if (isDailyOrder) {
                if (contact.isMe) {
                    initPayType(true, 0);
                    if (PaxApp.session.getBizAuth()) {
                        isBusiness = true;
                        payTypeText.setText("机构支付");
                    } else {
                        isBusiness = false;
                        // payTypeId is set to "0" only on the personal-payment path; the business
                        // path leaves it as it was.
                        payTypeId = "0";
                        payTypeText.setText("个人支付");
                    }
                } else {
                    initPayType(true, -1);
                }
            } else {
                if (contact.isMe) {
                    initPayType(true, -1);
                } else {
                    initPayType(true, 0);
                    if (PaxApp.session.getBizAuth()) {
                        isBusiness = true;
                        payTypeText.setText("机构支付");
                    } else {
                        isBusiness = false;
                        payTypeId = "0";
                        payTypeText.setText("个人支付");
                    }
                }
            }
            // Updated only after the branches above, which compare against the previous rider.
            isDailyOrder = !contact.isMe;
            riderText.setText(isDailyOrder? contact.name : "本人乘车");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseTimeEvent(NormalSelectTime selectTime) {
        // Only time events for service types "6" and "7" are handled.
        if (TextUtils.equals(selectTime.serviceType, "7") || TextUtils.equals(selectTime.serviceType, "6")) {
            // orderTime is also the booking date for the estimate and the order, but this handler
            // does not request a new estimate.
            orderTime = selectTime.calendar;
            if (!MyHelper.getDayTag(orderTime).equals("")) {
                if (TextUtils.equals(selectTime.serviceType, "7") || TextUtils.equals(selectTime.serviceType, "6")) {
                    final String tvTime = DateFormats.formatDateTime(orderTime.getTimeInMillis());
                    txtOrderTime.setText(tvTime);
                }
            } else {
                if (TextUtils.equals(selectTime.serviceType, "7") || TextUtils.equals(selectTime.serviceType, "6")) {
                    final String tvTime = DateFormats.formatDateTime(orderTime.getTimeInMillis());
                    txtOrderTime.setText(tvTime);
                }
            }
            // A time may be the last missing field, so the order button is re-evaluated.
            updateOrderButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationSelect(SelectPoiInfo evt) {
        if (evt != null && (TextUtils.equals(evt.serviceType, "6") || TextUtils.equals(evt.serviceType, "7"))) {
            // A drop-off choice updates only the drop-off and cityCode; car types, estimates and
            // the button are not touched.
            if (evt.downLoc) {
                downAddressInfo = evt.poiInfo;
                btnDownAddress.setText(downAddressInfo.name);
                if (!this.cityCode.equals(downAddressInfo.city)) {
                    this.cityCode = downAddressInfo.city;
                }
            } else {
                upAddressInfo = evt.poiInfo;
                btnUpAddress.setText(upAddressInfo.name);
                // A pickup in another city changes cityId and reloads car types, which resets
                // drivers, grpIds, estimates and package data.
                if (!this.cityId.equals(upAddressInfo.city)) {
                    this.cityId = upAddressInfo.city;
                    // 城市切换，重新加载车型
                    loadCarTypes();
                }
                // Only the pickup path re-evaluates the order button.
                updateOrderButton();
            }
        }
    }

    // 选择套餐
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onComobSelect(SelectCombo combo) {
        // Types "6" and "7" are handled alike: both set productType, the adapter type and the
        // title, then request new estimates for that type; any other type is ignored.
        if (TextUtils.equals(combo.serviceType, "6")) {
            productType = combo.serviceType + "";
            comboText.setText(combo.title);
            carTypeAdapter.setServerType(productType);
            loadFeeEstimate();
        } else if (TextUtils.equals(combo.serviceType, "7")) {
            productType = combo.serviceType + "";
            carTypeAdapter.setServerType(productType);
            comboText.setText(combo.title);
            loadFeeEstimate();
        }
    }

    // 指定司机
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDriverSelect(SelectDriver driver) {
        // Only driver events for service types "6" and "7" are handled.
        if (driver != null && (TextUtils.equals(driver.serviceType, "6") || TextUtils.equals(driver.serviceType, "7"))) {
            selectedDriver = driver;
            // One or more drivers sets driverType "2"; an empty list sets "1" and clears the
            // label.
            isDriverFlag = selectedDriver.dailyDriverInfos.size() > 0;//是否指定了司机数量
            if (isDriverFlag) {
                driverType = "2";//选择司机类型>=1则driverType = "2"
            } else {
                driverType = "1";
            }
            if (selectedDriver.dailyDriverInfos.size() == 0) {
                selectDriverText.setText("");
            } else {
                selectDriverText.setText("您指定" + selectedDriver.dailyDriverInfos.size() + "位司机");
            }
        }
    }

    /**
     * Called when a new car list is loaded, because earlier driver picks relate to the old list.
     */
    private void resetDriverSelection() {
        this.selectedDriver = null;
        selectedDriversJson = "";
        driverType = "1";
        selectDriverText.setText("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseDialog(ShowAdCloseDialog closeDialog) {
        // Dismisses the pay-way dialog only when the event asks to close and the dialog is
        // currently showing.
        if (closeDialog.close && payWayDialog != null && payWayDialog.isShowing()) {
            payWayDialog.dismiss();
        }
    }

}
