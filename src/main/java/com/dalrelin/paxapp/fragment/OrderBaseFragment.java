/*
 * Base screen for placing a ride order, shared by subclasses through public fields and helper
 * methods. onCreateView binds the widgets through initView, and onViewCreated sets up payment and
 * registers a receiver for location broadcasts. Each location fix is reverse geocoded into a point
 * of interest, which can become the pickup point and refresh car types. Car types load first, then
 * fee estimates and discounts are computed from the pickup, drop-off and booking time. Once
 * isCanOrder passes, the order flows to a pending screen, either directly or after the door-man
 * pay method is posted. Static and PaxApp state, such as serviceType, city names and picked
 * drivers, is shared beyond this instance.
 */
package com.dalrelin.paxapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.dailyrental.view.HorizontalListView;
import com.valmetor.gbpassenger.domain.bean.RespDoorManPayMethod;
import com.valmetor.gbpassenger.domain.bean.RespPreSaveOrder;
import com.valmetor.gbpassenger.service.LocationService;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.HttpRequestHelper;
import com.valmetor.gbpassenger.utils.IRequestResultInterface;
import com.valmetor.gbpassenger.utils.ZNHttpRequestCallBack;
import com.dalrelin.paxapp.activity.FeeDetailNormalActivity;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.activity.NormalOrderPendingActivity;
import com.dalrelin.paxapp.activity.OrderPendingActivity;
import com.dalrelin.paxapp.adapter.NormalCarTypeAdapter;
import com.dalrelin.paxapp.bean.DailyRentalOrderToPoll;
import com.dalrelin.paxapp.bean.DriverLimitResponse;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.MakeOrderPreBean;
import com.dalrelin.paxapp.bean.PoiItemBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBaseFragment extends Fragment implements View.OnClickListener {
    // 公共变量
    public Context mContext;
    /**
     * Root view read by onCreateView and initView; it must be assigned before onCreateView runs,
     * because initView calls findViewById on it.
     */
    public View v;
    /**
     * Posts scroll requests so they run on a later pass of the main loop, after the newly shown
     * text has been laid out.
     */
    public Handler handlerScroll = new Handler();
    // 公共控件
    public RelativeLayout btnRider, btnAirlineNum, btnOrderTime,
            btnSelectDriver;
    public LinearLayout btnUpCity, btnDownCity, payWhoBook, payWhoRide,
            payOrganization, layoutPay, btnSeePriceRule;
    public TextView txtUpCity, txtDownCity, btnUpAddress, btnDownAddress,
            txtRider, txtAirlineNum, txtAirlineTime, txtOrderTime,
            txtSelectDriver, btnDownAddressSend, btnPrice, discountAmount, invoiceAmount, txtFlexoSwitch,
            undoneOrderHint;
    public ImageView btnSwitchAdrs, imgpayWhoBook, imgpayWhoRide,
            imgpayOrganization, userCenter, favoriteAddress;
    public Button btnMakeOrder, btnTopLeft, btnTopRight;
    public HorizontalListView carTypeListView; // 车型List
    public NormalCarTypeAdapter carTypeAdapter;
    public Calendar mCalendar = null; // 下单时间Calendar
    /**
     * When true, each reverse-geocoded location may overwrite startPosition and the pickup text.
     */
    public boolean showLocAdd = true;

    public String curAddress = "";
    /**
     * Longitude and latitude of curPoi kept as strings, filled only when the geocoded POI has a
     * point.
     */
    public String mCurLo = "";
    public String mCurLa = "";
    public PoiItemBean curPoi = null;
    /**
     * Pickup and drop-off points; getFeeEstimate needs both, and switchMyAddress swaps them.
     */
    public PoiItemBean startPosition = null;
    public PoiItemBean endPosition = null;

    public boolean receiveOtherDriver = true; // 是否接收其他司机
    /**
     * "0" is the default for both driver ids; checkDriversNormal treats a driverGrpid of "0" as
     * "no group constraint".
     */
    public String bookingDriverId = "0";
    public String driverGrpid = "0";
    /**
     * "1" makes checkDriversNormal read grpIds as a comma-separated list; any other value demands
     * an exact match.
     */
    public String isOtherDrivers = "1";

    public List<CarType> carTypeList = new ArrayList<CarType>();
    /**
     * Latest estimates from getFeeEstimate; isCanOrder rejects an empty list unless serviceType is
     * "6" or "7".
     */
    public List<EstimatedInfo> carEstimates = new ArrayList<EstimatedInfo>();

    public boolean collect = false;
    public boolean isBussniss = false;

    /**
     * Static, so every instance and subclass shares the one current service type; it is sent with
     * estimates and orders and compared to "5", "6" and "7".
     */
    public static String serviceType = "";

    public String receiveSMS = "1";
    public String estimatedId = "";
    public String estimatedAmount = "";
    /**
     * Pay flag sent by checkAssignDriver only for non-business users; business users send "-1"
     * instead.
     */
    public String payFlag = "0";
    public String grpIds = "";
    /**
     * Sent to the server by postDoorManPayMethod and passed on to the pending screen.
     */
    public String doormanPayMethod = "0";

    public  boolean isExchange;  //是否交换了地址
    public  boolean isUsually ;// 常用地址标记

    public ScrollView myScroll;
    //tag乘车支付
    public int tagPay = 0;

    public String connectingFlightFlag = "0";
    //航班查询信息
    public MakeOrderPreBean makeOrderPreBean = new MakeOrderPreBean();

    public String isOrderOthers = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is cached as the context for services, receivers, toasts and
        // intents; it is used until onDestroy.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds every widget from v and returns that same view as the fragment's root.
        initView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroy, so location broadcasts reach this
        // fragment for as long as its view exists.
        if (btnPrice != null) btnPrice.setVisibility(View.VISIBLE);
        mContext.registerReceiver(broadcastReceiverLocation, intentFilterLocation);
        // A null user means no login. layoutPay is null when the inflated layout has no
        // payment section, so pay setup and discount are skipped in either case.
        if (!(PaxApp.instance.user == null) && layoutPay != null) {

            initPayWay();
            MyHelper.getDiscountAmount(receiveOtherDriver, "", discountAmount, null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!(PaxApp.instance.user == null)) {  //登录态有效时请求发票数量
            // Refreshed on each resume so the invoice count stays current after returning from
            // other screens.
            MyHelper.getInvoiceAmount(invoiceAmount, mContext);
        }

    }


    @Override
    public void onDestroy() {
        // Stops the location service and clears the picked-driver state shared through PaxApp, so
        // the next order screen starts empty.
        closeLocation();
        PaxApp.savePickDriverNum = 0;
        PaxApp.pickedDriverList.clear();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example when no view was ever created; the catch keeps onDestroy
            // from failing.
            mContext.unregisterReceiver(broadcastReceiverLocation);
            
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The global Constants.locationServiceTag stops the service from being started twice;
     * closeLocation clears it so a later call can start it again.
     */
    public void openLocation() {
        if (!Constants.locationServiceTag) {
            Constants.locationServiceTag = true;
            mContext.startService(new Intent(mContext, LocationService.class)
                    .setAction(C.A$.MODULE$.START_LOC()));
        }
    }

    public void closeLocation() {
        Constants.locationServiceTag = false;
        mContext.stopService(new Intent(mContext, LocationService.class));
    }



    /**
     * Time in milliseconds of the last accepted order attempt, used by isCanOrder to debounce
     * repeated taps.
     */
    private long clickTime = 0;

    @Override
    public void onClick(View v) {
    }

    /**
     * Looks up every shared widget by id; ids missing from the inflated layout leave their field
     * null, which is why callers such as onViewCreated test layoutPay and btnPrice for null.
     */
    public View initView(View v) {
        userCenter = (ImageView) v.findViewById(R.id.btn_menu_main_top_view);
        undoneOrderHint = (TextView) v.findViewById(R.id.undone_order_hint);
        favoriteAddress = (ImageView) v.findViewById(R.id.line_address);
        btnSeePriceRule = (LinearLayout) v.findViewById(R.id.btn_price_description);
        btnPrice = (TextView) v.findViewById(R.id.top_btn_right_price_description);
        btnTopLeft = (Button) v.findViewById(R.id.btn_main_top_view_base_left);
        btnTopRight = (Button) v
                .findViewById(R.id.btn_main_top_view_base_right);

        btnRider = (RelativeLayout) v
                .findViewById(R.id.layout_make_order_rider);
        txtRider = (TextView) v
                .findViewById(R.id.txt_show_make_order_rider);

        btnAirlineNum = (RelativeLayout) v
                .findViewById(R.id.layout_make_order_airline);
        txtAirlineNum = (TextView) v
                .findViewById(R.id.txt_make_order_airline);
        txtAirlineTime = (TextView) v
                .findViewById(R.id.txt_make_order_take_off_time);

        btnOrderTime = (RelativeLayout) v
                .findViewById(R.id.layout_make_order_time);
        txtOrderTime = (TextView) v
                .findViewById(R.id.txt_show_make_order_time);

        btnUpCity = (LinearLayout) v
                .findViewById(R.id.layout_make_order_select_city);
        txtUpCity = (TextView) v.findViewById(R.id.txt_make_order_show_city);
        btnUpAddress = (TextView) v
                .findViewById(R.id.txt_make_order_start_address);

        btnDownAddress = (TextView) v
                .findViewById(R.id.txt_make_order_end_address);
        btnDownCity = (LinearLayout) v
                .findViewById(R.id.layout_make_order_select_city_down);
        txtDownCity = (TextView) v
                .findViewById(R.id.txt_make_order_show_city_down);
        btnDownAddressSend = (TextView) v
                .findViewById(R.id.txt_make_order_end_address_send);

        btnSwitchAdrs = (ImageView) v.findViewById(R.id.iv_spec_exchange);

        payWhoBook = (LinearLayout) v.findViewById(R.id.check_pay_own_who_book);
        payWhoRide = (LinearLayout) v.findViewById(R.id.check_pay_own_who_ride);
        payOrganization = (LinearLayout) v
                .findViewById(R.id.check_pay_organization);
        imgpayWhoBook = (ImageView) v.findViewById(R.id.img_pay_who_book);
        imgpayWhoRide = (ImageView) v.findViewById(R.id.img_pay_who_ride);
        imgpayOrganization = (ImageView) v
                .findViewById(R.id.img_pay_organization);

        btnSelectDriver = (RelativeLayout) v
                .findViewById(R.id.layout_make_order_select_driver);
        txtSelectDriver = (TextView) v
                .findViewById(R.id.txt_make_order_select_driver);

        discountAmount = (TextView) v.findViewById(R.id.tv_show_discount);
        invoiceAmount = (TextView) v.findViewById(R.id.txt_make_order_amount_invoice);
        btnMakeOrder = (Button) v.findViewById(R.id.btn_make_order);

        carTypeListView = (HorizontalListView) v
                .findViewById(R.id.layout_car_type_list);
        txtFlexoSwitch = (TextView) v.findViewById(R.id.tv_show_flexo_switch);

        myScroll = (ScrollView) v.findViewById(R.id.scroll_org_make_order);

        layoutPay = (LinearLayout) v.findViewById(R.id.layout_show_who_pay_order);
        return v;
    }

    /**
     * 检查车型 更新车型列表，更新预估价格
     */
    public void checkCarType() {
        // Runs only when the current city maps to a non-empty id and a user is logged in;
        // otherwise the car list is left as it is.
        if (!(MyHelper.getCurCityId(PaxApp.instance.currLocCityName) == null)
                && !MyHelper.getCurCityId(PaxApp.instance.currLocCityName)
                .equals("")) {
            if (!(PaxApp.instance.user == null)) {
                MyHelper.getCarTypes(
                        MyHelper.getCurCityId(PaxApp.instance.currLocCityName),
                        "0", PaxApp.instance.user.token, carTypeList, carTypeAdapter,
                        carTypeListView, new ZNHttpRequestCallBack() {
                            @Override
                            public void result(Object data) {
                                // Car types arrive first, so fees are estimated only afterwards;
                                // showFeeEstimate can then match the estimates against the freshly
                                // loaded list.
                                getFeeEstimate();
                                // Only the first car type's memo drives the hint; an empty list or
                                // empty memo hides it.
                                if (!carTypeList.isEmpty() && !carTypeList.get(0).memo.equals("")) {
                                    txtFlexoSwitch.setText(carTypeList.get(0).memo);
                                    txtFlexoSwitch.setVisibility(View.VISIBLE);
                                    handlerScroll.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            myScroll.fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    });

                                } else {
                                    txtFlexoSwitch.setText("");
                                    txtFlexoSwitch.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 获取预估价格
     */
    public void getFeeEstimate() {
        // All three of start, end and user are required; the estimate request also carries the
        // booking date derived from mCalendar and the shared serviceType.
        if ((!(startPosition == null)) && (!(endPosition == null)) && !(PaxApp.instance.user == null)) {
            MyHelper.getMyFeeEstimate(startPosition, endPosition,
                    PaxApp.instance.user.token, MyHelper.getBookingDate(mCalendar),
                    serviceType, mContext, new ZNHttpRequestCallBack() {
                        @Override
                        public void result(Object data) {
                            // The list is copied into carEstimates so isCanOrder and
                            // goFeeDetailNormal see the latest estimates after this callback.
                            List<EstimatedInfo> list = (List<EstimatedInfo>) data;
                            carEstimates.clear();
                            carEstimates.addAll(list);
                            MyHelper.showFeeEstimate(driverGrpid, carTypeList,
                                    carTypeAdapter, list);
                            MyHelper.getDiscountAmount(receiveOtherDriver, driverGrpid,
                                    discountAmount, carTypeList, list);
                        }
                    });
        } else {
            // Without both points or a user, old estimates are dropped and the discount is
            // recomputed against an empty list.
            carEstimates.clear();
            MyHelper.getDiscountAmount(receiveOtherDriver,
                    driverGrpid, discountAmount, carTypeList, carEstimates);
        }
    }

    /**
     * 查看费用详情页面
     *
     * @param clickId
     */
    public void goFeeDetailNormal(String clickId) {
        // Both loops keep the last entry whose groupId matches clickId; if none matches, a null
        // car or fee is put into the intent.
        CarType car = null;
        EstimatedInfo fee = null;
        for (int i = 0; i < carTypeList.size(); i++) {
            if (carTypeList.get(i).groupId.equals(clickId)) {
                car = carTypeList.get(i);
            }
        }
        for (int i = 0; i < carEstimates.size(); i++) {
            if (carEstimates.get(i).groupId.equals(clickId)) {
                fee = carEstimates.get(i);
            }
        }
        startActivity(new Intent(mContext, FeeDetailNormalActivity.class)
                .putExtra("driverGrpid", driverGrpid)
                .putExtra("serviceType", serviceType).putExtra("car", car)
                .putExtra("fee", fee));

    }

    /**
     * 是否能够下单检查
     *
     * @return
     */
    public boolean isCanOrder() {
        // Debounce: with clickTime at 10000 ms, a tap at 12000 ms gives 2000 < 3000 and is
        // ignored. A tap at 13500 ms passes and becomes the new clickTime even if a later check
        // fails.
        if (System.currentTimeMillis() - clickTime < 3000)
            return false;
        clickTime = System.currentTimeMillis();
        // Checks run in a fixed order and only the first failure is reported: login, booking time,
        // pickup, then drop-off, car types and estimates. The last three are skipped for service
        // types "6" and "7".
        if (PaxApp.instance.user == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
            return false;
        } else if (TextUtils.isEmpty(txtOrderTime.getText().toString().trim())) {
            MyHelper.showToastCenter(mContext,
                    getString(R.string.hint_select_book_time));
            return false;
        } else if (startPosition == null) {
            MyHelper.showToastCenter(mContext,
                    getString(R.string.hint_select_up_address));
            return false;
        } else if (endPosition == null && !serviceType.equals("6")
                && !serviceType.equals("7")) {
            MyHelper.showToastCenter(mContext,
                    getString(R.string.hint_select_down_address));
            return false;
        } else if (carTypeList.size() == 0 && !serviceType.equals("6")
                && !serviceType.equals("7")) {
            MyHelper.showToastCenter(mContext,
                    getString(R.string.alert_no_carType));
            return false;
        } else if (carEstimates.size() == 0 && !serviceType.equals("6")
                && !serviceType.equals("7")) {
            MyHelper.showToastCenter(mContext,
                    getString(R.string.alert_no_carFee));
            return false;
        }
        return true;
    }

    /**
     * 跳转订单中界面 普通
     *
     * @param bookTime
     * @param data
     */
    public void goOrderPending(String bookTime, RespPreSaveOrder data, String grpIds) {
        String serviceTypeString = "";
        Intent intent = new Intent(mContext, NormalOrderPendingActivity.class);
        // A non-zero service type from the server wins; 0 falls back to the fragment's shared
        // serviceType.
        if (data.serviceType() != 0) {
            serviceTypeString = data.serviceType() + "";
        } else {
            serviceTypeString = serviceType;
        }

        // bookTime is in seconds and is sent as milliseconds: "1700000000" becomes 1700000000000.
        // Long.valueOf throws NumberFormatException if the string is not a number.
        intent.putExtra("orderNo", data.orderNo()).
                        putExtra("groupIds", grpIds).
                putExtra("aboutFee", estimatedAmount).
                        putExtra("orderId", data.orderId()).
                        putExtra("serviceTypeNew", serviceTypeString).
                        putExtra("isBusiness", isBussniss).
                        putExtra("carTypeList", (Serializable) carTypeList).
                        putExtra("makeOrderPreBean", makeOrderPreBean).
                        putExtra("carEstimates", (Serializable) carEstimates).
                        putExtra("bookingTime", Long.valueOf(bookTime) * 1000).putExtra("doormanPayMethod", doormanPayMethod);


        Constants.countMkorder(mContext, serviceType, isBussniss);  // MK-统计成功下单
        // Needs startPosition to be non-null; isCanOrder makes sure of that before an order is
        // placed.
        intent.putExtra("location", startPosition.getLatLonPoint());
        startActivity(intent);
        System.err.println("OrderBaseFragment->>" + makeOrderPreBean.toString());
    }

    /**
     * 跳转订单中界面 代驾
     *
     * @param bookTime
     * @param data
     */
    public void goOrderPendingDaily(String bookTime,
                                    DailyRentalOrderToPoll data) {
        // Opens the daily pending screen for a result with request code 123, so a subclass can
        // react when it closes.
        Intent intent = new Intent(mContext, OrderPendingActivity.class);
        intent.putExtra("mainOrderId", data.mainOrderId);
        intent.putExtra("mainOrderNo", data.mainOrderNo);
        intent.putExtra("isBusiness", isBussniss);
        intent.putExtra("bookingTime", Long.valueOf(bookTime) * 1000);
        Constants.countMkorder(mContext, serviceType, isBussniss);  // MK-统计下单
        startActivityForResult(intent, 123);

    }

    /**
     * 超时取消行程
     */
    public void timeOutCancel(String mainOrderId, String mainOrderNo, String type) {
        // Sends a timeout cancellation for the given order with the current user's token, so it
        // needs a logged-in user.
        HttpRequestHelper.timeOutCancel(PaxApp.instance.user.token, "0", mainOrderId,
                mainOrderNo, type,
                new ZNHttpRequestCallBack() {

                    @Override
                    public void result(Object result) {
                        if (result != null) {
                            JSONObject jsonObject = (JSONObject) result;
                            try {
                                jsonObject.getString("returnCode");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
        );
    }

    /**
     * Posts the chosen door-man pay method for a saved order; a returnCode of "0" continues to the
     * pending screen, and any other code is shown as a toast.
     */
    public void postDoorManPayMethod(final RespPreSaveOrder data) {
        HttpRequestHelper.getDoorManPayMethodResponse(PaxApp.instance.user.token,
                data.orderId(), data.orderNo(), doormanPayMethod,
                new IRequestResultInterface() {

                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            // The raw result is turned back into JSON text and parsed into
                            // RespDoorManPayMethod; a null result does nothing.
                            Gson gson = new Gson();
                            TypeToken<RespDoorManPayMethod> typeToken = new TypeToken<RespDoorManPayMethod>() {
                            };
                            RespDoorManPayMethod respDoorManPayMethod = gson.fromJson(result.toString(), typeToken.getType());
                            if ("0".equals(respDoorManPayMethod.returnCode()))
                                // 根据服务器字段转交付流程
                                goOrderPending(MyHelper.getBookingDate(mCalendar), data, grpIds);
                            else
                                MyHelper.showToastCenter(mContext, Constants.returnCode(respDoorManPayMethod.returnCode()));
                        }

                    }

                    @Override
                    public void onFailed(String result) {
                        // Any request failure is shown as the message mapped to code "999".
                        MyHelper.showToastCenter(mContext, Constants.returnCode("999"));
                    }
                });
    }

    /**
     * Matches the action the location service broadcasts for each new fix; it is registered in
     * onViewCreated.
     */
    private IntentFilter intentFilterLocation = new IntentFilter(
            C.A$.MODULE$.NEW_LOCATION());
    private BroadcastReceiver broadcastReceiverLocation = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            double mLa = C.C$.MODULE$.lastPosition().getLatitude();
            double mLo = C.C$.MODULE$.lastPosition().getLongitude();
            // A fix is used only when both latitude and longitude are above zero; a zero or
            // negative coordinate is ignored entirely.
            if (mLa > 0 && mLo > 0) {
                String city = C.C$.MODULE$.lastPosition().getCity();
                if (city != null && !city.equals("")) {
                    // Drops the last character of a non-empty city name, so "Abcd" becomes "Abc";
                    // a null or empty name is stored unchanged.
                    city = city.substring(0, city.length() - 1);
                }
                PaxApp.instance.mCityName = city;
                // 查找逆地理获取当前位置
                geocoderSearch = new GeocodeSearch(mContext);
                geocoderSearch
                        .setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(
                                    RegeocodeResult result, int rCode) {
                                // Only the first POI of a non-empty result is used; a null result
                                // or one with no POIs changes nothing.
                                if (result != null
                                        && result.getRegeocodeAddress() != null
                                        && result.getRegeocodeAddress()
                                        .getPois().size() > 0) {
                                    PoiItem poiItem = result
                                            .getRegeocodeAddress().getPois()
                                            .get(0);
                                    PoiItemBean poiItemBean = new PoiItemBean(
                                            poiItem.getPoiId(),
                                            poiItem.getLatLonPoint(),
                                            poiItem.getTitle(),
                                            poiItem.getSnippet());
                                    poiItemBean.setAdName(result.getRegeocodeAddress()
                                            .getDistrict());
                                    String address = poiItemBean.getAdName()
                                            + poiItemBean.getSnippet()
                                            + poiItemBean;
                                    curAddress = address;
                                    curPoi = poiItemBean;

                                    if (curPoi != null
                                            && curPoi.getLatLonPoint() != null) {
                                        mCurLo = curPoi.getLatLonPoint()
                                                .getLongitude() + "";
                                        mCurLa = curPoi.getLatLonPoint()
                                                .getLatitude() + "";
                                    }
                                    // 填充上车地点
                                    if (showLocAdd) {
                                        // The pickup is filled only when no city was picked by
                                        // hand, or the picked city equals the located one, so a
                                        // manual choice of another city is not overwritten.
                                        if ("".equals(PaxApp.instance.chooseCityName)
                                                || TextUtils.equals(PaxApp.instance.mCityName,
                                                PaxApp.instance.chooseCityName)) {
                                            startPosition = poiItemBean;
                                            btnUpAddress.setText(address);
                                        }
                                    }
                                    // Only service type "5" reloads car types on every geocoded
                                    // fix.
                                    if (serviceType.equals("5")) {
                                        checkCarType();
                                    }
                                }
                            }

                            @Override
                            public void onGeocodeSearched(
                                    GeocodeResult result, int rCode) {

                            }
                        });
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(mLa,
                        mLo), 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
            }
        }
    };
    /**
     * Replaced on each location broadcast; it holds only the most recent search.
     */
    public GeocodeSearch geocoderSearch;

    public void initPayWay() {
        // Needs a logged-in user, since isBizAuth is read without a null check; onViewCreated
        // calls this only when user and layoutPay are non-null.
        if (PaxApp.instance.user.isBizAuth.equals("1")) {
            // Business-authorized users see the pay layout for tagPay 1, 2 and 3, and the
            // organization option is preselected.
            isBussniss = true;
            if (tagPay == 1) {
                layoutPay.setVisibility(View.VISIBLE);
                layoutPay.setBackgroundResource(2131492987);
                btnSelectDriver.setBackgroundResource(2131492916);
            } else if (tagPay == 2) {
                layoutPay.setVisibility(View.VISIBLE);
                layoutPay.setBackgroundResource(2131492916);
                btnSelectDriver.setBackgroundResource(2131492987);
            } else if (tagPay == 3) {
                layoutPay.setVisibility(View.VISIBLE);
                layoutPay.setBackgroundResource(2131492916);
                btnSelectDriver.setBackgroundResource(2131492987);
            } else {
                payOrganization.setVisibility(View.VISIBLE);
            }
            imgpayWhoBook.setImageResource(R.drawable.bg_circle_empty);
            imgpayOrganization.setImageResource(R.drawable.bg_pay_selected);
        } else {
            // Other users have the pay layout hidden and pay-by-booker preselected. Resource ids
            // are swapped on btnSelectDriver by tagPay in the same way.
            isBussniss = false;
            if (tagPay == 1) {
                layoutPay.setVisibility(View.GONE);
                btnSelectDriver.setBackgroundResource(2131492987);
            } else if (tagPay == 2) {
                layoutPay.setVisibility(View.GONE);
                btnSelectDriver.setBackgroundResource(2131492916);
            } else if (tagPay == 3) {
                layoutPay.setVisibility(View.GONE);
                btnSelectDriver.setBackgroundResource(2131492916);
            } else {
                payOrganization.setVisibility(View.GONE);
            }
            imgpayWhoBook.setImageResource(R.drawable.bg_pay_selected);
            imgpayOrganization.setImageResource(R.drawable.bg_circle_empty);
        }

    }

    /**
     * 初始化城市 ，初始化启动数据
     */
    public void initCity() {
        // An empty chosen city means no manual choice, so the located city is used for both the
        // pickup and the current city.
        if ("".equals(PaxApp.instance.chooseCityName)) {
            PaxApp.instance.currLocCityName = PaxApp.instance.mCityName;
            PaxApp.instance.currentCityName = PaxApp.instance.mCityName;
            txtUpCity.setText(PaxApp.instance.mCityName);
        } else {
            PaxApp.instance.currLocCityName = PaxApp.instance.chooseCityName;
            PaxApp.instance.currentCityName = PaxApp.instance.chooseCityName;
            txtUpCity.setText(PaxApp.instance.chooseCityName);
        }

    }

    /**
     * 交换上下车地点 上下车城市，根据城市刷新车型
     */
    public void switchMyAddress() {
        // Runs only when the current drop-off city has an id in the city map; otherwise the swap
        // is refused with a toast.
        if (PaxApp.instance.getCityIdMap.get(PaxApp.instance.currentCityName) != null) {

            PoiItemBean tempPoi = startPosition;
            startPosition = endPosition;
            endPosition = tempPoi;

            //更换地址标志
            isExchange = true;

            // Texts and city names are read before any view changes, so each side gets the other's
            // old value.
            String address1 = btnUpAddress.getText().toString();
            String address2 = btnDownAddress.getText().toString();

            String cityName = PaxApp.instance.currLocCityName;
            String downCityName = PaxApp.instance.currentCityName;

            //交换地点
            if (!address1.equals("")) {
                if (!isUsually) {
                    // Unless the address is a frequent one, the old pickup text gets the pickup
                    // city as a prefix when it moves down. With city "X" and address "Road 1", the
                    // drop-off shows "XRoad 1".
                    btnDownAddress.setText((cityName + address1));
                } else {
                    btnDownAddress.setText(address1);
                }

            } else {
                btnDownAddress.setText(address1);
            }

            if (!address2.equals("")) {
                if (!isUsually) {
                    // The reverse step removes every occurrence of the drop-off city name from the
                    // old drop-off text before it becomes the pickup text.
                    btnUpAddress.setText(address2.replace(downCityName, ""));
                } else {
                    btnUpAddress.setText(address2);
                }

            } else {
                btnUpAddress.setText(address2);
            }

            //交换城市
            if (!cityName.equals(downCityName)) {
                PaxApp.instance.currLocCityName = downCityName;
                PaxApp.instance.currentCityName = cityName;
                txtUpCity.setText(PaxApp.instance.currLocCityName);
                checkCarType(); //请求既时费用，
            }

        } else {
            MyHelper.showToastCenter(mContext, "下车地点城市未开通服务");
        }

    }

    /**
     * 检查指定司机的车型组约束
     *
     * @return 无约束返回true
     */
    public boolean checkDriversNormal() {
        // A driverGrpid of "0" means no driver group was set, so there is nothing to check.
        if (driverGrpid.equals("0")) {
            return true;
        }
        if (isOtherDrivers.equals("1"))
            return Arrays.asList(grpIds.split(",")).contains(driverGrpid);
        else
            return grpIds.equals(driverGrpid);
    }


    public void checkAssignDriver(String passengerPhone, final ZNHttpRequestCallBack back) {
        String tagPayAssign;
        // Business orders send "-1" as the pay tag in place of payFlag.
        if (isBussniss) {
            tagPayAssign = "-1";
        } else {
            tagPayAssign = payFlag;
        }
        HttpRequestHelper.checkAssignDriverResponse(MyHelper
                        .getCurCityId(PaxApp.instance.currLocCityName), bookingDriverId, tagPayAssign, grpIds,
                isOrderOthers, passengerPhone, PaxApp.instance.user.token, isOtherDrivers, new IRequestResultInterface() {
                    @Override
                    public void onSuccess(Object result) {
                        // A non-null result is parsed into DriverLimitResponse and handed to back;
                        // a null result never calls back.
                        if (result != null) {
                            Gson gson = new Gson();
                            TypeToken<DriverLimitResponse> typeToken = new TypeToken<DriverLimitResponse>() {
                            };
                            DriverLimitResponse data = gson.fromJson(result.toString(), typeToken.getType());
                            back.result(data);
                        }

                    }

                    @Override
                    public void onFailed(String result) {
                        // On failure back is never called; only the "999" message is shown.
                        MyHelper.showToastCenter(mContext, Constants.returnCode("999"));
                    }


                });
    }

    /**
     * 代驾用 设置顶部switch提示
     */
    public void setFlexoSwitchDaily(int serviceType, CarType car) {
        // A positive serviceType with an empty memo leaves the hint as it was; car must be
        // non-null in that branch.
        if (serviceType > 0) {
            if (!car.memo.equals("")) {
                txtFlexoSwitch.setText(car.memo);
                txtFlexoSwitch.setVisibility(View.VISIBLE);
            }
        } else {
            txtFlexoSwitch.setText("");
            txtFlexoSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * 普通公私单中显示的switch
     *
     * @param grp
     */
    public void setFlexoSwitchNormal(String grp) {
        // Only car types whose groupId matches grp and whose memo is non-empty change the hint. A
        // selected type shows its memo and scrolls down, an unselected one hides it, and no match
        // leaves the hint unchanged.
        for (int i = 0; i < carTypeList.size(); i++) {
            if (carTypeList.get(i).groupId.equals(grp)) {
                if (!carTypeList.get(i).memo.equals("")) {
                    if (carTypeList.get(i).tagSelect) {
                        txtFlexoSwitch.setText(carTypeList.get(i).memo);
                        txtFlexoSwitch.setVisibility(View.VISIBLE);
                        handlerScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                myScroll.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });

                    } else {
                        txtFlexoSwitch.setText("");
                        txtFlexoSwitch.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
