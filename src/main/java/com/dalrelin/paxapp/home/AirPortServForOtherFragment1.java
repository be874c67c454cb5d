/*
 * Builds an airport pickup order booked on behalf of a passenger. The start point is always an
 * airport. It comes from the first airport of the city, from a chosen flight, or from values
 * carried over from ServForAirPortFragment. The end point comes from the location picker. Picker
 * screens answer through EventBus events, most of them filtered to service type "3" or air service
 * type 1. Each handler updates the shared order state (orderTime, upAddressInfo, downAddressInfo,
 * cityId, cityCode, payTypeId) and then asks again for car types or a fee estimate.
 * refreshCarTypes picks a default car group, rebuilds the car type dialog and requests an
 * estimate. The estimate response copies per-group amounts into carTypes, and updateEstimatedFee
 * derives the shown fee, extraInfo and remark. Ordering needs a car type and a non-empty
 * extraInfo; submitOrder then fills makeOrderPre, calls PassengerApi.placeOrder and reacts to the
 * returned code.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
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
import com.dalrelin.paxapp.helper.ConvertUtils;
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
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Handles clicks on its own views and on the rows of ExtraOrderSettingLayout. As PayTypeListener
 * it is told when the pay type changes, so the estimate can be requested again with the new
 * payTypeId.
 */
public class AirPortServForOtherFragment1 extends HomeChildFragment implements View.OnClickListener, HomeChildFragment.PayTypeListener {

    /**
     * riderName and riderPhone start as the logged-in user's name and login name in initListener,
     * and onChoosePassengerEvent replaces them. riderPhone is also an input to the fee estimate.
     */
    private String riderName;
    private String riderPhone;
    /**
     * Holds whichever dialog submitOrder shows for a returned code. It is a field so that the
     * click listeners created alongside it can dismiss it.
     */
    private DialogUtil.PassengerDialog commonDialog;
    /**
     * 车型选择弹窗
     */
    private DialogUtil.PassengerDialog carTypeDialog2;
    /**
     * Built in showAirportListDialog over the airports list; onCitySelect refills that list and
     * notifies this adapter.
     */
    private AirportListAdapter airportListAdapter;
    private LinearLayout clearAirlineLayout;
    /**
     * City whose airports are listed in the airport dialog. Picking a city only changes this and
     * the list; the value is copied into cityId or cityCode only when an airport is tapped.
     */
    private String selectedCityName;
    public RelativeLayout airlineLayout;
    private RelativeLayout endAddressLayout, airportEndAddressLayout;
    /**
     * Airport shown as the start point. showAirportListDialog reads its airportName to mark the
     * matching entry, and refreshStartAirport reads its id and coordinates.
     */
    private CityBean.CityEntity.AirportsEntity selectedAirport;
    public TextView takeOffTimeText;
    public TextView airlineText, endAddressSendText;
    private LocationHelper locationHelper;
    /**
     * Set in onAttach and checked in the estimate response before the UI is touched.
     */
    private Activity activity2;
    private DialogUtil.PassengerDialog airportListDialog;
    private AirPortResponse.FlightMapListEntity flightInfo = null;
    /**
     * Only mode 1 is handled by switchAddressMode. onCitySelect reads this value to choose between
     * cityId and cityCode.
     */
    private int addressMode = 1;
    /**
     * airlineNum and arrivalDate use "-1" to mean no flight is set. The time picker click checks
     * arrivalDate against "-1", clearAirline restores both values, and submitOrder sends them as
     * they are.
     */
    private String airlineNum = "-1";
    private String planDate = "";
    private String arrivalDate = "-1";
    private String depCode = "";
    private String arrCode = "";
    private String airlineStatus = "";
    private String selectedDriverName;

    /**
     * One list instance backs airportListAdapter. It is cleared and refilled in place, never
     * replaced, so the adapter always sees the current entries.
     */
    private ArrayList<CityBean.CityEntity.AirportsEntity> airports = new ArrayList<>();
    /** The fee shown for the selected car type, after coupon; set by updateEstimatedFee. */
    private String estimatedFee;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the returned view is added to the container by the
        // fragment machinery, not here.
        return inflater.inflate(R.layout.fragment_serv_airport_forother_reception, container, false);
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
        // Kept for the estimate response, which gives up only when this is null and the fragment
        // is also detached.
        this.activity2 = activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        endAddressLayout = (RelativeLayout) findView(R.id.layout_make_order_end_address);
        airportEndAddressLayout = (RelativeLayout) findView(R.id.layout_airport_order_send_end_address);
        mOrderSettingLayout = (ExtraOrderSettingLayout) findView(R.id.extra_order_setting);
        airlineLayout = (RelativeLayout) findView(R.id.layout_make_order_airline);
        airlineText = (TextView) findView(R.id.txt_make_order_airline);
        takeOffTimeText = (TextView) findView(R.id.txt_make_order_take_off_time);
        endAddressSendText = (TextView) findView(R.id.txt_make_order_end_address_send);
        clearAirlineLayout = (LinearLayout) findView(R.id.ll_clear_airline);

        // switchAddressMode sets productType to "3" and blanks both addresses and the flight
        // texts. It runs before either branch below, so the values those branches fill in are not
        // wiped.
        isDailyOrder = false;
        addressMode = 1;
        switchAddressMode(addressMode);

