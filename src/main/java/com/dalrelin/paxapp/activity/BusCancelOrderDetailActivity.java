/*
 * Loads a cancelled order's details from the server for the order id in the "busOrderBean" extra,
 * fills the text views and marks the start and optional end points on an AMap map. A progress
 * dialog opened in onCreate is dismissed on every response path. Fitting the camera to both points
 * needs a loaded map: onMapLoaded sets loadFinish. If data arrives first and there is an end
 * point, a background thread polls each second and posts to CancelDetailHandler, which redraws on
 * the main thread. The fit, or onDestroy, clears loading, which stops the polling and the handler.
 * startPs, endPs and upside are shared between setData, the handler and refreshMapUi.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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
import com.dalrelin.paxapp.busbean.BusCancelBean;
import com.dalrelin.paxapp.busbean.BusCurrentTripBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和车有关的取消订单详情页面
 */
public class BusCancelOrderDetailActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener {
    private ImageView iv_cancel_back;
    private TextView tv_cancel_detail_fee;
    private TextView tv_cancel_detail_start_position;
    private TextView tv_cancel_detail_num;
    private TextView tv_cancel_detail_time;
    private TextView tv_cancel_detail_end_position;
    private AMap aMap;
    private LatLng startPs;//起始点的坐标
    private LatLng endPs;//目的地的坐标
    /**
     * Created during field initialisation, so it posts to the main thread's looper. It holds the
     * activity only through a WeakReference.
     */
    private CancelDetailHandler handler = new CancelDetailHandler(this);
    private RefreshMapUiRunnable refreshMapUiRunnable = new RefreshMapUiRunnable();
    private BusCurrentTripBean.DataEntity.ListEntity busCurrentTripBean;
    private ProgressDialog showDialog;
    /**
     * True when the start latitude is greater than the end latitude. refreshMapUi uses it to
     * decide which point is passed to MyHelper.bounds first.
     */
    boolean upside = false;
    /**
     * Volatile because onMapLoaded writes it on the main thread while the polling thread reads it.
     */
    private volatile boolean loadFinish = false;
    /**
     * Starts true and turns false once the camera has been fitted to both markers or the activity
     * is destroyed. It ends the polling loop and makes the handler ignore messages.
     */
    private volatile boolean loading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bus_cancel_order_detail);
        MapView mpv = (MapView) findViewById(R.id.amp_cancel_detail);
        // MapView needs the activity lifecycle forwarded to it: onCreate here with the saved
        // state, and onResume, onPause and onDestroy further down.
        mpv.onCreate(savedInstanceState);
        aMap = mpv.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(true);

        if (!isFinishing()) {
            // Non-cancelable dialog with MyHelper's key listener. Each branch of the request
            // callback dismisses it.
            showDialog = ProgressDialog.show(this, "", "加载中...", false);
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        iv_cancel_back = (ImageView) findViewById(R.id.iv_cancel_back);
        tv_cancel_detail_fee = (TextView) findViewById(R.id.tv_cancel_detail_fee);
        tv_cancel_detail_start_position = (TextView) findViewById(R.id.tv_cancel_detail_start_position);
        tv_cancel_detail_num = (TextView) findViewById(R.id.tv_cancel_detail_num);
        tv_cancel_detail_time = (TextView) findViewById(R.id.tv_cancel_detail_time);
        tv_cancel_detail_end_position = (TextView) findViewById(R.id.tv_cancel_detail_end_position);
    }

    @Override
    public void initData() {
        busCurrentTripBean = (BusCurrentTripBean.DataEntity.ListEntity) getIntent().getSerializableExtra("busOrderBean");
        // The order id is turned into a string by concatenation. The extra must be present,
        // because its field is read without a null check.
        getTripInfo(busCurrentTripBean.orderId + "");
    }

    private void getTripInfo(String orderId) {
        String url = "/passenger/cancel/order/detail";
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);

        BusHttpRequestHelper.request(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                // Only code 100000 leads to parsing "data". Any other code dismisses the dialog
                // and shows the server's message instead.
                if (responseCode == 100000) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass captures BusCancelBean as the target type
                    // for Gson.
                    TypeToken<BusCancelBean> typeToken = new TypeToken<BusCancelBean>() {
                    };
                    try {
                        // If the "data" object is missing, the JSONException is logged and a generic message shown.
                        JSONObject object = obj.getJSONObject("data");
                        BusCancelBean busCancelBean = gson.fromJson(object.toString(), typeToken.getType());
                        if (busCancelBean != null) {
                            setData(busCancelBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyHelper.showToastNomal(BusCancelOrderDetailActivity.this, Constants.returnCode("999"));
                    }
                    // The dialog is dismissed after parsing, whether or not the data could be
                    // read.
                    if (showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                }else {
                    if (showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                    MyHelper.showToastNomal(BusCancelOrderDetailActivity.this,responseMessage);
                }
            }

            @Override
            public void onFailure(String fail) {
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                MyHelper.showToastNomal(BusCancelOrderDetailActivity.this, Constants.returnCode("999"));
            }
        });

    }

    private void setData(BusCancelBean busCancelBean) {
        // Each field is shown only when non-null, so missing values keep the layout's defaults.
        // The cancel reason view is made visible only when a reason exists.
        if (busCancelBean.deductPrice != null) {
            tv_cancel_detail_fee.setText("￥" + busCancelBean.deductPrice);
        }
        if (busCancelBean.cancelReason != null) {
            tv_cancel_detail_num.setVisibility(View.VISIBLE);
            tv_cancel_detail_num.setText(busCancelBean.cancelReason);
        }

        if (busCancelBean.bookingStartAddr != null) {
            tv_cancel_detail_start_position.setText(busCancelBean.bookingStartAddr);
        }
        if (busCancelBean.cancelDate != null) {
            tv_cancel_detail_time.setText(busCancelBean.cancelDate);
        }
        if (busCancelBean.bookingEndAddr != null) {
            tv_cancel_detail_end_position.setText(busCancelBean.bookingEndAddr);
        }

        // Points are "longitude,latitude" strings, and LatLng takes latitude first: "116.40,39.90"
        // becomes LatLng(39.90, 116.40). The start point is split unconditionally, while the end
        // point may be null or empty.
        String[] startSplit = busCancelBean.bookingStartPoint.split(",");
        if (busCancelBean.bookingEndPoint != null && !busCancelBean.bookingEndPoint.equals("")) {
            String[] endSplit = busCancelBean.bookingEndPoint.split(",");
            endPs = new LatLng(Double.valueOf(endSplit[1]), Double.valueOf(endSplit[0]));
            // Example: a start latitude of 39.90 and an end latitude of 31.20 give upside = true,
            // so the end point is passed first when the bounds are built.
            upside = Double.valueOf(startSplit[1]) > Double.valueOf(endSplit[1]);
        } else {
            endPs = null;
        }
        startPs = new LatLng(Double.valueOf(startSplit[1]), Double.valueOf(startSplit[0]));

        // With an end point and no loaded map yet, drawing is deferred to the polling thread.
        // Otherwise it happens now: a start-only map needs only a zoom and a centre, and a loaded
        // map can fit the bounds at once.
        if(!loadFinish&&endPs != null){
            new Thread(refreshMapUiRunnable).start();
        }else {
            refreshMapUi(startPs, endPs, upside);
        }

        if (showDialog.isShowing()) {
            showDialog.dismiss();
        }

    }

    private void refreshMapUi(LatLng startPs, LatLng endPs, boolean upside) {
        // Adds the start marker, plus the end marker when one exists, then moves the camera. It
        // runs on the main thread, either from setData or from the handler.
        MarkerOptions mkOptionsStart = new MarkerOptions();
        mkOptionsStart.position(startPs);
        mkOptionsStart.icon(BitmapDescriptorFactory.fromResource(2130837886));
        aMap.addMarker(mkOptionsStart);
        if (endPs != null) {
            MarkerOptions mkOptionsEnd = new MarkerOptions();
            mkOptionsEnd.icon(BitmapDescriptorFactory.fromResource(2130837681));
            mkOptionsEnd.position(endPs);
            aMap.addMarker(mkOptionsEnd);
            LatLngBounds latLngBounds;
            // LatLngBounds takes the southwest corner first, so the lower latitude and the lower
            // longitude make the first corner.
            if (upside)
                latLngBounds = MyHelper.bounds(endPs, startPs);
            else
                latLngBounds = MyHelper.bounds(startPs, endPs);
            // 100 is the padding in pixels kept around the two markers.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
            // The bounds update is applied only once the map has loaded. Until then the view is
            // zoomed to level 11 around the start point. Clearing loading after the fit ends the
            // polling and any further handler redraws.
            if (loadFinish) {
                aMap.moveCamera(cameraUpdate);
                loading = false;
            } else {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPs));
            }
        } else {
            // With no end point there is nothing to fit, so the camera just centres on the start
            // at zoom level 11.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPs));
        }
    }

    @Override
    public void initListener() {
        iv_cancel_back.setOnClickListener(this);
        // This listener is what sets loadFinish, which both setData and the polling thread check.
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void initOthers() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        loadFinish = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MapView) findViewById(R.id.amp_cancel_detail)).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MapView) findViewById(R.id.amp_cancel_detail)).onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing loading lets the polling loop exit within a second. Removing all callbacks and
        // messages drops any redraw already queued.
        loading = false;
        handler.removeCallbacksAndMessages(null);
        ((MapView) findViewById(R.id.amp_cancel_detail)).onDestroy();
        super.onDestroy();
    }

    static class CancelDetailHandler extends Handler {
        WeakReference<BusCancelOrderDetailActivity> mActivity;

        public CancelDetailHandler(BusCancelOrderDetailActivity cancelOrderDetailActivity) {
            mActivity = new WeakReference<>(cancelOrderDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BusCancelOrderDetailActivity tActivity = mActivity.get();
            // After the fit or onDestroy has cleared loading, queued messages do nothing.
            if (!tActivity.loading) {
                return;
            }
            tActivity.refreshMapUi(tActivity.startPs, tActivity.endPs, tActivity.upside);
        }
    }

    // Polls until the map has loaded, then asks the handler to fit both markers
    class RefreshMapUiRunnable implements Runnable {
        @Override
        public void run() {
            // Sleeps one second per pass and sends an empty message on each pass once loadFinish
            // is true. It keeps going until refreshMapUi or onDestroy sets loading to false on the
            // main thread.
            while (loading) {
                try {
                    if(loadFinish){
                        handler.sendEmptyMessage(0);
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
