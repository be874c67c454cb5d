/*
 * Shows a finished trip: its fare, duration, distance and vehicle model, plus a map with start and
 * end markers. onCreate creates the map and a loading dialog, initData requests the order detail
 * using the "orderId" extra, and setData fills the labels and works out the two points. Drawing
 * waits for the map. If it has not loaded, a background thread polls the volatile loadFinish flag
 * set by onMapLoaded and sends message 0 to CompleteDetailHandler, which calls refreshMapUi on the
 * main thread. onDestroy clears loading and the handler's queue so the polling loop ends.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.valmetor.gbpassenger.utils.BusHttpRequestHelper;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ResponseCallback;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.busbean.BusOrderMsgBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusCompleteOrderDetailActivity extends BaseActivity implements
        View.OnClickListener, AMap.OnMapLoadedListener {

    private ImageView iv_complete_back;//返回
    private TextView tv_complete_order_more;//更多
    private TextView tv_complete_detail_fee;//费用
    private TextView tv_complete_detail_minutes;//用时
    private TextView tv_complete_detail_kilo;//公里
    private TextView tv_complete_detail_car_model;//车型
    private LinearLayout ll_complete_detail_driver_detail;//查看司机
    private RelativeLayout rl_complete_detail_trip_detail;//查询费用详情
    private TextView tv_complete_detail_share;//分享
    /**
     * Built once in initView from the pop_cancel_more layout. The "more" button shows it, and
     * opening the order message screen dismisses it.
     */
    private PopupWindow pop_complete_more;
    private LinearLayout layout_pop_more;
    private TextView tv_pop_complete_order_msg;//查看订单信息

    private AMap aMap;
    private ProgressDialog showDialog;
    /**
     * True when the start point lies north of the end point. refreshMapUi uses it to choose which
     * point goes first when it builds the camera bounds.
     */
    boolean upside = false;
    private LatLng startPs;
    /**
     * Both points are set in setData. endPs stays null when no end coordinate is known, and
     * refreshMapUi then shows the start only.
     */
    private LatLng endPs;
    /**
     * Created with the activity on the main thread, so its messages run refreshMapUi there.
     */
    private CompleteDetailHandler handler = new CompleteDetailHandler(this);
    private RefreshMapUiRunnable refreshMapUiRunnable = new RefreshMapUiRunnable();

    /**
     * Set true when setData dismisses the dialog, and false on any load error.
     */
    private boolean allLoadFinish;//所有的加载均已完成
    /**
     * Written by onMapLoaded and read by the polling thread, so it is volatile to make the change
     * visible across threads.
     */
    private volatile boolean loadFinish = false;//地图加载完成
    /**
     * Keeps the polling loop running. It is cleared when refreshMapUi places the camera on the
     * loaded map, or in onDestroy.
     */
    private volatile boolean loading = true;
    /**
     * Stays -1 when the intent carries no "orderId" extra, and in that case no request is sent.
     */
    private int orderId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_complete_order_detail_bus);
        //获取地图控件引用
        MapView mpv = (MapView) findViewById(R.id.amp_complete_detail);
        // 创建地图
        mpv.onCreate(savedInstanceState);
        // getMap is called only after the MapView has received onCreate with the saved state. The
        // MapView's onResume, onPause and onDestroy calls are forwarded further down.
        aMap = mpv.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(true);
        // The loading dialog is created only if the activity is not already finishing.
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

        layout_pop_more = (LinearLayout) getLayoutInflater().inflate(
                R.layout.pop_cancel_more, null);
        tv_pop_complete_order_msg = (TextView) layout_pop_more
                .findViewById(R.id.tv_pop_cancel_order_msg);
        pop_complete_more = new PopupWindow(layout_pop_more,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void initData() {
        orderId = getIntent().getIntExtra("orderId", -1);
        if (orderId != -1) {
            getTripInfo(orderId + "");
        }

    }

    /**
     * Only code 100000 is parsed into BusOrderMsgBean and shown. A parse error or any other code
     * clears allLoadFinish, dismisses the dialog and shows a toast with the generic "999" text or
     * the server message.
     */
    private void getTripInfo(String orderId) {
        String url = "/passenger/order/detail";
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        BusHttpRequestHelper.request(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                if (responseCode == 100000) {
                    Gson gson = new Gson();
                    TypeToken<BusOrderMsgBean> typeToken = new TypeToken<BusOrderMsgBean>() {
                    };
                    try {
                        BusOrderMsgBean busOrderMsgBean = gson.fromJson(obj.getJSONObject("data").toString(), typeToken.getType());
                        setData(busOrderMsgBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        allLoadFinish = false;
                        if (showDialog.isShowing()) {
                            showDialog.dismiss();
                        }
                        MyHelper.showToastNomal(BusCompleteOrderDetailActivity.this, Constants.returnCode("999"));
                    }
                } else {
                    allLoadFinish = false;
                    if (showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                    MyHelper.showToastNomal(BusCompleteOrderDetailActivity.this, responseMessage);
                }
            }

            @Override
            public void onFailure(String fail) {
                if (showDialog.isShowing()) {
                    // Here allLoadFinish is cleared only if the dialog was still showing.
                    allLoadFinish = false;
                    showDialog.dismiss();
                }
                MyHelper.showToastNomal(BusCompleteOrderDetailActivity.this, Constants.returnCode("999"));
            }
        });
    }

    /**
     * Coordinates arrive as "longitude,latitude" strings, so index 1 is the latitude and index 0
     * the longitude. For example, "116.40,39.90" becomes LatLng(39.90, 116.40).
     */
    private void setData(BusOrderMsgBean tripInfo) {
        tv_complete_detail_fee.setText("￥" + ViewUtils.getFormDouble(tripInfo.actualPayAmount) + "");
        tv_complete_detail_minutes.setText(ViewUtils.getFormDouble(tripInfo.travelTime) + "");
        tv_complete_detail_kilo.setText(ViewUtils.getFormDouble(tripInfo.travelMileage) + "");
        if (tripInfo.busCarModel != null) {
            tv_complete_detail_car_model.setText(tripInfo.busCarModel);
        }


        // The actual start and end points are used when both are non-empty. Otherwise the booked
        // points are used, and a missing booked end leaves endPs unset and upside false.
        if (tripInfo.factStartPoint != null && !tripInfo.factStartPoint.equals("") && tripInfo.factEndPoint != null &&
                !tripInfo.factEndPoint.equals("")) {
            String[] startSplit = tripInfo.factStartPoint.split(",");
            String[] endSplit = tripInfo.factEndPoint.split(",");
            // With a start latitude of 39.95 and an end latitude of 39.90, upside is true.
            upside = Double.valueOf(startSplit[1]) > Double.valueOf(endSplit[1]);
            startPs = new LatLng(Double.valueOf(startSplit[1]), Double.valueOf(startSplit[0]));
            endPs = new LatLng(Double.valueOf(endSplit[1]), Double.valueOf(endSplit[0]));
        } else {
            String[] startSplit = tripInfo.bookingStartPoint.split(",");
            startPs = new LatLng(Double.valueOf(startSplit[1]), Double.valueOf(startSplit[0]));
            if (tripInfo.bookingEndPoint != null) {
                String[] endSplit = tripInfo.bookingEndPoint.split(",");
                upside = Double.valueOf(startSplit[1]) > Double.valueOf(endSplit[1]);
                endPs = new LatLng(Double.valueOf(endSplit[1]), Double.valueOf(endSplit[0]));
            } else {
                upside = false;
            }
        }
        // If the map has not loaded yet, drawing is handed to the polling thread; if it has
        // loaded, drawing happens directly here.
        if (!loadFinish) {
            new Thread(refreshMapUiRunnable).start();
        } else {
            refreshMapUi(startPs, endPs, upside);
        }
        // allLoadFinish becomes true only when this call is the one that dismisses the dialog.
        if (showDialog.isShowing()) {
            showDialog.dismiss();
            allLoadFinish = true;
        }
    }

    /**
     * Adds the start marker and, if present, the end marker, then places the camera. With both
     * points on a loaded map, the camera fits them with 100 px padding and loading is cleared. On
     * an unloaded map it falls back to zoom 11 centred on the start and leaves loading set. With
     * no end point it uses zoom 11 on the start and clears loading.
     */
    private void refreshMapUi(LatLng startPs, LatLng endPs, boolean upside) {
        MarkerOptions mkOptionsStart = new MarkerOptions();
        mkOptionsStart.position(startPs);
        mkOptionsStart.icon(BitmapDescriptorFactory.fromResource(2130837886));
        aMap.addMarker(mkOptionsStart);
        if (endPs != null) {
            MarkerOptions mkOptionsEnd = new MarkerOptions();
            mkOptionsEnd.icon(BitmapDescriptorFactory.fromResource(2130837681));
            mkOptionsEnd.position(endPs);
            aMap.addMarker(mkOptionsEnd);
        }
        if (endPs != null) {
            LatLngBounds latLngBounds;
            // LatLngBounds takes the southwest corner first, built from the southern latitude and
            // the smaller longitude of the two points.
            if (upside) {
                // When the start is north of the end, the end point is passed first.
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
            loading = false;
        }

    }

    @Override
    public void initListener() {
        tv_complete_order_more.setOnClickListener(this);
        tv_pop_complete_order_msg.setOnClickListener(this);
        iv_complete_back.setOnClickListener(this);
        rl_complete_detail_trip_detail.setOnClickListener(this);
        tv_complete_detail_share.setOnClickListener(this);
        // The activity receives the map-loaded event, which sets the flag the polling thread and
        // setData check.
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void initOthers() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_complete_back:
                finish();
                break;
            case R.id.tv_complete_order_more:
                if (orderId != 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Colour value 0 is fully transparent, so the popup gets a see-through
                    // background. Making it focusable lets it take touches and the back key.
                    ColorDrawable dw = new ColorDrawable(0);
                    pop_complete_more.setBackgroundDrawable(dw);
                    pop_complete_more.setFocusable(true);
                    pop_complete_more.setAnimationStyle(2131361892);
                    // The popup sits near the top-right corner: x is the screen width minus 120 dp
                    // and y is the status bar height plus 50 dp. On a 1080 px wide screen where
                    // 120 dp is 360 px, it starts at x = 720.
                    pop_complete_more.showAtLocation(layout_pop_more, Gravity.NO_GRAVITY,
                            (dm.widthPixels - ViewUtils.dip2px(120)), ViewUtils.getStatusBarHeight(this) + ViewUtils.dip2px(50));
                }
                break;
            case R.id.rl_complete_detail_trip_detail:
                Intent intent1 = new Intent(this, BusWebViewActivity.class);
                intent1.putExtra("type", "fyxq");
                // The cost page is a web address ending in the order id, for example
                // .../passenger/order/cost/detail/42 for order 42.
                String url = Constants.BUS_URL_BASE + "/passenger/order/cost/detail/" + orderId;
                intent1.putExtra("url", url);
                startActivity(intent1);
                break;
            case R.id.tv_pop_cancel_order_msg:
                Intent intent = new Intent(this, BusOrderMsgDetailActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                if (pop_complete_more.isShowing()) {
                    pop_complete_more.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        // The polling thread sees this flag within about a second and asks the handler to draw.
        // setData also checks it to decide whether to draw directly.
        loadFinish = true;
    }

    /**
     * Holds the activity only through a weak reference, so queued messages do not keep it alive;
     * if it has been collected, the message is dropped. Every message, whatever its what value,
     * redraws from the activity's current startPs, endPs and upside.
     */
    static class CompleteDetailHandler extends Handler {
        WeakReference<BusCompleteOrderDetailActivity> mActivity;

        public CompleteDetailHandler(
                BusCompleteOrderDetailActivity completeOrderDetailActivity) {
            mActivity = new WeakReference<BusCompleteOrderDetailActivity>(
                    completeOrderDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BusCompleteOrderDetailActivity tActivity = mActivity.get();
            if (tActivity == null) {
                return;
            }
            tActivity.refreshMapUi(tActivity.startPs, tActivity.endPs, tActivity.upside);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MapView) findViewById(R.id.amp_complete_detail)).onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MapView) findViewById(R.id.amp_complete_detail)).onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing loading ends the polling loop at its next check, about a second later at most.
        // Removing message 0 drops a redraw already queued for a map that is being destroyed.
        loading = false;
        handler.removeCallbacks(refreshMapUiRunnable);
        handler.removeMessages(0);
        ((MapView) findViewById(R.id.amp_complete_detail)).onDestroy();
        super.onDestroy();
    }

    /**
     * Runs on its own thread and wakes every 1000 ms. It sends message 0 once the map has loaded,
     * then stops.
     */
    class RefreshMapUiRunnable implements Runnable {

        @Override
        public void run() {
            // 轮询地图加载状态，加载完成后通知主线程刷新地图
            while (loading) {
                try {
                    if (loadFinish) {
                        // Message 0 reaches CompleteDetailHandler on the main thread, which calls
                        // refreshMapUi, so this thread never touches the map. Breaking out here
                        // means only one message is sent.
                        handler.sendEmptyMessage(0);
                        System.out.println("RefreshMapUiRunnable->>"
                                + loadFinish + loading);
                        break;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps running while loading is
                    // true.
                    e.printStackTrace();
                }
            }

        }

    }
}