        // A connectingFlightFlag of "1" on ServForAirPortFragment means a flight and airport were
        // already chosen there. Otherwise the order starts now, at the first airport of the
        // current city.
        if (ServForAirPortFragment.connectingFlightFlag.equals("1")) {
            fillFromServiceFragment();
        } else {
            orderTime = Calendar.getInstance(Locale.CHINA);
            txtOrderTime.setText(String.format(getString(R.string.text_make_order_time), DateFormats.formatDateTime(orderTime.getTimeInMillis())));
            // initCity runs first because setDefaultAirport and openAirportPicker both look the
            // city up by cityId. openAirportPicker only builds the airport dialog; it is shown
            // later from onClick.
            initCity();
            setDefaultAirport(cityId);
            openAirportPicker(1);
            // Aligns the airport dialog's city with cityId so that tapping an airport keeps the
            // same city.
            selectedCityName = cityId;
            refreshCarTypes();
        }
    }

    /*
     * 从接送机页面带入航班与机场信息
     */
    public void fillFromServiceFragment() {
        // Copies the flight, airport and time from ServForAirPortFragment's static fields into
        // this fragment, then clears the end address and reloads car types for the carried-over
        // city.
        connectingFlightFlag = ServForAirPortFragment.connectingFlightFlag;
        this.orderTime = ServForAirPortFragment.orderTime;
        txtOrderTime.setText(String.format(getString(R.string.text_make_order_time), ServForAirPortFragment.orderTimeText));
        airlineNum = ServForAirPortFragment.airlineNum;
        depCode = ServForAirPortFragment.depCode;
        arrCode = ServForAirPortFragment.arrCode;
        airlineStatus = ServForAirPortFragment.airlineStatus;
        airlineText.setText(ServForAirPortFragment.airlineNum);
        // airportLatLng holds longitude first, then latitude, as "lng,lat"; for example
        // "116.6,40.1" gives lng "116.6" and lat "40.1". A value without a comma throws
        // ArrayIndexOutOfBoundsException on the next line.
        String lng = ServForAirPortFragment.airportLatLng.split(",")[0];
        String lat = ServForAirPortFragment.airportLatLng.split(",")[1];
        arrivalDate = ServForAirPortFragment.airlineDate;
        takeOffTimeText.setText(String.format(getString(R.string.text_airline_arrive_time), ServForAirPortFragment.airlineDate));
        btnUpAddress.setText(ServForAirPortFragment.airportName);
        // Only airportName is set on this airport. Its id and coordinates stay unset, and
        // upAddressInfo gets an empty id. The name is what showAirportListDialog compares to mark
        // the selected entry.
        selectedAirport = new CityBean.CityEntity.AirportsEntity();
        selectedAirport.airportName = ServForAirPortFragment.airportName;
        this.upAddressInfo = new PoiInfoBean("", new LatLng(ConvertUtils.convert2Double(lat), ConvertUtils.convert2Double(lng)),
                ServForAirPortFragment.airportName, ServForAirPortFragment.airportName);
        // The carried-over airport may be in a different city, so any earlier end address is
        // dropped.
        this.downAddressInfo = null;
        btnDownAddress.setText("");
        // Both cityId (start city, used for airports and car types) and cityCode (end city, passed
        // to the location picker) become the carried-over city name.
        this.cityId = ServForAirPortFragment.cityName;
        this.cityCode = ServForAirPortFragment.cityName;
        this.selectedCityName = this.cityId;
        openAirportPicker(1);
        this.refreshCarTypes();
    }

    /**
     * After a new login, car types are requested again and every per-order choice is reset: time,
     * driver, estimate, rider and pay type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogion(Relogion session) {
        refreshCarTypes();
        orderTime = null;
        selectedDriver = null;
        isDriverFlag = false;
        carTypeId = "";
        orderSource = "";
        // With estimatedInfos empty and extraInfo blank, updateEstimatedFee does nothing, and the
        // order button reports a missing fee until a new estimate arrives.
        estimatedInfos.clear();
        remark = "";
        extraInfo = "";
        isDailyOrder = false;
        selectedContact = null;
        // Restores the default pay choice with payTypeId "0". The pay label then follows whether
        // the session has business authorization.
        initPayType(true, 0);
        this.payTypeId = "0";
        isBusiness = PaxApp.session.getBizAuth();
        if (mOrderSettingLayout != null) {
            mOrderSettingLayout.setmPayType(isBusiness ? "机构支付" : "个人支付");
            mOrderSettingLayout.setEstFeeVisibility(View.GONE);
            mOrderSettingLayout.setPassenger("本人乘车");
            mOrderSettingLayout.setDriver("");
        }
    }

    @Override
    protected void loadData() {
        requestHintMsg();
        // Listens on the local broadcast action "com.dalrelin.paxapp.location_login" with
        // locationLoginReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalrelin.paxapp.location_login");
        LocalBroadcastManager.getInstance(activity).registerReceiver(locationLoginReceiver, filter);

        initPayType(true, 0);
        isBusiness = PaxApp.session.getBizAuth();
        if (mOrderSettingLayout != null) {
            mOrderSettingLayout.setmPayType(isBusiness ? "机构支付" : "个人支付");
        }
        // The discount text is shown only when the session has a non-empty discount message and
        // the discount switch is on; otherwise it is cleared.
        if (!TextUtils.isEmpty(PaxApp.session.getDiscountMessage()) && PaxApp.session.getDiscountSwitch()) {
            mOrderSettingLayout.setestFeeAd(PaxApp.session.getDiscountMessage());
        } else {
            mOrderSettingLayout.setestFeeAd("");
        }
    }

    /**
     * 关闭定位
     */
    private void stopLocation() {
        // Called before leaving for a picker and before submitting. It does nothing while
        // locationHelper is null.
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Registration here is paired with unregister in onDestroy. Events posted outside that
        // window are not received.
        EventBus.getDefault().register(this);
        airlineLayout.setOnClickListener(this);
        btnOrderTime.setOnClickListener(this);
        btnUpAddress.setOnClickListener(this);
        btnDownAddress.setOnClickListener(this);
        endAddressSendText.setOnClickListener(this);
        btnMakeOrder.setOnClickListener(this);
        clearAirlineLayout.setOnClickListener(this);

        // With no logged-in user, riderName and riderPhone stay null until a contact is chosen.
        if (PaxApp.instance.user != null) {
            riderName = PaxApp.instance.user.name;
            riderPhone = PaxApp.instance.user.userName;
        }
        // The passenger row is given productType, which switchAddressMode set to "3", the service
        // type the event handlers below accept.
        mOrderSettingLayout.setPassengerListentr(productType);
        mOrderSettingLayout.setDriverListentr(this);
        mOrderSettingLayout.setCarTypeListentr(this);
        mOrderSettingLayout.setEstFeeOnclickListentr(this);
        mOrderSettingLayout.setPayTypeListentr(this);
        // This fragment becomes the pay type listener, so onPayTypeSelected runs when the user
        // changes how the order is paid.
        payTypeListener = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void refreshCarTypes() {
        // No request is made without a logged-in user or a city. In that case no loading
        // indicator is shown.
        if (PaxApp.instance.user != null && !TextUtils.isEmpty(cityId)) showLoading();
        if (PaxApp.instance.user != null && !TextUtils.isEmpty(cityId))
            checkCarType(false, MyHelper.getCurCityId(cityId), new HomeChildFragment.DataCallback<CarTypeResponse>() {
                @Override
                public void onResult(CarTypeResponse carTypeResponse) {
                    hideLoading();
                    if (carTypeResponse != null) {
                        // Only charteredgroup is used. An empty list leaves carTypes,
                        // selectedCarType and carTypeDialog2 as they were.
                        if (carTypeResponse.charteredgroup.size() > 0) {
                            carTypes = carTypeResponse.charteredgroup;
                            // 根据车型拉取预估费用
                            refreshFeeEstimate();
                            // The default is the first group whose defaultSelection is "1", else
                            // index 0. For example, defaultSelection values "0", "1", "1" give
                            // index 1.
                            int n = carTypes.size();
                            int defaultIndex = 0;
                            for (int i = 0; i < n; i++) {
                                if ("1".equals(carTypes.get(i).defaultSelection)) {
                                    defaultIndex = i;
                                    break;
                                }
                            }
                            selectedCarType = carTypeResponse.charteredgroup.get(defaultIndex);
                            // tagSelect marks the group as selected in the car type dialog.
                            selectedCarType.tagSelect = true;
                            mOrderSettingLayout.setCarType(selectedCarType.groupName, selectedCarType.selectedImgUrl);
                            // Chosen drivers belong to a car group, so any driver selection is
                            // dropped whenever the group changes.
                            resetDriver();
                            // 刷新车型弹框的数据和UI
                            carTypeDialog2 = initChooseCarTypeDialog2(carTypeResponse.charteredgroup, new NormalCarTypeAdapter2.OnCarItemClickListener() {
                                @Override
                                public void onItemClick(int position, CarType carType) {
                                    carTypeDialog2.dismiss();
                                    if (selectedCarType != carType) {
                                        selectedCarType = carType;
                                        TDHelper.onEvent(activity, selectedCarType.groupName, TDHelper.getServerType(productType));
                                        mOrderSettingLayout.setCarType(carType.groupName, carType.selectedImgUrl);
                                        resetDriver();
                                        // The shown fee is recomputed only if an estimate has
                                        // already arrived; otherwise it waits for the estimate
                                        // response.
                                        if (estimatedInfos != null && estimatedInfos.size() > 0) {
                                            updateEstimatedFee();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailed2(String error) {
                    // The retry dialog calls refreshCarTypes again. Any exception while building
                    // or showing it is printed and otherwise ignored.
                    try {
                        hideLoading();
                        final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", "车型信息加载失败，点击重新加载", "确定");
                        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshCarTypes();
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
     * Switches the order button to the pressed-style drawable once a time and both addresses are
     * present. Nothing in this method switches it back.
     */
    private void updateOrderButton() {
        try {
            String time = txtOrderTime.getText().toString().trim();
            if (!TextUtils.isEmpty(time) && upAddressInfo != null && downAddressInfo != null)
                btnMakeOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_address_pressed_round));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetDriver() {
        // Clears the designated driver choice and its label; isDriverFlag false makes the next
        // order send driverType "1".
        selectedDriver = null;
        selectedDriverName = "";
        isDriverFlag = false;
        mOrderSettingLayout.setDriver("");
    }

    /**
     * Nothing is requested, and no loading or error is shown, until both the start and end
     * addresses are set. The request sends the booking date, both coordinates, cityId, payTypeId
     * and riderPhone.
     */
    public void refreshFeeEstimate() {
        // productType is "3" after switchAddressMode, so serviceType + "" sends "3". A non-numeric
        // productType would throw NumberFormatException here.
        int serviceType = Integer.parseInt(productType);
        Calendar orderTime = this.orderTime;
        if (upAddressInfo != null && downAddressInfo != null) {
            String startLat = String.valueOf(upAddressInfo.location.latitude);
            String startLng = String.valueOf(upAddressInfo.location.longitude);
            String endLat = String.valueOf(downAddressInfo.location.latitude);
            String endLng = String.valueOf(downAddressInfo.location.longitude);
            MyHelper.getMyFeeEstimate(serviceType + "", MyHelper.getBookingDate(orderTime), startLng, startLat, endLng, endLat, cityId, payTypeId, riderPhone, new JsonResponseParser<FeeEstimateResponse>() {
                @Override
                protected FeeEstimateResponse parseResponse(String rawResponse) throws JSONException {
                    return FeeEstimateResponse.parseJson(rawResponse);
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

                // On an error the user gets a dialog whose button starts the same request again.
                @Override
                public void onError(int errCode, String errMsg) {
                    super.onError(errCode, errMsg);
                    final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", "预估费用失败，点击确定重试", "确定");
                    dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshFeeEstimate();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onResponse(int statusCode, FeeEstimateResponse response, String errString) {
                    // A null or empty estimate list is ignored, so the previous estimates and fee
                    // stay on screen.
                    if (response != null && response.estimated != null) {
                        if (response.estimated.size() != 0) {
                            if (activity2 == null && isDetached()) return;
                            updateOrderButton();
                            // costTime is kept in carTypeId and mileage in orderSource. Both must
                            // be non-empty for the fee detail row to open FeeDetailNormalActivity.
                            carTypeId = response.costTime;
                            orderSource = response.mileage;
                            estimatedInfos = response.estimated;
                            // Copies each estimate's amount onto every car type with the same
                            // groupId. For example, an estimate with groupId "5" and amount "80"
                            // sets fee "80" on group "5". A null carTypes returns before the
                            // dialog and shown fee are updated.
                            for (int i = 0; i < estimatedInfos.size(); i++) {
                                if (carTypes == null) return;
                                for (int s = 0; s < carTypes.size(); s++) {
                                    CarType mT = carTypes.get(s);
                                    EstimatedInfo mE = estimatedInfos.get(i);
                                    if (mE.groupId.equals(mT.groupId)) {
                                        mT.fee = mE.amount;
                                    }
                                }
                            }
                            // The shown fee is recomputed only once refreshCarTypes has built the
                            // car type dialog with an adapter.
                            if (carTypeDialog2 != null && carTypeDialog2.getRecyclerView() != null &&
                                    carTypeDialog2.getRecyclerView().getAdapter() != null) {
                                carTypeDialog2.getRecyclerView().getAdapter().notifyDataSetChanged();
                                updateEstimatedFee();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks the city up by name in PaxApp.instance.cityByName. An unknown city changes nothing. A
     * city with no airports clears the start point and shows the no-airport text. Otherwise the
     * first airport becomes the start, with LatLng built from its latitude and longitude strings.
     */
    private void setDefaultAirport(String code) {
        if (PaxApp.instance.cityByName.get(code) != null) {
            if (PaxApp.instance.cityByName.get(code).airports == null || PaxApp.instance.cityByName.get(code).airports.size() == 0) {
                selectedAirport = null;
                upAddressInfo = null;
                btnUpAddress.setText(getString(R.string.alert_no_airport));
            } else {
                selectedAirport = PaxApp.instance.cityByName.get(code).airports.get(0);
                btnUpAddress.setText(selectedAirport.airportName);
                upAddressInfo = new PoiInfoBean(selectedAirport.airportId, new LatLng(
                        ConvertUtils.convert2Double(selectedAirport.latitude),
                        ConvertUtils.convert2Double(selectedAirport.longitude)),
                        selectedAirport.airportName, selectedAirport.airportName);
            }
        }
    }

    private void refreshStartAirport(int airServiceType) {
        // Only type 1 updates the start point. The type 0 call from the airport dialog changes
        // nothing here.
        if (airServiceType == 1) {
            btnUpAddress.setText(selectedAirport.airportName);
            upAddressInfo = new PoiInfoBean(selectedAirport.airportId, new LatLng(
                    ConvertUtils.convert2Double(selectedAirport.latitude),
                    ConvertUtils.convert2Double(selectedAirport.longitude)),
                    selectedAirport.airportName, selectedAirport.airportName);
        }
    }

    private void clearAirline() {
        // Restores the no-flight values ("-1" for number and arrival) and blanks the flight texts.
        // The start airport and order time are left as they are.
        airlineNum = "-1";
        planDate = "";
        arrivalDate = "-1";
        depCode = "";
        arrCode = "";
        airlineStatus = "";
        airlineText.setText("");
        takeOffTimeText.setText("");
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle per click carries the arguments each picker screen needs.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            //车型详情
            case R.id.car_type:
                if (carTypeDialog2 != null) {
                    carTypeDialog2.show();
                } else {
                    refreshCarTypes();
                }
                break;
            //费用明细
            case R.id.rl_est_fee:
                // Finds the estimate for the selected car group. If costTime or mileage from the
                // estimate response is missing, the loop stops without opening the detail screen.
                EstimatedInfo estimatedInfo;
                for (EstimatedInfo mEstimatedInfo : estimatedInfos) {
                    String mCar = selectedCarType.groupId;
                    String groupId = mEstimatedInfo.groupId;
                    if (TextUtils.equals(mCar, groupId)) {
                        estimatedInfo = mEstimatedInfo;
                        if (TextUtils.isEmpty(carTypeId) || TextUtils.isEmpty(orderSource)) {
                            break;
                        } else {
                            TDHelper.onEvent(activity, "车费预估", TDHelper.getServerType(productType));
                            FeeDetailNormalActivity.start(activity, isDriverFlag, productType, carTypeId, orderSource, cityId,
                                    selectedCarType, estimatedInfo);
                        }
                    }
                }
                break;
            //选择时间
            case R.id.layout_make_order_time:
                TDHelper.onEvent(activity, "时间", TDHelper.getServerType(productType));
                bundle.putString("serviceType", productType);
                // When a flight is set, its arrival time goes to the picker as start_date. An
                // arrival that does not parse as "yyyy-MM-dd HH:mm:ss" is left out.
                if (!TextUtils.equals("-1", arrivalDate)) {
                    try {
                        bundle.putSerializable("start_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(arrivalDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (orderTime != null) bundle.putSerializable("current_date", orderTime.getTime());
                IntentUtil.redirect(activity, DatePickerDialog.class, false, bundle);
                break;
            //选择机场
            case R.id.txt_make_order_start_address:
                // While a flight number is shown, the start airport is locked to the flight's
                // airport; the flight has to be cleared first through ll_clear_airline.
                if (!TextUtils.isEmpty(airlineText.getText().toString().trim())) return;
                if (selectedAirport != null) {
                    // The dialog is rebuilt before it is shown, so its list and selection reflect
                    // the current city and selectedAirport.
                    openAirportPicker(1);
                    airportListDialog.show();
                    TDHelper.onEvent(activity, "出发航站楼", TDHelper.getServerType(productType));
                    stopLocation();
                }
                break;
            //选择地址
            case R.id.txt_make_order_end_address:
                // The location picker opens in cityCode, the end city. The chosen place comes back
                // as a SelectPoiInfo event handled by onLocationSelect.
                bundle.putString("serviceType", productType);
                bundle.putBoolean("DOWNICON", true);
                bundle.putString("cityName", cityCode);
                IntentUtil.redirect(activity, LocationPickerActivity.class, false, bundle);
                stopLocation();
                break;
            //支付方式
            case R.id.pay_type:
                TDHelper.onEvent(activity, "支付方式", TDHelper.getServerType(productType));
                showPayWayDialog();
                break;
            //指定司机
            case R.id.driver:
                TDHelper.onEvent(activity, "指定司机", TDHelper.getServerType(productType));
                // Drivers are listed per car group, so without a group the car types are loaded
                // again and the driver screen is not opened.
                if (selectedCarType == null) {
                    refreshCarTypes();
                    break;
                }
                // The current choice, or an empty list, is passed so the driver screen can show
                // what is already selected.
                DailySelectDriverActivity.start(activity, productType, selectedCarType.groupId,
                        MyHelper.getCurCityId(cityId), selectedDriver != null ? selectedDriver.dailyDriverInfos : new ArrayList());
                break;
            //选择航班
            case R.id.layout_make_order_airline:
                TDHelper.onEvent(activity, "航班号", TDHelper.getServerType(productType));
                // airServiceType 1 is the value onAirLineSelect accepts.
                bundle.putInt("airServiceType", 1);
                bundle.putString("airline_no", airlineNum);
                IntentUtil.redirect(activity, AirLinePickerActivity.class, false, bundle);
                break;
            //叫预约单
            case R.id.btn_make_order:
                // Checks run in order: isCanOrder, then a car type, then a fee estimate (extraInfo
                // is filled only by updateEstimatedFee), and only then drivers.
                if (!isCanOrder()) return;
                if (selectedCarType == null) {
                    MyHelper.showToastCenter(activity, getString(R.string.alert_no_carType));
                    refreshCarTypes();
                    return;
                } else if (extraInfo.equals("")) {
                    MyHelper.showToastCenter(activity, getString(R.string.alert_no_carFee));
                    refreshFeeEstimate();
                    return;
                }
                grpIds = selectedCarType.groupId;
                if (selectedDriver != null) {
                    // A SelectDriver with an empty list counts as no designated driver. Otherwise
                    // the drivers are checked against the rider's phone (the chosen contact's, or
                    // the session's) before submitting.
                    if (selectedDriver.dailyDriverInfos == null || selectedDriver.dailyDriverInfos.size() == 0) {
                        submitOrder(false);
                        return;
                    }
                    checkAssignDriver(selectedContact == null ? PaxApp.session.getPhone() : selectedContact.phone,
                            selectedCarType.groupId, new ResultCallback() {
                                @Override
                                public void result(Object value) {
                                    submitOrder(false);
                                }
                            });
                } else {
                    submitOrder(false);
                }
                break;
            //清除信息
            case R.id.ll_clear_airline:
                // Only clears when a flight number is on screen.
                if (!TextUtils.isEmpty(airlineText.getText().toString().trim())) {
                    clearAirline();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 机场选择
     */
    private void showAirportListDialog(final Bundle bundle, final int airServiceType) {
        airports.clear();
        // Type 1 lists airports of cityId (start city). Other types use cityCode. A city missing
        // from cityByName builds no dialog, so airportListDialog keeps its previous value.
        if (airServiceType == 1 ? PaxApp.instance.cityByName.get(cityId) != null : PaxApp.instance.cityByName.get(cityCode) != null) {
            ArrayList<CityBean.CityEntity.AirportsEntity> airportsEntities;
            if (airServiceType == 1) {
                airportsEntities = (ArrayList<CityBean.CityEntity.AirportsEntity>) PaxApp.instance.cityByName.get(cityId).airports;
            } else {
                airportsEntities = (ArrayList<CityBean.CityEntity.AirportsEntity>) PaxApp.instance.cityByName.get(cityCode).airports;
            }
            // Also marks as selected every copy whose airportName equals selectedAirport's.
            ArrayList<CityBean.CityEntity.AirportsEntity> entities = new ArrayList();
            // Copies each airport so the isSelect flags set here and on click do not change the
            // shared entries in PaxApp.instance.cityByName.
            for (int i = 0; i < airportsEntities.size(); i++) {
                CityBean.CityEntity.AirportsEntity airportEntity = new CityBean.CityEntity.AirportsEntity();
                airportEntity.airportName = airportsEntities.get(i).airportName;
                airportEntity.airportId = airportsEntities.get(i).airportId;
                airportEntity.latitude = airportsEntities.get(i).latitude;
                airportEntity.latitudeBD = airportsEntities.get(i).latitudeBD;
                airportEntity.location = airportsEntities.get(i).location;
                airportEntity.locationBD = airportsEntities.get(i).locationBD;
                airportEntity.airportCode = airportsEntities.get(i).airportCode;
                airportEntity.longitude = airportsEntities.get(i).longitude;
                airportEntity.longitudeBD = airportsEntities.get(i).longitudeBD;
                if (selectedAirport.airportName.equals(airportEntity.airportName)) {
                    airportEntity.isSelect = true;
                }
                entities.add(airportEntity);
            }
            airports.addAll(entities);
            airportListAdapter = new AirportListAdapter(activity, airports);
            // The dialog title shows cityId for type 1, otherwise cityCode, matching the list it
            // was built from.
            String cityName = airServiceType == 1 ? cityId : cityCode;

            // The title click opens CityPickerActivity with the given bundle. The chosen city
            // comes back through onCitySelect, which refills this same list.
            airportListDialog = DialogUtil.createAirPortListViewDialog(activity, cityName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.redirect(activity, CityPickerActivity.class, false, bundle);
                }
            }, airportListAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears every flag so that only the tapped airport stays marked.
                    for (int i = 0; i < airports.size(); i++) {
                        airports.get(i).isSelect = false;
                    }
                    // This is the only place selectedCityName is committed to cityId (type 1) or
                    // cityCode (other types).
                    if (airServiceType == 1) {
                        cityId = selectedCityName;
                    } else {
                        cityCode = selectedCityName;
                    }
                    CityBean.CityEntity.AirportsEntity selectedAirPort = (CityBean.CityEntity.AirportsEntity) parent.getItemAtPosition(position);
                    selectedAirPort.isSelect = true;
                    // Type 1 reloads car types, since the start city may have changed. Type 0 only
                    // asks for a new estimate.
                    if (airServiceType == 1) {
                        selectedAirport = selectedAirPort;
                        refreshStartAirport(1);
                        refreshCarTypes();
                    } else if (airServiceType == 0) {
                        selectedAirport = selectedAirPort;
                        refreshStartAirport(0);
                        refreshFeeEstimate();
                    }
                    airportListDialog.dismiss();
                }
            });
        }
    }

    private void switchAddressMode(int mode) {
        // Only mode 1 changes anything: it sets productType "3", shows the plain end address row
        // and hides the airport one. For any mode, both addresses and the flight texts are cleared
        // afterwards.
        switch (mode) {
            case 1:
                productType = String.valueOf("3");
                this.showLocAdd = false;
                this.addressMode = 1;
                endAddressLayout.setVisibility(View.VISIBLE);
                airportEndAddressLayout.setVisibility(View.GONE);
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

    private void openAirportPicker(int airServiceType) {
        // isStartLoc, airServiceType and cityName go into the bundle that the dialog's title click
        // passes to CityPickerActivity. The dialog is built but not shown here.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isStartLoc", true);
        bundle.putInt("airServiceType", airServiceType);
        bundle.putString("cityName", airServiceType == 1 ? cityId : cityCode);
        showAirportListDialog(bundle, airServiceType);
    }

    private void submitOrder(boolean refresh) {
        // refresh is true only when called from onReMakeOrder; in that case the driver fields that
        // handler set are kept and not recomputed. Both addresses must be non-null, since their
        // coordinates are read right away.
        stopLocation();
        String startLng = upAddressInfo.location.longitude + "";
        String startLat = upAddressInfo.location.latitude + "";
        String endLng = downAddressInfo.location.longitude + "";
        String endLat = downAddressInfo.location.latitude + "";
        // The address texts sent are whatever the start and end buttons currently show.
        String startAddress = btnUpAddress.getText().toString();
        // Refreshes currentAddress, longitude and latitude, which are sent below as the booking
        // position.
        loadCurrentLocation();
        String endAddress = btnDownAddress.getText().toString();
        showLoading();

        makeOrderPre.serviceTypeId = productType;
        makeOrderPre.bookingDate = MyHelper.getBookingDate(orderTime);
        makeOrderPre.riderName = riderName;
        makeOrderPre.riderPhone = riderPhone;

        makeOrderPre.bookingStartPointLo = startLng;
        makeOrderPre.bookingStartPointLa = startLat;
        makeOrderPre.bookingEndPointLo = endLng;
        makeOrderPre.bookingEndPointLa = endLat;
        makeOrderPre.bookingStartAddr = startAddress;
        makeOrderPre.bookingEndAddr = endAddress;
        makeOrderPre.payFlag = payTypeId;

        makeOrderPre.groupIds = grpIds;
        // estimatedAmount is extraInfo: the estimate amount before coupons, plus the designated
        // driver fee when drivers are chosen.
        makeOrderPre.estimatedAmount = extraInfo;

        makeOrderPre.bookingDriverId = orderFlag;
        if (!refresh) {
            makeOrderPre.bookingDrivers = MyHelper.getSelectDrivers(selectedDriver);
            // driverType "2" means designated drivers were chosen, "1" that any driver may take
            // the order.
            driverType = isDriverFlag ? "2" : "1";
        }
        makeOrderPre.isOtherDrivers = driverType;
        makeOrderPre.bookingCurrentAddr = currentAddress;
        makeOrderPre.bookingCurrentPointLo = longitude;
        makeOrderPre.bookingCurrentPointLa = latitude;
        // remark holds the estimatedId of the chosen estimate, set by updateEstimatedFee.
        makeOrderPre.estimatedId = remark;
        makeOrderPre.receiveSMS = orderMode;
        makeOrderPre.isBussniss = isBusiness;
        makeOrderPre.isForOther = true;

        makeOrderPre.airlineNum = airlineNum;
        makeOrderPre.airlineDate = arrivalDate;
        makeOrderPre.planDate = planDate;
        makeOrderPre.depCode = depCode;
        makeOrderPre.arrCode = arrCode;
        makeOrderPre.airlineStatus = airlineStatus;
        // isOrderOthers is "1" when the rider is a contact other than the user.
        makeOrderPre.isOrderOthers = isDailyOrder ? "1" : "0";
        makeOrderPre.tagServ = true;
        makeOrderPre.startCityName = cityId;
        makeOrderPre.connectingFlightFlag = connectingFlightFlag;

        PassengerApi.placeOrder(makeOrderPre, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                hideLoading();
                // A null response only hides the loading indicator. Otherwise the body is parsed
                // with Gson and handled by its returnCode.
                if (response == null) return;
                final OrderResult result = new Gson().fromJson(response.toString(), new TypeToken<OrderResult>() {
                }.getType());
                switch (result.returnCode) {
                    case "0":
                        // After a successful order the flag goes back to "0", so the next order
                        // from this fragment is not sent as a connecting flight.
                        connectingFlightFlag = "0";
                        openPendingOrder(result);
                        break;
                    // Codes 187, 188 and 117 show the account exception dialog. Its button opens
                    // the dialer with the service number, and a failure to start the dialer shows
                    // a toast about phone permission.
                    case "187":
                    case "188":
                    case "117":
                        commonDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, activity.getResources().getString(R.string.alert_account_exception), R.string.app_ok);
                        commonDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    commonDialog.dismiss();
                                    startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                } catch (Exception e) {
                                    MyHelper.showToastCenter(activity, getString(R.string.alert_phone_permission_forbidden));
                                }
                            }
                        });
                        commonDialog.show();
                        break;
                    case "177":
                        commonDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", result.message, activity.getResources().getString(R.string.app_ok));
                        commonDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.show();
                        break;
                    // For codes 135, 146 and 140 the OK button keeps the order and opens the
                    // pending screen. The other button cancels it through timeOutCancel with
                    // reason "13".
                    case "135":
                        commonDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_order_fee_out_of_limit);
                        commonDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                                openPendingOrder(result);
                            }
                        });
                        commonDialog.setOtherClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timeOutCancel(result.orderId, result.orderNo, "13");
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.show();
                        break;
                    case "146":
                        // Code 146 shows the authorized quota from the response inside the limit
                        // message.
                        commonDialog = DialogUtil.createCommonHintTitleDialog(activity, activity.getResources().getString(R.string.alert_order_fee_out_of_limit_money, result.authorizeQuota));
                        commonDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPendingOrder(result);
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.setOtherClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timeOutCancel(result.orderId, result.orderNo, "13");
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.show();
                        break;
                    case "147":
                        commonDialog = DialogUtil.createCommonOneButtonDialog(activity, "提示", activity.getResources().getString(R.string.alert_forother_account_lack), "确定");
                        commonDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.show();
                        break;
                    case "160":
                        commonDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                String.format(PassengerUtils.getErrorMessage("160"), result.cancelCount, result.restrictedHours), R.string.app_ok);
                        commonDialog.show();
                        break;
                    case "212":
                        // Code 212 goes straight to OrderBookingActivity without a dialog.
                        OrderBookingActivity.start(activity, result.orderNo, result.orderId, false);
                        break;
                    case "136":
                        commonDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_go_recharge);
                        commonDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Code 136 offers recharge by opening AccountActivity.
                                IntentUtil.redirect(activity, AccountActivity.class, false, null);
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.show();
                        break;
                    case "140":
                        commonDialog = DialogUtil.createCommonHintTitleDialog(activity, R.string.alert_may_unable_pay_order);
                        commonDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPendingOrder(result);
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.setOtherClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timeOutCancel(result.orderId, result.orderNo, "13");
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.show();
                        break;
                    //门童支付方式选择
                    case "166":
                        commonDialog = DialogUtil.createCommonTitleTwoLineTitleDialog(
                                activity, "提示", activity.getResources().getString(R.string.door_man_pay_notify) + "\n" +
                                        activity.getResources().getString(R.string.door_man_pay_balance_account, "" + result.doormanAmount),
                                activity.getResources().getString(R.string.door_man_pay_balance),
                                activity.getResources().getString(R.string.door_man_pay_cash));
                        // For code 166 the other button sets doorManPayWay "1" and the OK button
                        // sets "2". Each posts the choice with postDoorManPayMethod.
                        commonDialog.setOtherClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doorManPayWay = "1";
                                postDoorManPayMethod(result);
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doorManPayWay = "2";
                                postDoorManPayMethod(result);
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.show();
                        break;
                    //立即单无需指定司机
                    case "190":
                        commonDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                activity.getResources().getString(R.string.alert_now_order_assign_driver), R.string.app_ok);
                        commonDialog.show();
                        break;
                    case "219":
                        // Code 219 offers to pay first: the OK button opens PostPayActivity for
                        // the returned order.
                        commonDialog = DialogUtil.createCommonTitleDialog(activity,"提示", result.msg, "取消", "立即支付");
                        commonDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                                PostPayActivity.start(getActivity(),result.orderNo, result.orderId);
                            }
                        });
                        commonDialog.show();
                        break;
                    default:
                        // Any other code shows message, else msg, else the text PassengerUtils
                        // maps to the code.
                        if (!TextUtils.isEmpty(result.message)) {
                            commonDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, result.message, R.string.app_ok);
                            commonDialog.show();
                        } else if (!TextUtils.isEmpty(result.msg)) {
                            commonDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip, result.msg, R.string.app_ok);
                            commonDialog.show();
                        } else {
                            commonDialog = DialogUtil.createCommonOneButtonDialog(activity, R.string.app_tip,
                                    PassengerUtils.getErrorMessage(result.returnCode), R.string.app_ok);
                            commonDialog.show();
                        }
                        break;
                }
            }

            @Override
            public void onFailed(String error) {
                hideLoading();
                // A failed request shows the generic message for code "999".
                MyHelper.showToastCenter(activity, PassengerUtils.getErrorMessage("999"));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePassengerEvent(SelectContact contact) {
        // Only contacts for service type "3" are handled, and choosing the contact who is already
        // the rider does nothing. A contact named "我" uses the session's user name as riderName.
        if (contact != null && TextUtils.equals(contact.serviceType, "3")) {
            if (selectedContact == null || !TextUtils.equals(selectedContact.phone, contact.phone)) {
                if (TextUtils.equals("我", contact.name)) {
                    riderName = PaxApp.session.getUserName();
                } else {
                    riderName = contact.name;
                }
                riderPhone = contact.phone;
                selectedContact = contact;
                // isDailyOrder still holds the previous rider here; it is updated only after the
                // pay type is chosen. Example: the previous rider was the user, the new contact is
                // someone else, there is no business authorization and the user's doorman is 1.
                // Then payTypeId becomes "1" with the label "乘车人支付", and isDailyOrder becomes
                // true.
                if (isDailyOrder) {
                    if (contact.isMe) {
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
                    if (contact.isMe) {
                        initPayType(true, -1);
                    } else {
                        initPayType(false, 0);
                        if (PaxApp.session.getBizAuth()) {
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
                isDailyOrder = !contact.isMe;
                mOrderSettingLayout.setPassenger(isDailyOrder ? contact.name : "本人乘车");
                // The rider phone and pay type are estimate inputs, so a new estimate is
                // requested.
                refreshFeeEstimate();
            }
        }
    }

    /**
     * 指定司机未响应，询问是否接受其他司机
     *
     * @param chooseOtherDriver 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReMakeOrder(ChooseOtherDriver chooseOtherDriver) {
        // Only events for service type "3" open the dialog.
        if (chooseOtherDriver != null && TextUtils.equals("3", chooseOtherDriver.serviceTypeId)) {
            final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonTitleDialog(activity,
                    activity.getResources().getString(R.string.app_tip),
                    activity.getResources().getString(R.string.no_appointed_driver_response), "取消", "接受");
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting any driver clears the designated list and sends "1" for
                    // isOtherDrivers. submitOrder(true) keeps these values and does not rebuild
                    // them from selectedDriver.
                    makeOrderPre.isOtherDrivers = "1";
                    driverType = "1";
                    makeOrderPre.bookingDrivers = "";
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseTimeEvent(NormalSelectTime event) {
        // Times for other service types are ignored. The chosen calendar becomes orderTime and is
        // shown with the "北京时间" suffix before a new estimate is requested.
        if (TextUtils.equals(event.serviceType, "3")) {
            this.orderTime = event.calendar;
            String time = DateFormats.formatDateTime(orderTime.getTimeInMillis());
            txtOrderTime.setText(String.format(getString(R.string.text_make_order_time), time + "北京时间"));
            refreshFeeEstimate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationSelect(SelectPoiInfo poiInfo) {
        if (poiInfo != null) {
            PoiInfoBean info = poiInfo.poiInfo;
            if (TextUtils.equals(poiInfo.serviceType, "3")) {
                // The chosen place becomes the end point. cityCode follows its city, so the next
                // location picker opens there, while cityId (the start city) is left alone.
                downAddressInfo = info;
                btnDownAddress.setText(downAddressInfo.name);
                if (!cityCode.equals(downAddressInfo.city)) {
                    cityCode = downAddressInfo.city;
                }
                refreshFeeEstimate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirPortSelect(SelectAirPort airPort) {
        // Only type 1 replaces the start airport. The estimate is requested again, but car types
        // are not reloaded.
        if (airPort != null && airPort.airServiceType == 1) {
            selectedAirport = airPort.airPort;
            refreshStartAirport(1);
            refreshFeeEstimate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDriverSelect(SelectDriver selectDriver) {
        if (selectDriver != null && TextUtils.equals(selectDriver.serviceType, "3")) {
            selectedDriver = selectDriver;
            // isDriverFlag is true only when at least one driver is chosen. The row shows the
            // count, for example "您指定2位司机" for two drivers, and the fee is recomputed because a
            // designated driver adds designatedDriverFee.
            isDriverFlag = selectedDriver.dailyDriverInfos.size() > 0;
            if (selectedDriver.dailyDriverInfos.size() == 0) {
                mOrderSettingLayout.setDriver("");
            } else {
                mOrderSettingLayout.setDriver("您指定" + selectedDriver.dailyDriverInfos.size() + "位司机");
            }
            updateEstimatedFee();
        }
    }

    /**
     * Has no threadMode, so it runs on the thread that posted the event. It builds copies of the
     * chosen city's airports, marking the one whose name matches the current start point. It
     * retitles the open airport dialog and refills the shared airports list in place. cityId is
     * not changed until an airport is tapped.
     */
    @Subscribe
    public void onCitySelect(SelectCityAirPort airPort) {
        if (airPort.airServiceType == 1) {
            CityBean.CityEntity entity = airPort.cityEntity;
            selectedCityName = entity.cityName;
            ArrayList<CityBean.CityEntity.AirportsEntity> entities = new ArrayList<>();
            String name = addressMode == 1 ? cityId : cityCode;
            for (int i = 0; i < entity.airports.size(); i++) {
                CityBean.CityEntity.AirportsEntity airportEntity = new CityBean.CityEntity.AirportsEntity();
                airportEntity.airportName = entity.airports.get(i).airportName;
                airportEntity.airportId = entity.airports.get(i).airportId;
                airportEntity.latitude = entity.airports.get(i).latitude;
                airportEntity.latitudeBD = entity.airports.get(i).latitudeBD;
                airportEntity.location = entity.airports.get(i).location;
                airportEntity.locationBD = entity.airports.get(i).locationBD;
                airportEntity.airportCode = entity.airports.get(i).airportCode;
                airportEntity.longitude = entity.airports.get(i).longitude;
                airportEntity.longitudeBD = entity.airports.get(i).longitudeBD;
                if (upAddressInfo != null) {
                    if (TextUtils.equals(upAddressInfo.name, airportEntity.airportName))
                        airportEntity.isSelect = true;
                }
                entities.add(airportEntity);
            }

            if (airportListDialog != null) {
                airportListDialog.getTitleView().setText(selectedCityName);
            }
            if (airPort.airServiceType == 1) {
                airports.clear();
                airports.addAll(entities);
                airportListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLineSelect(SelectAirLine info) {
        // An event without a flight clears the flight fields. Flights for other air service types
        // are ignored.
        if (info.entity != null) {
            if (info.airServiceType == 1) {
                flightInfo = info.entity;
                airlineNum = flightInfo.planeNumber;
                planDate = flightInfo.planDate;
                arrivalDate = flightInfo.arrDate;
                depCode = flightInfo.depCode;
                arrCode = flightInfo.arrCode;
                airlineStatus = flightInfo.state;
                airlineText.setText(airlineNum);
                // The flight's airport position is built from locationLa as latitude and
                // locationLo as longitude.
                LatLng location = new LatLng(ConvertUtils.convert2Double(flightInfo.locationLa),
                        ConvertUtils.convert2Double(flightInfo.locationLo));
                // TimeZone.setDefault changes the default zone of the whole process, so this
                // parsing and any later default-zone date formatting use GMT+8.
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                Date toDate;
                Date fromDate;
                // Both dates come from arrDate. If it does not parse as "yyyy-MM-dd HH:mm:ss",
                // both fall back to the current time.
                try {
                    toDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(flightInfo.arrDate);
                    fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(flightInfo.arrDate);
                } catch (ParseException e) {
                    toDate = new Date();
                    fromDate = new Date();
                    e.printStackTrace();
                }

                // An arrival already in the past is replaced by the current time, so orderTime is
                // never earlier than now. Both branches show the same "yyyy-MM-dd HH:mm" text with
                // the Beijing time suffix.
                if (toDate.getTime() < System.currentTimeMillis()) {
                    toDate = new Date();
                    txtOrderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm",
                            Locale.CHINA).format(toDate) + " 北京时间");
                } else {
                    txtOrderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm",
                            Locale.CHINA).format(toDate) + " 北京时间");
                }
                calendar.setTimeInMillis(toDate.getTime());
                orderTime = calendar;

                // The arrival text uses fromDate, the flight's own arrival, even when the order
                // time was moved to now.
                String str = String.format(getString(R.string.text_airline_arrive_time),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(fromDate));
                takeOffTimeText.setText(str);
                btnUpAddress.setText(flightInfo.airportName);
                upAddressInfo = new PoiInfoBean(flightInfo.airportId, location, flightInfo.airportName, flightInfo.airportName);

                // A flight into another city switches both cityId and cityCode and drops the end
                // address, which belonged to the old city. Car types are then reloaded; no
                // estimate follows until a new end address is chosen.
                if (!TextUtils.equals(cityId, flightInfo.cityName)) {
                    cityId = flightInfo.cityName;
                    cityCode = flightInfo.cityName;
                    downAddressInfo = null;
                    btnDownAddress.setText("");
                    refreshCarTypes();
                } else {
                    refreshFeeEstimate();
                }
            }
        } else {
            clearAirline();
        }
    }

    /**
     * 更新费用明细
     */
    private void updateEstimatedFee() {
        if (estimatedInfos != null && estimatedInfos.size() > 0) {
            String extraText = PaxApp.session.getDiscountMessage();
            String extraRate = PaxApp.session.getDiscountRate();
            boolean discountSwitch = PaxApp.session.getDiscountSwitch();

            for (EstimatedInfo estimatedInfo : estimatedInfos) {
                // selectedCarType must be set, since its groupId picks the estimate. mFee is
                // amount minus extraFree minus couponAmount and only decides which formula is
                // used.
                if (TextUtils.equals(selectedCarType.groupId, estimatedInfo.groupId)) {
                    double mFee = ConvertUtils.convert2Double(estimatedInfo.amount)
                            - ConvertUtils.convert2Double(estimatedInfo.extraFree)
                            - ConvertUtils.convert2Double(estimatedInfo.couponAmount);
                    double fee;
                    // Example: amount 100, extraFree 10, couponAmount 20, designatedDriverFee 15,
                    // with drivers chosen. mFee is 70, which is above 0, so estimatedFee is "95.0"
                    // and extraInfo is "115.0". With couponAmount 95, mFee is -5, so estimatedFee
                    // becomes extraFree plus the driver fee, "25.0".
                    if (!(selectedDriver == null || selectedDriver.dailyDriverInfos.size() <= 0)) {
                        fee = ConvertUtils.convert2Double(estimatedInfo.designatedDriverFee) + Double.parseDouble(estimatedInfo.amount);
                        if (mFee > 0) {
                            estimatedFee = ConvertUtils.convert2Double(estimatedInfo.amount)
                                    - ConvertUtils.convert2Double(estimatedInfo.couponAmount)
                                    + ConvertUtils.convert2Double(estimatedInfo.designatedDriverFee) + "";
                        } else {
                            estimatedFee = ConvertUtils.convert2Double(estimatedInfo.extraFree)
                                    + ConvertUtils.convert2Double(estimatedInfo.designatedDriverFee) + "";
                        }
                    } else {
                        fee = ConvertUtils.convert2Double(estimatedInfo.amount);
                        if (mFee > 0) {
                            estimatedFee = ConvertUtils.convert2Double(estimatedInfo.amount) - ConvertUtils.convert2Double(estimatedInfo.couponAmount) + "";
                        } else {
                            estimatedFee = ConvertUtils.convert2Double(estimatedInfo.extraFree) + "";
                        }
                    }
                    extraInfo = fee + "";
                    remark = estimatedInfo.estimatedId;
                    // The shown fee drops the fraction through an int cast, so "95.7" shows as
                    // "95". The coupon row appears only for a positive couponAmount.
                    mOrderSettingLayout.setestFee(String.valueOf((int) ConvertUtils.convert2Double(estimatedFee)));
                    if (!TextUtils.isEmpty(estimatedInfo.couponAmount) && ConvertUtils.convert2Double(estimatedInfo.couponAmount) > 0) {
                        mOrderSettingLayout.setCouponFee(estimatedInfo.couponAmount);
                    } else {
                        mOrderSettingLayout.setCouponFee("");
                    }
                    // If the fragment has no activity, the fee stays shown but the discount text
                    // is not updated.
                    if (getActivity() == null) return;
                    if (!discountSwitch) {
                        mOrderSettingLayout.setestFeeAd("");
                    } else if (!TextUtils.isEmpty(extraRate)) {
                        // The discount amount is rate × fee ÷ 100, rounded up; for example, rate
                        // "5" on fee 95 gives ceil(4.75) = 5.
                        String extraFee = (int) Math.ceil(ConvertUtils.convert2Double(extraRate) * ConvertUtils.convert2Double(estimatedFee) / 100) + "";
                        mOrderSettingLayout.setestFeeAd(extraText, extraFee);
                    } else {
                        mOrderSettingLayout.setestFeeAd(extraText);
                    }
                }
            }
        }
    }

    private void openPendingOrder(OrderResult result) {
        // Needs selectedCarType and upAddressInfo; makeOrderPre is passed along with the order
        // number and id.
        PassengerUtils.trackOrderEvent(activity, productType, isBusiness);
        NormalOrderPendingActivity.start(activity, productType, result.orderNo, result.orderId, isBusiness,
                selectedCarType.groupId, this.upAddressInfo.location, this.makeOrderPre);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseDialog(ShowAdCloseDialog showAdCloseDialog) {
        // Only a close request acts: it dismisses the car type and pay way dialogs if they are
        // showing.
        if (showAdCloseDialog.close) {
            if (carTypeDialog2 != null && carTypeDialog2.isShowing()) {
                carTypeDialog2.dismiss();
            }
            if (payWayDialog != null && payWayDialog.isShowing()) {
                payWayDialog.dismiss();
            }
        }
    }

    @Override
    public void onPayTypeSelected(String payTypeId) {
        // The pay type is an estimate input, so the estimate is requested again with the new id.
        this.payTypeId = payTypeId;
        refreshFeeEstimate();
    }

}
