/*
 * Shows a finished trip. The order id from the launching intent is used to fetch trip info, the
 * JSON reply is parsed with Gson, and setData fills the fee, time, mileage and car model views and
 * works out the start and end map points. Drawing the markers has to wait for the AMap map to
 * load. If onMapLoaded has not fired yet, a background thread polls the volatile loadFinish flag
 * once a second and sends messages to a handler that calls refreshMapUi. This goes on until
 * refreshMapUi or onDestroy clears loading. Trip detail and share taps do nothing until
 * allLoadFinish is set.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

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
import com.valmetor.gbpassenger.activity.DriverDetail;
import com.valmetor.gbpassenger.activity.FeeDetail;
import com.valmetor.gbpassenger.domain.bean.RespOrderDetail;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.MMAlert;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.bean.SharePlatform;
import com.dalrelin.paxapp.bean.TripDetailInfo;
import com.dalrelin.paxapp.helper.MyHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CompleteOrderDetailActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener{

    private ImageView iv_complete_back;
    private ProgressDialog showDialog;
    private AMap aMap;
    private MapView mpv;
    private TextView tv_complete_order_more;
    private TextView tv_complete_detail_fee;
    private TextView tv_complete_detail_share;
    private TextView tv_complete_detail_minutes;
    private TextView tv_complete_detail_kilo;
    private TextView tv_complete_detail_car_model;
    private LinearLayout ll_complete_detail_driver_detail;
    private RelativeLayout rl_complete_detail_trip_detail;
    /**
     * Set true only at the end of setData when the progress dialog was still showing, and set
     * false when the request fails; the trip-detail and share clicks read tripDetailInfo.tripInfo
     * and run only while this is true.
     */
    private boolean allLoadFinish;
    private LinearLayout layout_pop_more;
    private PopupWindow pop_complete_more;
    private TextView tv_pop_complete_order_msg;
    private String orderId,driverId;
    /**
     * Kept as a field because the handler passes it back into refreshMapUi later; it stays false
     * when there is no end point.
     */
    boolean upside  = false;
    private TripDetailInfo tripDetailInfo;

    /**
     * Filled by setData and read again by the handler; endPs stays null when neither an actual nor
     * a booked end point exists, and refreshMapUi then centres on the start alone.
     */
    private LatLng startPs;
    private LatLng endPs;
    /**
     * Holds the activity only through a weak reference, so queued refresh messages do not keep a
     * finished activity reachable; onDestroy also empties its queue.
     */
    private CompleteDetailHandler handler = new CompleteDetailHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The map view gets the saved state and the loading dialog is shown before super.onCreate
        // runs, so mpv, aMap and showDialog already exist for the setup that follows; the
        // isFinishing check avoids showing a dialog for an activity that is closing.
        setContentView(R.layout.activity_complete_order_detail);
        mpv = (MapView) findViewById(R.id.amp_complete_detail);
        mpv.onCreate(savedInstanceState);
        aMap = mpv.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(true);
        if (!isFinishing()) {
            showDialog = ProgressDialog.show(this, "", "加载中...", false);
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        iv_complete_back = (ImageView) findViewById(R.id.iv_complete_back);
        tv_complete_order_more = (TextView) findViewById(R.id.tv_complete_order_more);
        tv_complete_detail_fee = (TextView) findViewById(R.id.tv_complete_detail_fee);
        tv_complete_detail_minutes = (TextView) findViewById(R.id.tv_complete_detail_minutes);
        tv_complete_detail_kilo = (TextView) findViewById(R.id.tv_complete_detail_kilo);
        tv_complete_detail_car_model = (TextView) findViewById(R.id.tv_complete_detail_car_model);
        ll_complete_detail_driver_detail = (LinearLayout) findViewById(R.id.ll_complete_detail_driver_detail);
        rl_complete_detail_trip_detail = (RelativeLayout) findViewById(R.id.rl_complete_detail_trip_detail);
        tv_complete_detail_share = (TextView) findViewById(R.id.tv_complete_detail_share);

        //更多菜单
        layout_pop_more = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_cancel_more, null);
        tv_pop_complete_order_msg = (TextView) layout_pop_more.findViewById(R.id.tv_pop_cancel_order_msg);
        pop_complete_more = new PopupWindow(layout_pop_more, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void initData() {
        // This intent value is only the lookup key; setData later overwrites orderId with the id
        // the server returns.
        orderId = getIntent().getStringExtra("orderId");
        getTripInfo(orderId);
    }

    private void getTripInfo(String orderId){

        // Only returnCode "0" with a non-null tripInfo reaches setData. A "0" reply without
        // tripInfo shows the message for its own code, a non-zero code shows the generic "999"
        // message, and a null reply shows nothing; the dialog is closed afterwards in every case.
        PassengerApi.getTripInfo(PassengerUtils.orderId, orderId, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    Gson mGson = new Gson();
                    TypeToken<TripDetailInfo> typeToken = new TypeToken<TripDetailInfo>() {
                    };
                    tripDetailInfo = mGson.fromJson(obj.toString(), typeToken.getType());
                    if (tripDetailInfo != null && tripDetailInfo.returnCode != null && tripDetailInfo.returnCode.equals("0")) {
                        if (tripDetailInfo.tripInfo != null){
                            // Bad coordinate strings in setData throw here (number parse or
                            // missing array element), are logged and show the generic "999"
                            // message; the dialog is dismissed below.
                            try {
                                setData(tripDetailInfo.tripInfo);
                            }catch(Exception e){
                                e.printStackTrace();
                                MyHelper.showToastNomal(CompleteOrderDetailActivity.this, Constants.returnCode("999"));
                            }
                        }else{
                            MyHelper.showToastNomal(CompleteOrderDetailActivity.this, Constants.returnCode(tripDetailInfo.returnCode));
                        }
                    }else{
                        MyHelper.showToastNomal(CompleteOrderDetailActivity.this, Constants.returnCode("999"));
                    }
                }
                // This covers the replies where setData never ran or threw; when setData already
                // dismissed the dialog, the check skips.
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
            }
            @Override
            public void onFailed(String fail) {
                if (showDialog.isShowing()) {
                    // allLoadFinish is cleared so the detail and share taps stay disabled after a
                    // failed request.
                    allLoadFinish = false;
                    showDialog.dismiss();
                }
                MyHelper.showToastNomal(CompleteOrderDetailActivity.this,Constants.returnCode("999"));
            }
        });
    }

    /**
     * Points arrive as "longitude,latitude" strings, so element 1 is the latitude and element 0
     * the longitude: "116.40,39.90" becomes LatLng(39.90, 116.40). The actual start and end are
     * used when both are non-empty; otherwise the booked start is used, plus the booked end when
     * present.
     */
    private void setData(TripDetailInfo.TripInfoEntity tripInfo){

        orderId = tripInfo.orderId;
        driverId = tripInfo.driverId;
        //实付
        if (tripInfo.actualPayAmount != null)
            tv_complete_detail_fee.setText("￥" + tripInfo.actualPayAmount);

        //分钟数、公里数
        if (tripInfo.travelTime != null && tripInfo.travelMileage != null) {
            String.format(this.getResources().getString(R.string.real_run), tripInfo.travelTime, tripInfo.travelMileage);
            tv_complete_detail_minutes.setText(tripInfo.travelTime);
            tv_complete_detail_kilo.setText(tripInfo.travelMileage);
        }
        //车型
        if (tripInfo.carModelDetail != null) {
            tv_complete_detail_car_model.setText(tripInfo.carModelDetail);
        }
        //基于路线规划做地图
        if (tripInfo.factStartPoint != null && !tripInfo.factStartPoint.equals("") && tripInfo.factEndPoint != null && !tripInfo.factEndPoint.equals("")) {
            String[] startSplit = tripInfo.factStartPoint.split(",");
            String[] endSplit = tripInfo.factEndPoint.split(",");
            // upside is true when the start lies north of the end. It decides which point's
            // latitude forms the southern edge of the camera bounds. Only latitude is compared.
            upside = (Double.valueOf(startSplit[1]) > Double.valueOf(endSplit[1])) ? true : false;
            startPs = new LatLng(Double.valueOf(startSplit[1]), Double.valueOf(startSplit[0]));
            endPs = new LatLng(Double.valueOf(endSplit[1]), Double.valueOf(endSplit[0]));
        } else {    //无路线规划做地图
            // This branch needs bookingStartPoint; a null value throws here, and the caller's
            // catch turns that into the "999" toast.
            String[] startSplit_1 = tripInfo.bookingStartPoint.split(",");
            startPs = new LatLng(Double.valueOf(startSplit_1[1]), Double.valueOf(startSplit_1[0]));

            if (tripInfo.bookingEndPoint != null) {
                String[] endSplit = tripInfo.bookingEndPoint.split(",");
                upside = (Double.valueOf(startSplit_1[1]) > Double.valueOf(endSplit[1])) ? true : false;
                endPs = new LatLng(Double.valueOf(endSplit[1]), Double.valueOf(endSplit[0]));
            } else {    //地图框不全线路
                upside = false;
            }
        }
        // Before the map has loaded, the poll thread triggers the draw; once it has loaded, the
        // markers are drawn straight away.
        if (!loadFinish) {
            new Thread(refreshMapUiRunnable).start();
        }else{
            refreshMapUi(startPs, endPs, upside);
        }

        // allLoadFinish becomes true only here, after the views and both points are in place.
        if (showDialog.isShowing()) {
            showDialog.dismiss();
            allLoadFinish = true;
        }
    }

    /**
     * Adds the start marker and, if there is an end point, the end marker, then fits the camera to
     * both with padding 100 once the map has loaded. Before the load, or with no end point, it
     * zooms to level 11 centred on the start. Clearing loading ends the poll thread's loop.
     */
    private void refreshMapUi(LatLng startPs, LatLng endPs,boolean upside){

        //上车点的图标设置
        MarkerOptions mkOptionsStart = new MarkerOptions();
        mkOptionsStart.position(startPs);
        mkOptionsStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_start_point));
        aMap.addMarker(mkOptionsStart);
        //到达点的图标设置
        if (endPs != null) {
            MarkerOptions mkOptionsEnd = new MarkerOptions();
            mkOptionsEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point));
            mkOptionsEnd.position(endPs);
            aMap.addMarker(mkOptionsEnd);
            // 设置所有maker显示在当前可视区域地图中
            LatLngBounds latLngBounds;
            // When the start lies north of the end, the end point is passed first, so both
            // branches hand MyHelper.bounds the southern point first.
            if (upside) {
                latLngBounds = MyHelper.bounds(endPs, startPs);
            } else {
                latLngBounds = MyHelper.bounds(startPs, endPs);
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
            if (loadFinish) {
                aMap.moveCamera(cameraUpdate);
                loading = false;
            } else {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPs));
            }
        } else {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPs));
            // With no end point the poll loop still ends, but only once the map has loaded.
            if (loadFinish) {
                loading = false;
            }
        }
    }
    @Override
    public void initListener() {
        tv_complete_order_more.setOnClickListener(this);
        tv_pop_complete_order_msg.setOnClickListener(this);
        iv_complete_back.setOnClickListener(this);
        ll_complete_detail_driver_detail.setOnClickListener(this);
        rl_complete_detail_trip_detail.setOnClickListener(this);
        tv_complete_detail_share.setOnClickListener(this);

        // onMapLoaded is what sets loadFinish, which lets the polling thread hand over to
        // refreshMapUi.
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void initOthers() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_complete_back:
                finish();
                break;
            case R.id.tv_complete_order_more:
                // The popup is placed by absolute window coordinates: x is the screen width minus
                // 120 dp and y is the status bar height plus 50 dp, which puts it near the
                // top-right corner.
                if (!orderId.equals("")) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    ColorDrawable dw = new ColorDrawable(0);
                    pop_complete_more.setBackgroundDrawable(dw);
                    pop_complete_more.setFocusable(true);
                    pop_complete_more.setAnimationStyle(R.style.pop_cancel_more);
                    pop_complete_more.showAtLocation(layout_pop_more, Gravity.NO_GRAVITY, dm.widthPixels - ViewUtils.dip2px(120),ViewUtils.getStatusBarHeight(this) + ViewUtils.dip2px(50));
                }
                break;
            case R.id.ll_complete_detail_driver_detail:
                    // driverId is known only after setData; before that, or when the server sends
                    // none, a retry message is shown instead.
                    if(driverId != null && !driverId.equals("")){
                        Intent intent1 = new Intent(this,DriverDetail.class);
                        intent1.putExtra("driverId", driverId);
                        startActivity(intent1);
                    }else{
                        MyHelper.showToastNomal(this, "司机信息获取失败，请稍后重试！");
                    }
                break;
            case R.id.rl_complete_detail_trip_detail:
                if (allLoadFinish){

                    // Only the order id, order number and rider name are copied into a new
                    // TheOrder. It is wrapped in a RespOrderDetail with "0" as its second argument
                    // and passed to FeeDetail under the "order" key.
                    TheOrder theOrder = new TheOrder();
                    theOrder.orderId_$eq(tripDetailInfo.tripInfo.orderId);
                    theOrder.orderNo_$eq(tripDetailInfo.tripInfo.orderNo);
                    theOrder.riderName_$eq(tripDetailInfo.tripInfo.riderName);
                    RespOrderDetail respOrderDetail = new RespOrderDetail(null, "0", null, theOrder);

                    Intent intent2 = new Intent(this, FeeDetail.class);
                    intent2.putExtra("order", respOrderDetail);
                    startActivity(intent2);
                }
                break;
            case R.id.tv_complete_detail_share:
                if (allLoadFinish)
                    share();
                break;
            case R.id.tv_pop_cancel_order_msg:
                // Opens the message screen for the current orderId and closes the popup, so it is
                // not still open when the user comes back.
                Intent intent = new Intent(this, OrderMsgDetailActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                if (pop_complete_more.isShowing())
                    pop_complete_more.dismiss();
                break;
        }
    }
    /**
     * Builds a two-entry list, moments first with id "2" and friends second with id "1", each with
     * an icon, a display name and the ShareSDK platform name. It stores the order number in
     * Constants.CURRENT_SHARE_ORDERNO and then shows the chooser through MMAlert.
     */
    private void share(){

        ArrayList<SharePlatform> platforms = new ArrayList<>();

        SharePlatform weChat1 = new SharePlatform();
        SharePlatform weChat2 = new SharePlatform();

        weChat1.setId("2");
        weChat1.setPicId(R.drawable.wechat_circle);
        weChat1.setPlatName("微信朋友圈");
        weChat1.setPlatEgName(WechatMoments.NAME);

        weChat2.setId("1");
        weChat2.setPicId(R.drawable.wechat_friend);
        weChat2.setPlatName("微信");
        weChat2.setPlatEgName(Wechat.NAME);

        platforms.add(weChat1);
        platforms.add(weChat2);
        Constants.CURRENT_SHARE_ORDERNO = tripDetailInfo.tripInfo.orderNo;

        MMAlert.showAlert(this, platforms, PassengerUtils.orderId, tripDetailInfo.tripInfo.orderNo, new MMAlert.OnAlertSelectId() {});
    }
    /**
     * These are written on the UI side and read by the poll thread, hence volatile. loading starts
     * true and is cleared by refreshMapUi after a draw on a loaded map, or by onDestroy.
     */
    private volatile boolean loadFinish = false;
    private volatile boolean loading = true;

    @Override
    public void onMapLoaded() {
        loadFinish = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mpv.onResume();
    }

    @Override
    protected void onPause() {
        mpv.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The poll loop is stopped and queued messages are dropped before the map view is
        // destroyed, so refreshMapUi cannot run against a destroyed map.
        loading = false;
        handler.removeCallbacksAndMessages(null);
        mpv.onDestroy();
        super.onDestroy();
    }

    // 等待地图加载完成后再刷新地图
    private  RefreshMapUiRunnable refreshMapUiRunnable = new RefreshMapUiRunnable();
    /**
     * Each message, whatever its what value, redraws from the activity's current startPs, endPs
     * and upside; it does nothing once the activity is gone or finishing.
     */
    static class CompleteDetailHandler extends Handler{
        WeakReference<CompleteOrderDetailActivity> mActivity;
        public CompleteDetailHandler(CompleteOrderDetailActivity completeOrderDetailActivity) {
            mActivity = new WeakReference<>(completeOrderDetailActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CompleteOrderDetailActivity tActivity = mActivity.get();
            if (tActivity == null || tActivity.isFinishing()) {
                return;
            }
            tActivity.refreshMapUi(tActivity.startPs, tActivity.endPs, tActivity.upside);
        }
    }

    /**
     * Runs on its own thread. While loading is true it checks loadFinish every second and, once
     * that is set, sends message 0 on each pass until refreshMapUi clears loading. An interrupt is
     * printed and the loop carries on.
     */
    class RefreshMapUiRunnable implements Runnable{
        @Override
        public void run() {
            while (loading) {
                try {
                    if (loadFinish) {
                        handler.sendEmptyMessage(0);
                        System.out.println("RefreshMapUiRunnable->>" + loadFinish + loading);
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
