/*
 * Waits for a driver to take an order that was just placed, polling the server and then cancelling
 * the order or offering other car types when nobody takes it. The static start methods pack the
 * order request, car types and pickup point into intent extras. initData reads them, fills the
 * labels and calls asySelectCar, and its first success starts a single TimerRunnable thread. That
 * thread posts one tick a second to OrderingHandler with the seconds left, from 120 down to 0. The
 * handler either cancels after 15 seconds or polls pullOrder or pullMultiOrder every third second,
 * and a poll result opens the trip screen, cancels through cancelOrder, or shows a popup whose
 * accept button calls makeOrder to place the order again with more car types. The fields seconds,
 * startTime, isInTime, isFifSec and timerRun are read and written both by the ticker thread and by
 * the callbacks.
 */
package com.dalrelin.paxapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.CircularProgressBar;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.dalrelin.paxapp.service.LocationService;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.common.TimeString;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.dailyrental.view.HorizontalListView;
import com.valmetor.gbpassenger.domain.bean.RespDoorManPayMethod;
import com.valmetor.gbpassenger.domain.bean.RespPreSaveOrder;
import com.valmetor.gbpassenger.domain.bean.RespPullOrderInfo;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.adapter.PendingNormalCarTypeAdapter;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.MakeOrderPreBean;
import com.dalrelin.paxapp.bean.MultiPullOrderInfo;
import com.dalrelin.paxapp.helper.ConvertUtils;
import com.dalrelin.paxapp.helper.MyHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待接单
 */

public class NormalOrderPendingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Map taken from the MapView in onCreate; initData centres it on the pickup point passed in
     * the intent.
     */
    private AMap aMap;
    /**
     * Ring showing elapsed time: its max is 120, and each tick sets progress to 120 minus the
     * seconds left, so it fills as the countdown runs out.
     */
    private CircularProgressBar timer;//进度条
    private TextView mCancelTv;
    /**
     * This activity, kept so the dialogs and toasts built inside the anonymous request callbacks
     * have a context.
     */
    private Context mContext;
    /**
     * Lives inside pop_layout, not the activity layout, and lists the car types the passenger did
     * not choose, for the "other car" popup.
     */
    private HorizontalListView mHorizontalListView;
    /**
     * Buttons of the popup: ignore closes the screen, and accept re-places the order through
     * makeOrder with the ticked types.
     */
    private TextView mIgnoreTv,mAcceptTv;
    private TextView tv_pay_type, tv_use_time, tv_pending_car_type;
    /**
     * A new PopupWindow is assigned on every showPopWindow call; makeOrder dismisses it if it is
     * still showing.
     */
    private PopupWindow mPop;
    /**
     * Inflated once in initView without a parent, and reused as the content of every popup that
     * showPopWindow creates.
     */
    private LinearLayout pop_layout;

    /**
     * Rebuilt by initNoSelectCar. Its list holds the car types still available to add; pullOrder
     * cancels outright when that list is empty after a retry. It stays null for serviceType "10",
     * where initNoSelectCar never runs.
     */
    private PendingNormalCarTypeAdapter normalCarTypeAdapter;
    /**
     * The order request from the intent. makeOrder overwrites its estimatedAmount, estimatedId and
     * groupIds before sending it again, so each retry builds on the previous one.
     */
    private MakeOrderPreBean makeOrderPreBean;
    private boolean isBusiness;//是否是企业用车
    /**
     * Start of the current 15 second window. startTimeCount resets it, and the handler and both
     * poll methods cancel or give up once now minus startTime exceeds 15000 ms.
     */
    private long startTime;
    /**
     * Stays null when the activity is already finishing in onCreate; otherwise shown until the
     * first select-car or place-order response arrives.
     */
    private ProgressDialog dialog;
    /**
     * Replaced by the order number in each place-order response, so later polls and cancellations
     * use the order from the latest retry.
     */
    private String orderNo;
    /**
     * Read only for serviceType "10" and handed to SeveralOrderSuccessActivity; the private start
     * method fills day, hour, fee, driverFee, up and down.
     */
    private HashMap<String,String> orderInfo;
    /**
     * The "0" default is replaced in initData by the intent extra when one is given.
     */
    private String serviceTypeNew,doormanPayMethod = "0";
    /**
     * Rider name and phone, read only for serviceType "10" and forwarded to the multi-day success
     * screen.
     */
    private String rideName,ridePhone;
    /**
     * Number of times the passenger accepted other car types. makeOrder raises it by one, and
     * pullOrder treats a value above zero with an empty list as "no more types to offer".
     */
    private int findCount = 0;
    /**
     * While true, the ticker sends one tick a second. It is cleared on the final tick, or once a
     * stalled order is handled.
     */
    private boolean isInTime = true;
    /**
     * Every car type passed in. tagSelect marks the ones already in the order; the popup list
     * holds the same CarType objects, so ticks made there also change this list.
     */
    private ArrayList<CarType> allCarTypeList = new ArrayList<>();
    /**
     * Fee estimates per car group. makeOrder searches it by groupId for the estimatedId of the
     * cheapest chosen type.
     */
    private ArrayList<EstimatedInfo> carEstimates = new ArrayList<>();
    /**
     * True between onResume and onPause; the "order being processed" toasts are shown only then.
     */
    private boolean isForeGround = false;
    /**
     * Seconds left in the countdown. The ticker thread sends the value and then decrements it, and
     * startTimeCount and asySelectCar set it back to 120.
     */
    private int seconds = 120;

    /**
     * Receives the ticker's messages; it must exist before the thread starts, which the field
     * initialiser guarantees.
     */
    private OrderingHandler orderingHandler = new OrderingHandler(this);

    /**
     * Loop condition of the ticker thread. onCreate sets it true, and it goes false when the
     * screen leaves for a result screen, on some cancel paths and in onDestroy, which ends the
     * thread within about a second.
     */
    private boolean timerRun = false;
    /**
     * The single runnable instance; startTimeCount starts a thread for it only when isThreadStart
     * is false, which only the call from initData passes.
     */
    private TimerRunnable timeRunnable = new TimerRunnable();
    /**
     * How many entries of the popup list are ticked; chooseCar will not let it drop below 1.
     */
    private int cartypeNum = 0;//选中几个车型，默认都不选中

    /**
     * When true the ticker sends what=1, so the handler does no polling and only cancels once
     * startTime is more than 15 seconds old.
     */
    private boolean isFifSec = false;//选车请求失败时为true，不再轮询，15秒后取消订单

    private boolean isMulti = false;
    /**
     * Passed to cancelOrder and, for multi-day orders, to the success screen; unlike orderNo it is
     * never replaced by a response.
     */
    private String orderId;

    /** launch is the same screen under the name HomeChildFragment uses. */
    public static void launch(Activity activity, String serviceType, String orderNo, String orderId, boolean isBusiness,
                              String groupId, LatLng location, MakeOrderPreBean makeOrderPre) {
        start(activity, serviceType, orderNo, orderId, isBusiness, groupId, location, makeOrderPre);
    }

    /**
     * zoom is the booking map's zoom level; this screen keeps its own. The normal booking page
     * hands on its car types (each with its estimated fee, the chosen one tagged) and their
     * estimates: the other types are offered when no driver comes.
     */
    public static void start(Activity activity, String serviceType, String orderNo, String orderId, boolean isBusiness,
                             List<CarType> carTypes, List<EstimatedInfo> estimates, LatLng location,
                             MakeOrderPreBean makeOrderPre, int zoom) {
        // makeOrderPre.groupIds becomes the groupIds extra, so the first select-car call asks for
        // every group of the request; the full carTypes and estimates lists let initNoSelectCar
        // offer the unchosen types later.
        start(activity, serviceType, orderNo, orderId, isBusiness, makeOrderPre.groupIds, carTypes, estimates, location, makeOrderPre);
    }

    /**
     * The order just placed: the booking pages pass its numbers, the chosen car group, the pickup
     * point and the order request. Only the chosen group is known here, so no other car types are
     * offered later. For serviceType "10" orderNo and orderId are the multi-day order's.
     */
    public static void start(Activity activity, String serviceType, String orderNo, String orderId, boolean isBusiness,
                             String groupId, LatLng location, MakeOrderPreBean makeOrderPre) {
        // The one car type has an empty name and is marked chosen, so initData's label shows no
        // type name after the service prefix and initNoSelectCar builds an empty popup list.
        CarType carType = new CarType();
        carType.groupId = groupId;
        carType.groupName = "";
        carType.tagSelect = true;
        ArrayList<CarType> carTypes = new ArrayList<>();
        carTypes.add(carType);
        start(activity, serviceType, orderNo, orderId, isBusiness, groupId, carTypes, new ArrayList<EstimatedInfo>(), location, makeOrderPre);
    }

    private static void start(Activity activity, String serviceType, String orderNo, String orderId, boolean isBusiness,
                              String groupId, List<CarType> carTypes, List<EstimatedInfo> estimates, LatLng location, MakeOrderPreBean makeOrderPre) {
        // Built for every order but read only when serviceType is "10", where it goes on to the
        // multi-day success screen.
        HashMap<String, String> orderInfo = new HashMap<>();
        orderInfo.put("day", makeOrderPre.bookingDateStr);
        orderInfo.put("hour", makeOrderPre.bookingTime);
        // The multi-day success screen reads these too: the deposit paid, the driver fee, both places.
        orderInfo.put("fee", makeOrderPre.orderDeposit);
        orderInfo.put("driverFee", makeOrderPre.designatedDriverFee);
        orderInfo.put("up", makeOrderPre.bookingStartAddr);
        orderInfo.put("down", makeOrderPre.bookingEndAddr);
        // isMulti is set from serviceType "10". The lists are copied into ArrayList because
        // putExtra needs a Serializable, and the pickup point travels as a Parcelable LatLonPoint.
        activity.startActivity(new Intent(activity, NormalOrderPendingActivity.class)
                .putExtra("serviceTypeNew", serviceType).putExtra("orderNo", orderNo).putExtra("orderId", orderId)
                .putExtra("isBusiness", isBusiness).putExtra("isMulti", "10".equals(serviceType))
                .putExtra("groupIds", groupId)
                .putExtra("carTypeList", new ArrayList<>(carTypes)).putExtra("carEstimates", new ArrayList<>(estimates))
                .putExtra("location", new LatLonPoint(location.latitude, location.longitude))
                .putExtra("makeOrderPreBean", makeOrderPre)
                .putExtra("bookingTime", ConvertUtils.convert2Long(makeOrderPre.bookingDate) * 1000)
                .putExtra("orderInfo", orderInfo).putExtra("rideName", makeOrderPre.riderName).putExtra("ridePhone", makeOrderPre.riderPhone));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and aMap assigned before super.onCreate runs; initData needs aMap when
        // it moves the camera.
        setContentView(R.layout.activity_normal_order_pending);
        mContext = this;
        MapView mpv = (MapView) findViewById(R.id.mpv);
        // The MapView is told about lifecycle events by hand: onCreate here, onResume, onPause and
        // onDestroy in the matching callbacks below.
        mpv.onCreate(savedInstanceState);

        aMap = mpv.getMap();
        super.onCreate(savedInstanceState);
        // The passenger's position is followed while the order is open.
        startService(new Intent(this, LocationService.class));

        aMap.getUiSettings().setZoomControlsEnabled(false);

        // Must be true before startTimeCount starts the thread, otherwise its while loop would
        // exit at once.
        timerRun = true;

        // The modal dialog covers the screen until a select-car or place-order response dismisses
        // it.
        if (!isFinishing()) {
            dialog = ProgressDialog.show(NormalOrderPendingActivity.this, "", "系统正在为您选择司机，请稍候", true);
        }

    }

    @Override
    public void initView() {
        super.initView();
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_use_time = (TextView) findViewById(R.id.tv_use_time);
        tv_pending_car_type = (TextView) findViewById(R.id.tv_pending_car_type);
        mCancelTv = (TextView) findViewById(R.id.cancelTv);
        timer = (CircularProgressBar) findViewById(R.id.timer);

        // Inflated without a parent because it becomes the content view of a PopupWindow; its list
        // and buttons are looked up here so initListener can wire them before any popup is shown.
        pop_layout = (LinearLayout) NormalOrderPendingActivity.this.getLayoutInflater().inflate(R.layout.pop_choose_other_car,null);
        mHorizontalListView = (HorizontalListView) pop_layout.findViewById(R.id.hl_other_car_type);
        mIgnoreTv = (TextView) pop_layout.findViewById(R.id.tv_other_car_ignore);
        mAcceptTv = (TextView) pop_layout.findViewById(R.id.tv_other_car_accept);


        // Max of 120 matches the 120 seconds the countdown starts from, so progress 120 means time
        // is up.
        timer.setMax(120);
        timer.setProgress(0);
    }

    @Override
    public void initData() {
        super.initData();
        // First value of the 15 second window; startTimeCount sets it again when the select-car
        // call answers.
        startTime = System.currentTimeMillis();
        makeOrderPreBean = (MakeOrderPreBean) getIntent().getSerializableExtra("makeOrderPreBean");
        isBusiness = getIntent().getBooleanExtra("isBusiness", false);
        isMulti = getIntent().getBooleanExtra("isMulti", false);
        // The passed list is appended to the field's own list. All start paths put this extra, so
        // it is never absent for them.
        allCarTypeList.addAll((ArrayList<CarType>) getIntent().getSerializableExtra("carTypeList"));
        carEstimates  = (ArrayList<EstimatedInfo>) getIntent().getSerializableExtra("carEstimates");

        LatLonPoint loc = getIntent().getParcelableExtra("location");
        String groupIds = getIntent().getStringExtra("groupIds");
        orderNo = getIntent().getStringExtra("orderNo");
        orderId = getIntent().getStringExtra("orderId");
        serviceTypeNew = getIntent().getStringExtra("serviceTypeNew");
        long bookingTime = getIntent().getLongExtra("bookingTime",0);
        // Only a caller that sets this extra changes it; the start methods shown here do not, so
        // for them the default "0" is sent with a doorman payment.
        if (getIntent().hasExtra("doormanPayMethod")) {
            doormanPayMethod = getIntent().getStringExtra("doormanPayMethod");
        }

        // Centres the camera on the pickup point, then zooms in by 6 levels relative to the
        // current zoom.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(loc.getLatitude(), loc.getLongitude())));
        aMap.moveCamera(CameraUpdateFactory.zoomBy(6f));

        if (isBusiness) {
            tv_pay_type.setText("机构账户支付");
        } else {
            tv_pay_type.setText("个人账户支付");
        }

        // Joins the chosen type names with "、" and then drops the trailing separator, e.g. chosen
        // "A" and "B" give "A、B、", cut to "A、B".
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < allCarTypeList.size(); i++){
            if (allCarTypeList.get(i).tagSelect){
                sb.append(allCarTypeList.get(i).groupName);
                sb.append("、");
            }
        }
        String s = sb.toString().substring(0,sb.toString().length() - 1);

        tv_pending_car_type.setText(Constants.getServerType(serviceTypeNew, false) + "：" + s);

        // Multi-day orders ("10") read the extra order details and get no popup list, because
        // initNoSelectCar is not called; other orders build the list of types to offer later.
        if (serviceTypeNew.equals("10")){
            orderInfo  = (HashMap<String,String>)getIntent().getSerializableExtra("orderInfo");
            tv_use_time.setText("用车时间：" + orderInfo.get("day") + orderInfo.get("hour"));
            rideName = getIntent().getStringExtra("rideName");
            ridePhone = getIntent().getStringExtra("ridePhone");
            // isThreadStart false: the first successful select-car response starts the ticker
            // thread.
            asySelectCar(orderNo,groupIds,false);
        }else{
            tv_use_time.setText("用车时间：" + TimeString.getMessageHanZiTime(bookingTime));
            asySelectCar(orderNo,groupIds,false);
            initNoSelectCar();
        }


    }

    /**
     * Collects the car types not yet in the order and ticks the first one, so the popup opens with
     * one choice made. Each accepted type keeps tagSelect true in the shared objects, so every
     * rebuild after makeOrder offers fewer types.
     */
    private void initNoSelectCar() {
        ArrayList<CarType> noSelectCarTypeList = new ArrayList<>();
        for(int i = 0; i < allCarTypeList.size(); i++){
            if (!allCarTypeList.get(i).tagSelect){
                noSelectCarTypeList.add(allCarTypeList.get(i));
            }
        }
        // With nothing to offer the list stays empty and cartypeNum keeps its old value.
        if (noSelectCarTypeList.size() > 0){
            cartypeNum = 1;//默认展示第一个车型
            noSelectCarTypeList.get(0).tagSelect = true;
        }
        normalCarTypeAdapter = new PendingNormalCarTypeAdapter(NormalOrderPendingActivity.this,noSelectCarTypeList);
        mHorizontalListView.setAdapter(normalCarTypeAdapter);
        ViewUtils.getTotalHeightofListView(mHorizontalListView);
    }

    @Override
    public void initListener() {
        super.initListener();
        mCancelTv.setOnClickListener(this);
        mIgnoreTv.setOnClickListener(this);
        mAcceptTv.setOnClickListener(this);
        //选择车型
        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works on the adapter's own list, whose objects are also in allCarTypeList, so
                // the tick marks survive a rebuild.
                chooseCar(normalCarTypeAdapter.getmList(),position);
            }
        });
    }

    /**
     * Toggles a type in the popup list while keeping at least one ticked, e.g. with cartypeNum 1
     * tapping the ticked type only shows a toast, while tapping another raises cartypeNum to 2.
     */
    private void chooseCar(ArrayList<CarType> normalCarTypeList ,int position) {
        if (normalCarTypeList.get(position).tagSelect){
            if (cartypeNum > 1){
                cartypeNum--;
                normalCarTypeList.get(position).tagSelect = false;
            }else{
                MyHelper.showToastNomal(NormalOrderPendingActivity.this,"请至少选择一个车型");
            }

        }else{
            cartypeNum++;
            normalCarTypeList.get(position).tagSelect = true;
        }
        // The adapter is refreshed after each tap, including the refused one.
        normalCarTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void initOthers() {
        super.initOthers();
    }

    /**
     * Back does nothing here, so the screen closes only through cancel, ignore, a result screen or
     * a CANCEL_CLOSE result.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a screen started with request code CANCEL_CLOSE returns
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == C.P$.MODULE$.CANCEL_CLOSE()){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancelTv:
                // Cancel type "12" is the passenger's own tap; cancelOrder shows no "drivers busy"
                // toast for it when the cancel succeeds.
                cancelOrder("12",true);
                break;
            case R.id.tv_other_car_ignore://忽略
                // Ignore closes the screen without any server call.
                finish();
                break;
            case R.id.tv_other_car_accept://接受
                makeOrder(normalCarTypeAdapter.getmList());
                break;
        }
    }

    /**
     * Re-places the order with the ticked alternative types added. The estimate becomes the lowest
     * fee among the current one and the ticked types, e.g. current "50" and ticked fees "45" and
     * "60" give 45.0 with the estimatedId of the 45 group.
     */
    private void makeOrder(ArrayList<CarType> normalCarTypeList) {
        double currentAmount = Double.parseDouble(makeOrderPreBean.estimatedAmount);
        String estimatedId = makeOrderPreBean.estimatedId;
        for (int i = 0 ; i < normalCarTypeList.size(); i++){
            if (normalCarTypeList.get(i).tagSelect){
                double fee = Double.parseDouble(normalCarTypeList.get(i).fee);
                if (currentAmount > fee){
                    currentAmount = fee;
                    // estimatedId is changed only when carEstimates has an entry for that groupId;
                    // otherwise the previous id stays with the new, lower amount.
                    for (int j = 0 ; j < carEstimates.size(); j++){
                        if (carEstimates.get(j).groupId.equals(normalCarTypeList.get(i).groupId)){
                            estimatedId = carEstimates.get(j).estimatedId;
                            break;
                        }
                    }
                }
            }
        }
        // Joining with "" turns the double back into a string, e.g. 45.0 becomes "45.0".
        makeOrderPreBean.estimatedAmount = currentAmount + "";
        makeOrderPreBean.estimatedId = estimatedId;

        // Appends each ticked group, e.g. "g1" with g2 and g3 ticked becomes "g1,g2,g3"; the
        // select-car call after the new order asks for all of them.
        for (int i = 0 ; i < normalCarTypeList.size(); i++){
            if (normalCarTypeList.get(i).tagSelect){
                makeOrderPreBean.groupIds = makeOrderPreBean.groupIds + "," + normalCarTypeList.get(i).groupId;
            }
        }

        StringBuilder sb = new StringBuilder();
        // Removes the service prefix from the label and then adds the new type names after the old
        // ones, each preceded by "、".
        String s = tv_pending_car_type.getText().toString().replace(Constants.getServerType(serviceTypeNew, false) + "：","");
        sb.append(s);
        for(int i = 0; i < normalCarTypeList.size(); i++){
            if (normalCarTypeList.get(i).tagSelect){
                sb.append("、");
                sb.append(normalCarTypeList.get(i).groupName);
            }
        }
        tv_pending_car_type.setText(Constants.getServerType(serviceTypeNew, false) + "：" + sb.toString());

        System.err.println("NormalOrderPendingActivity->>" + makeOrderPreBean.toString());

        if (mPop != null && mPop.isShowing()){
            mPop.dismiss();
        }
        // The dialog is shown again until the new place-order response arrives.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        // findCount is raised before the list is rebuilt; if the rebuilt list is empty, the next
        // timeout in pullOrder cancels instead of showing the popup again.
        findCount ++ ;
        // The accepted types now have tagSelect true, so they drop out of the rebuilt list.
        initNoSelectCar();

        //重新发送下单请求
        if (makeOrderPreBean.serviceTypeId.equals("1") || makeOrderPreBean.serviceTypeId.equals("2")){
            // Service types "1" and "2" go through normalOrder and all others through
            // airPortOrder; both post the same bean with PassengerApi.placeOrder.
            normalOrder(makeOrderPreBean);
        }else{
            airPortOrder(makeOrderPreBean);
        }

    }

    //正常下单
    private void normalOrder(final MakeOrderPreBean makeOrderPreBean) {
        // The response is parsed into RespPreSaveOrder and switched on its returnCode. Codes "0",
        // "135", "140" and "146" call asySelectCar with isThreadStart true, so the running ticker
        // is reset rather than a second thread started; "166" first submits the doorman payment
        // method; the other codes show a dialog or toast and make no select-car call.
        PassengerApi.placeOrder(makeOrderPreBean,
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        if (obj != null) {
                            Gson gson = new Gson();
                            RespPreSaveOrder data = gson.fromJson(obj.toString(),
                                    new TypeToken<RespPreSaveOrder>() {
                                    }.getType());


                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                            // Set before the switch, so even a refused order's number becomes the
                            // one that polls and cancellations use.
                            orderNo = data.orderNo();
                            switch (data.returnCode()) {
                                case "0"://成功出选择车接口
                                    asySelectCar(data.orderNo(),makeOrderPreBean.groupIds,true);
                                    break;
                                case "117"://账户异常
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_account_exception));
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // ACTION_CALL needs the phone permission; if
                                                    // starting the call throws, a toast about the
                                                    // missing permission is shown instead.
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_CALL)
                                                                .setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                                    } catch (Exception e) {
                                                        MyHelper.showToastCenter(mContext,getString(R.string.alert_phone_permission_forbidden));
                                                    }

                                                }
                                            });
                                    alert.setNegativeButton(getString(R.string.app_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });

                                    alert.create().show();
                                    break;
                                case "135":
                                    asySelectCar(data.orderNo(),makeOrderPreBean.groupIds,true);
                                    break;
                                case "140":
                                    asySelectCar(data.orderNo(),makeOrderPreBean.groupIds,true);
                                    break;
                                case "136"://余额不足
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_go_recharge));
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(mContext,AccountActivity.class));
                                                }
                                            });
                                    alert.setNegativeButton(getString(R.string.app_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            });

                                    alert.create().show();
                                    break;
                                case "160"://取消申请次数
                                    // The "160" text from Constants.returnCode is filled with the
                                    // cancel count and the restricted hours from the response.
                                    MyHelper.showToastCenter(mContext, String.format(Constants.returnCode("160"),data.cancelCount(),data.restrictedHours()));
                                    break;
                                case "146":
                                    asySelectCar(data.orderNo(),makeOrderPreBean.groupIds,true);
                                    break;
                                case "147":
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_forother_account_lack));
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    alert.create().show();
                                    break;
                                case "166"://支付指派单
                                    // Doorman orders need a payment method before dispatch;
                                    // postDoorManPayMethod calls asySelectCar only after the
                                    // server accepts it.
                                    postDoorManPayMethod(data,doormanPayMethod);
                                    break;
                                case "177":
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(data.message());
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    alert.create().show();
                                    break;
                                case "187"://账户冻结
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_account_Freeze));
                                    alert.setPositiveButton(getString(R.string.confirm_contact_service),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_CALL)
                                                                .setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                                    } catch (Exception e) {
                                                        MyHelper.showToastCenter(mContext,getString(R.string.alert_phone_permission_forbidden));
                                                    }

                                                }
                                            });
                                    alert.setNegativeButton(getString(R.string.app_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            });

                                    alert.create().show();
                                    break;
                                case "188"://账户冻结
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_account_Freeze));
                                    alert.setPositiveButton(getString(R.string.confirm_contact_service),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_CALL)
                                                                .setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                                    } catch (Exception e) {
                                                        MyHelper.showToastCenter(mContext,getString(R.string.alert_phone_permission_forbidden));
                                                    }

                                                }
                                            });
                                    alert.setNegativeButton(getString(R.string.app_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            });

                                    alert.create().show();
                                    break;
                                case "190"://该用户已存在立即单订单
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_now_order_assign_driver));
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });

                                    alert.create().show();
                                    break;
                                default:

                                    // Any other code shows the message Constants.returnCode gives
                                    // for that code.
                                    MyHelper.showToastCenter(mContext,Constants.returnCode(data.returnCode()));
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailed(String fail) {
                        // On a failed request the generic "999" message is shown and the order is
                        // not retried.
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        MyHelper.showToastCenter(mContext, Constants.returnCode("999"));
                    }
                });

    }
    //机场单下单
    private void airPortOrder(MakeOrderPreBean makeOrderPreBean) {
        // Handles each response code the same way normalOrder does: the same select-car,
        // doorman-payment, dialog and toast paths.
        PassengerApi.placeOrder(makeOrderPreBean,
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        if (obj != null) {
                            Gson gson = new Gson();
                            RespPreSaveOrder data = gson.fromJson(obj.toString(),
                                    new TypeToken<RespPreSaveOrder>() {
                                    }.getType());


                            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                            // As in normalOrder, the new order number replaces orderNo before the
                            // code is checked.
                            orderNo = data.orderNo();
                            switch (data.returnCode()) {
                                case "0"://成功出选择车接口
                                    asySelectCar(data.orderNo(),makeOrderPreBean.groupIds,true);
                                    break;
                                case "117"://账户异常
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_account_exception));
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_CALL)
                                                                .setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                                    } catch (Exception e) {
                                                        MyHelper.showToastCenter(mContext,getString(R.string.alert_phone_permission_forbidden));
                                                    }

                                                }
                                            });
                                    alert.setNegativeButton(getString(R.string.app_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });

                                    alert.create().show();
                                    break;
                                case "135":
                                    asySelectCar(data.orderNo(),makeOrderPreBean.groupIds,true);
                                    break;
                                case "140":
                                    asySelectCar(data.orderNo(),makeOrderPreBean.groupIds,true);
                                    break;
                                case "136"://余额不足
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_go_recharge));
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(mContext,AccountActivity.class));
                                                }
                                            });
                                    alert.setNegativeButton(getString(R.string.app_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            });

                                    alert.create().show();
                                    break;
                                case "160"://取消申请次数
                                    MyHelper.showToastCenter(mContext,String.format(Constants.returnCode("160"),data.cancelCount(),data.restrictedHours()));
                                    break;
                                case "146":
                                    asySelectCar(data.orderNo(),makeOrderPreBean.groupIds,true);
                                    break;
                                case "147":
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_forother_account_lack));
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    alert.create().show();
                                    break;
                                case "166"://支付指派单
                                    postDoorManPayMethod(data,doormanPayMethod);
                                    break;
                                case "177":
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(data.message());
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    alert.create().show();
                                    break;
                                case "187"://账户冻结
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_account_Freeze));
                                    alert.setPositiveButton(getString(R.string.confirm_contact_service),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_CALL)
                                                                .setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                                    } catch (Exception e) {
                                                        MyHelper.showToastCenter(mContext,getString(R.string.alert_phone_permission_forbidden));
                                                    }

                                                }
                                            });
                                    alert.setNegativeButton(getString(R.string.app_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            });

                                    alert.create().show();
                                    break;
                                case "188"://账户冻结
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_account_Freeze));
                                    alert.setPositiveButton(getString(R.string.confirm_contact_service),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_CALL)
                                                                .setData(Uri.parse(getString(R.string.alert_cal_phone_service))));
                                                    } catch (Exception e) {
                                                        MyHelper.showToastCenter(mContext,getString(R.string.alert_phone_permission_forbidden));
                                                    }

                                                }
                                            });
                                    alert.setNegativeButton(getString(R.string.app_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            });

                                    alert.create().show();
                                    break;
                                case "190"://该用户已存在未服务的订单
                                    alert.setTitle(getString(R.string.app_tip))
                                            .setMessage(getString(R.string.alert_now_order_assign_driver));
                                    alert.setPositiveButton(getString(R.string.app_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });

                                    alert.create().show();
                                    break;
                                default:
                                    MyHelper.showToastCenter(mContext,Constants.returnCode(data.returnCode()));
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailed(String fail) {
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        MyHelper.showToastCenter(mContext, Constants.returnCode("999"));
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MapView) findViewById(R.id.mpv)).onResume();
        // Read by the poll callbacks to decide whether to show the "order being processed" toast.
        isForeGround = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MapView) findViewById(R.id.mpv)).onPause();
        // After this, poll responses that would only show a progress toast are silent.
        isForeGround = false;
    }

    @Override
    protected void onDestroy() {
        ((MapView) findViewById(R.id.mpv)).onDestroy();
        super.onDestroy();
        if (dialog.isShowing()){
            dialog.dismiss();
        }
        // Stops the ticker loop, and removing every queued message keeps ticks already posted from
        // reaching the handler.
        timerRun = false;
        orderingHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks the server to dispatch orderNo to the given car groups. On "0" the countdown restarts
     * with isFifSec false, so ticks poll for a driver; on any other code it restarts with isFifSec
     * true, so ticks only cancel the order with type "20" after 15 seconds.
     */
    private void asySelectCar(String orderNo , String groupIds ,final boolean isThreadStart) {
        PassengerApi.asynSelectCar(orderNo, groupIds, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    String returnCode = ((JSONObject) obj).getString("returnCode");
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                    if ("0".equals(returnCode)){//选车成功，开始倒计时
                        // isThreadStart is false only for the call from initData, so only that
                        // success starts the thread; later successes reset the running countdown.
                        startTimeCount(isThreadStart);
                        isFifSec = false ;
                    }else{
                        //选车失败，重新计时，15秒后取消订单
                        startTimeCount(isThreadStart);
                        seconds = 120;
                        timer.setProgress(0);
                        isInTime = true;
                        startTime = System.currentTimeMillis();
                        isFifSec = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String fail) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                MyHelper.showToastNomal(NormalOrderPendingActivity.this,Constants.returnCode("999"));
            }
        });

    }

    /**
     * Resets the countdown to 120 seconds, the ring to empty and the 15 second window to now, and
     * turns ticking on. The ticker reads these fields on its next pass, so a running thread
     * carries on from the new values.
     */
    private void startTimeCount(boolean isThreadStart) {
        seconds = 120;
        timer.setProgress(0);
        startTime = System.currentTimeMillis();
        isInTime = true;
        if (!isThreadStart){
            new Thread(timeRunnable).start();
        }
    }

    //提交指派单支付方式，成功后再选车
    public void postDoorManPayMethod(final RespPreSaveOrder data, String doormanPayMethod) {
        // Sends the user's token, the order id and number and the chosen method. A "0" reply leads
        // to asySelectCar with the bean's groupIds and isThreadStart true; any other reply or a
        // failure only shows a toast.
        PassengerApi.submitDoormanPay(PaxApp.instance.user.token, data.orderId(), data.orderNo(),
                doormanPayMethod, new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (obj != null) {
                            Gson gson = new Gson();
                            RespDoorManPayMethod bean = gson.fromJson(obj.toString(),
                                    new TypeToken<RespDoorManPayMethod>() {
                                    }.getType());
                            if ("0".equals(bean.returnCode())) {
                                asySelectCar(data.orderNo(), makeOrderPreBean.groupIds, true);
                            } else {
                                MyHelper.showToastCenter(mContext, Constants.returnCode(bean.returnCode()));
                            }
                        }
                    }

                    @Override
                    public void onFailed(String fail) {
                        MyHelper.showToastCenter(mContext, Constants.returnCode("999"));
                    }
                });
    }

    /**
     * Runs the tick logic for the ticker thread. It holds the activity through a WeakReference, so
     * queued messages do not keep the activity in memory.
     */
    static class OrderingHandler extends Handler {
        WeakReference<NormalOrderPendingActivity> mActivity;

        OrderingHandler(NormalOrderPendingActivity activity) {
            mActivity = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final NormalOrderPendingActivity tActivity = mActivity.get();
            switch (msg.what) {
                case 1:
                    // Example: arg1 100 sets progress to 20 and the centre text to "100".
                    tActivity.timer.setProgress(120 - msg.arg1);
                    tActivity.timer.setTitle("" + msg.arg1);

                    // what=1 is sent while isFifSec is true: no polling, only a cancel with type
                    // "20" once startTime is more than 15 s old; clearing isInTime stops further
                    // ticks.
                    if (System.currentTimeMillis() - tActivity.startTime > 15000) {
                        tActivity.isInTime = false;
                        MyHelper.showToastNomal(tActivity,"您周围的司机都在服务中,请稍后再试");
                        tActivity.cancelOrder("20",true);
                    }


                    break;
                case 2:
                    tActivity.timer.setProgress(120 - msg.arg1);
                    tActivity.timer.setTitle("" + msg.arg1);

                    // The last tick, with 0 seconds left, stops ticking and polls one final time
                    // with sec 0; the poll methods treat code "111" with sec 0 as the countdown
                    // running out.
                    if (msg.arg1 == 0){
                        tActivity.isInTime = false;
                        if (tActivity.serviceTypeNew.equals("10")){
                            tActivity.pullMultiOrder(tActivity.orderNo,msg.arg1);
                        }else{
                            tActivity.pullOrder(tActivity.orderNo ,tActivity.findCount, msg.arg1);
                        }
                    }else if (msg.arg1 >= 0 && msg.arg1 % 3 == 0){
                        if (tActivity.serviceTypeNew.equals("10")){
                            tActivity.pullMultiOrder(tActivity.orderNo,msg.arg1);
                        }else{
                            tActivity.pullOrder(tActivity.orderNo ,tActivity.findCount, msg.arg1);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 多订单回执
     */
    private void pullMultiOrder(final String orderNo, final int sec){
        // Polls a multi-day order ("10"). "0" opens SeveralOrderSuccessActivity with the driver
        // details and stops the ticker; "110" cancels with "19" once the 15 second window has
        // passed; "111" cancels with "11" on the final poll (sec 0); other codes and failed
        // requests are ignored, and the next tick polls again.
        PassengerApi.queryMultiOrderStatus(orderNo, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                    Gson gson = new Gson();
                    TypeToken<MultiPullOrderInfo> typeToken = new TypeToken<MultiPullOrderInfo>(){};
                    MultiPullOrderInfo respPullOrderInfo = gson.fromJson(obj.toString(),typeToken.getType());
                    System.err.println("->>" + respPullOrderInfo.toString());
                    String returnCode = respPullOrderInfo.returnCode;
                    switch (returnCode){
                        case "0"://获取订单成功

                            // The success screen gets the order details and rider from the intent,
                            // plus the parsed reply as driverInfo.
                            Intent intent = new Intent(NormalOrderPendingActivity.this, SeveralOrderSuccessActivity.class);
                            intent.putExtra("isBusiness", isBusiness).putExtra("orderNo", orderNo)
                                    .putExtra("orderId", orderId)
                                    .putExtra("rideName", rideName)
                                    .putExtra("ridePhone", ridePhone)
                                    .putExtra("orderInfo",orderInfo)
                                    .putExtra("driverInfo",respPullOrderInfo);
                            startActivity(intent);
                            finish();
                            timerRun = false;
                            break;
                        case "110"://司机正在处理订单
                            //15s还是在处理中，直接取消订单
                            if (System.currentTimeMillis() - startTime > 15000) {
                                timerRun = false;
                                cancelOrder("19",true);
                            } else {
                                if (isForeGround) {
                                    MyHelper.showToastCenter(NormalOrderPendingActivity.this, "订单申请处理中");
                                }
                            }
                            break;
                        case "111"://服务器正在派单
                            //该倒计时已经消失，直接取消订单
                            if (sec == 0) {
                                timerRun = false;
                                cancelOrder("11",true);
                            } else {
                                if (isForeGround) {
                                    MyHelper.showToastCenter(NormalOrderPendingActivity.this, "订单申请处理中");
                                }
                            }
                            break;
                    }
            }

            @Override
            public void onFailed(String fail) {

            }
        });
    }

    /**
     * 正常单回执
     */
    private void pullOrder(final String orderNo ,final int findCount,final int sec){
        // Polls a normal order. "0" opens the trip screen, "110" after 15 seconds and "111" on the
        // final tick either cancel or offer other car types, and "120" opens the trip screen in
        // its no-driver state. Other codes and failed requests are ignored until the next tick.
        // findCount is the value at the moment of the tick.
        PassengerApi.pollServiceStatus(orderNo, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                    Gson gson = new Gson();
                TypeToken<RespPullOrderInfo> typeToken = new TypeToken<RespPullOrderInfo>(){};
                    RespPullOrderInfo respPullOrderInfo = gson.fromJson(obj.toString(),typeToken.getType());
                    String returnCode = respPullOrderInfo.returnCode();
                    switch (returnCode){
                        case "0"://获取订单成功
                            TheOrder order = respPullOrderInfo.order();
                            String servicetype = order.serviceTypeId();
                            String groupId = respPullOrderInfo.groupId();

                            // serviceTypeNew takes the order's serviceTypeId when that is
                            // non-empty, keeps its value when the id is empty, and becomes "" if
                            // it was null.
                            if (serviceTypeNew != null){
                                if (servicetype == null || servicetype.equals("")){
                                }else{
                                    serviceTypeNew = servicetype;
                                }
                            }else{
                                serviceTypeNew = "";
                            }

                            // Orders with connectingFlightFlag "1" go to AirportOrderPushActivity
                            // with the request's serviceTypeId; all others go to MyOrderTrip with
                            // serviceTypeNew.
                            if (respPullOrderInfo.order().connectingFlightFlag() != null && respPullOrderInfo.order().connectingFlightFlag().equals("1")){
                                startActivity(new Intent(NormalOrderPendingActivity.this, AirportOrderPushActivity.class)
                                        .putExtra("order", order)
                                        .putExtra("groupId", groupId)
                                        .putExtra("isBusiness", isBusiness)
                                        .putExtra("serviceType", makeOrderPreBean.serviceTypeId));
                            }else {
                               startActivity(new Intent(NormalOrderPendingActivity.this, MyOrderTrip.class)
                                    .putExtra("order", order)
                                    .putExtra("groupId", groupId)
                                    .putExtra("isBusiness", isBusiness)
                                    .putExtra("serviceTypeNew", serviceTypeNew));
                            }

                            // Stopping the ticker alongside finish keeps later ticks from polling
                            // an order that already has a driver.
                            finish();
                            timerRun = false;
                            break;
                        case "110"://司机正在处理订单
                            //15s还是在处理中，直接取消订单
                            if (System.currentTimeMillis() - startTime > 15000) {
                                // Stops ticking before deciding, so no further poll repeats this
                                // branch while the popup is open or the cancel is in flight.
                                isInTime = false;
                                // After a retry (findCount > 0) with no types left, the order is
                                // cancelled with "19". In every other case judgeShowPop decides,
                                // and it also cancels when the list is empty, e.g. when only one
                                // type was passed in.
                                if (findCount > 0 && normalCarTypeAdapter.getmList().size() == 0){
                                    timerRun = false;
                                    cancelOrder("19", true);
                                }else{
                                    judgeShowPop(normalCarTypeAdapter.getmList(),"19");
                                }
                            } else {
                                if (isForeGround) {
                                    MyHelper.showToastCenter(NormalOrderPendingActivity.this, "订单申请处理中");
                                }
                            }
                            break;
                        case "111"://服务器正在派单
                            System.err.println("->>normalCarTypeAdapter.getmList().size()" + normalCarTypeAdapter.getmList().size());
                            //该倒计时已经消失，直接取消订单
                            if (sec == 0) {

                                // Same decision as for "110", with cancel type "11"; here the
                                // ticks had already stopped when the handler saw 0 seconds.
                                if (findCount > 0 && normalCarTypeAdapter.getmList().size() == 0){
                                    timerRun = false;
                                    cancelOrder("11",true);
                                }else{
                                    System.err.println("judgeShowPop" + normalCarTypeAdapter.getmList().size());
                                    judgeShowPop(normalCarTypeAdapter.getmList(),"11");
                                }
                            } else {
                                if (isForeGround) {
                                    MyHelper.showToastCenter(NormalOrderPendingActivity.this, "订单申请处理中");
                                }
                            }

                            break;
                        case "120"://预约单无司机接单
                            // The trip screen opens with noDriver true and the local order number
                            // instead of an order object.
                            String groupIds = respPullOrderInfo.groupId();

                            startActivity(new Intent(NormalOrderPendingActivity.this,
                                    MyOrderTrip.class)
                                    .putExtra("groupId", groupIds)
                                    .putExtra("isBusiness",isBusiness)
                                    .putExtra("locOrderNo",orderNo)
                                    .putExtra("noDriver",true));

                            timerRun = false;
                            finish();
                            break;

                        default:
                            break;
                    }
            }

            @Override
            public void onFailed(String fail) {

            }
        });
    }

    /**
     * Chooses between offering other car types and cancelling with cancelType. It cancels when
     * isOtherDrivers is "2" or the list is empty. With a driver set (bookingDriverId not "0") it
     * shows the popup. For serviceTypeId "2" it shows the popup only once the booking time is more
     * than 30 minutes past, otherwise it cancels; any other service type gets the popup.
     */
    private void judgeShowPop(ArrayList<CarType> normalCarTypeList, String cancelType) {
        if (!makeOrderPreBean.isOtherDrivers.equals("2")){
            System.err.println("isOtherDrivers" + normalCarTypeAdapter.getmList().size());
            //是否有可更换的车型
            if (normalCarTypeList.size() > 0){
                System.err.println("normalCarTypeList" + normalCarTypeAdapter.getmList().size());
                //指定司机直接弹窗；预约用车在预约时间过去30分钟后才弹窗，否则直接取消
                if (!makeOrderPreBean.bookingDriverId.equals("0")){
                    showPopWindow();
                }else{
                    if (makeOrderPreBean.serviceTypeId.equals("2")){
                        // Example: bookingDate "1000" gives 1,000,000 ms, so the popup shows only
                        // once currentTimeMillis exceeds 2,800,000.
                        long bookTime = Long.valueOf(makeOrderPreBean.bookingDate) * 1000;
                        if (System.currentTimeMillis() - bookTime > 30 * 60 * 1000){
                            showPopWindow();
                        }else {
                            cancelOrder(cancelType,true);
                        }
                    }else{
                        showPopWindow();
                    }
                }
            }else{
                cancelOrder(cancelType , true);
            }
        }else {
            cancelOrder(cancelType , true);
        }

    }

    /**
     * Shows pop_layout in a popup the size of the display, centred. The constructor's focusable
     * true is overridden to false. Exceptions while showing are caught and printed, which leaves
     * no popup on screen.
     */
    private void showPopWindow() {
        try {
            if (!isFinishing()){
                WindowManager windowManager = this.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                mPop = new PopupWindow(pop_layout, display.getWidth(), display.getHeight(), true);
                mPop.setAnimationStyle(R.style.popupAnim);
                mPop.setFocusable(false);
                mPop.showAtLocation(pop_layout, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Asks the server to cancel the current order with the given type. Types used here are "12"
     * for the passenger's tap, "20" after a failed select-car, "19" when a driver is still
     * processing after 15 seconds, and "11" when the countdown ran out. Every call in this class
     * passes canFinish true.
     */
    private void cancelOrder(final String cancelType , final boolean canFinish) {
            PassengerApi.asynCancelOrder(PaxApp.instance.user.token,
                    "0", orderId, orderNo, cancelType,
                new ResultCallback() {
                    @Override
                    public void result(Object obj) {
                        // A null result does nothing, so the screen stays as it was.
                        if (obj != null){
                            JSONObject object = (JSONObject)obj;
                            try {
                                String returnCode = object.getString("returnCode");
                                // A missing code is treated as "1", which falls into the last
                                // branch: toast and finish.
                                if (returnCode == null){
                                    returnCode = "1";
                                }
                                // On "0" the screen closes, with the "drivers busy" toast for
                                // every type except "12".
                                if (returnCode.equals("0")){
                                    if (canFinish){
                                        if (!cancelType.equals("12")){
                                            MyHelper.showToastCenter(NormalOrderPendingActivity.this,"您周围的司机都在服务中,请稍后再试");
                                        }
                                        finish();
                                    }
                                }else if (returnCode.equals("113")){
                                    MyHelper.showToastNomal(NormalOrderPendingActivity.this, "该订单无法取消！");
                                }else{
                                    MyHelper.showToastCenter(NormalOrderPendingActivity.this,"您周围的司机都在服务中,请稍后再试");
                                    if (canFinish){
                                        finish();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Ticker loop run on its own thread. On each pass it posts the current seconds with what 1 or
     * 2, chosen by isFifSec, then decrements seconds and sleeps one second. The loop ends only
     * when timerRun turns false.
     */
    class TimerRunnable implements Runnable {

        @Override
        public void run() {
            while (timerRun) {
                try {
                    // While isInTime is false the thread keeps sleeping in one second steps, so a
                    // later startTimeCount resumes the ticks without a new thread.
                    if (isInTime) {
                        Message msg = orderingHandler.obtainMessage();
                        if (isFifSec){
                            msg.what = 1;
                        }else{
                            msg.what = 2;
                        }
                        // The value is sent before the decrement, so the first tick carries 120
                        // and the last one 0.
                        msg.arg1 = seconds;
                        seconds--;
                        orderingHandler.sendMessage(msg);
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is printed and the loop goes on, checking timerRun again.
                    e.printStackTrace();
                }
            }

        }
    }
}
