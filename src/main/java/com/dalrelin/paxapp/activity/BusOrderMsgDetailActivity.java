/*
 * Shows the details of one bus order. The order id from the launching intent is posted to the
 * order-detail endpoint, Gson maps the reply's "data" object into a BusOrderMsgBean, and setData
 * fills the text views and puts start and end markers on an AMap map. A progress dialog opened in
 * onCreate is closed when the request fails, returns an error code, or the data has been shown.
 * Framing the route needs a loaded map. If the data arrives first, a background thread polls the
 * volatile loadFinish flag and posts to CancelDetailHandler, which calls refreshMapUi on the UI
 * thread. The loading flag stops both the thread and the handler.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dalrelin.paxapp.busbean.BusOrderMsgBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusOrderMsgDetailActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapLoadedListener {
    private ImageView ic_msg_back;
    private TextView tv_order_booking_time, tv_order_info_up_addr, tv_order_info_down_addr, tv_order_booking_time_2, tv_pax_phone, tv_pay_number, tv_car_type, tv_price_txt;
    private AMap aMap;
    private ProgressDialog showDialog;
    /**
     * Built during field initialisation with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that creates the activity.
     */
    private CancelDetailHandler handler = new CancelDetailHandler(this);
    private RefreshMapUiRunnable refreshMapUiRunnable = new RefreshMapUiRunnable();
    private LatLng startPs;
    private LatLng endPs;
    /**
     * Both flags are shared between the UI thread and the polling thread, hence volatile.
     * loadFinish turns true in onMapLoaded. loading stays true until the bounded camera move has
     * run or the activity is destroyed, and while it is true the polling loop keeps running.
     */
    private volatile boolean loadFinish = false;
    private volatile boolean loading = true;
    /**
     * True when the start lies north of the end. It is only recomputed when the order has an end
     * point.
     */
    boolean upside = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and map are prepared before super.onCreate. aMap must be assigned before
        // initListener registers the load listener and before refreshMapUi runs. The MapView also
        // needs this onCreate call with the saved state.
        setContentView(R.layout.activity_detail_msg_bus);
        MapView mpv = ((MapView) findViewById(R.id.bus_dao_in_bs_map_view));
        mpv.onCreate(savedInstanceState);
        aMap = mpv.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(true);
        if (!isFinishing()) {
            // The dialog is only shown while the activity is not finishing. It is not cancelable
            // and uses the shared key listener.
            showDialog = ProgressDialog.show(this, "", "加载中...", false);
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        ic_msg_back = ((ImageView) findViewById(R.id.ic_msg_back));
        tv_order_booking_time = ((TextView) findViewById(R.id.tv_order_booking_time));

        tv_order_info_up_addr = ((TextView) findViewById(R.id.tv_order_info_up_addr));
        tv_order_info_down_addr = ((TextView) findViewById(R.id.tv_order_info_down_addr));
        tv_order_booking_time_2 = ((TextView) findViewById(R.id.tv_order_booking_time_2));

        tv_pax_phone = ((TextView) findViewById(R.id.tv_pax_phone));
        tv_pay_number = ((TextView) findViewById(R.id.tv_pay_number));
        tv_car_type = ((TextView) findViewById(R.id.tv_car_type));
        tv_price_txt = ((TextView) findViewById(R.id.tv_price_txt));

    }

    @Override
    public void initData() {
        // -1 marks a missing extra. In that case no request is made.
        int orderId = getIntent().getIntExtra("orderId", -1);
        if (MyHelper.isNetworkConnected(this)) {
            if (orderId != -1) {
                // The id is sent as a decimal string, so 42 becomes "42".
                getOrderMsg("" + orderId);
            }
        } else {
            if (showDialog.isShowing()) {
                showDialog.dismiss();
            }
            // Offline: the dialog is closed and the generic text for code "999" is shown.
            Toast.makeText(this, Constants.returnCode("999"), Toast.LENGTH_SHORT).show();
        }

    }

    private void getOrderMsg(String orderId) {
        String url = "/passenger/order/detail";
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        BusHttpRequestHelper.request(url, map, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject jb) {
                // 100000 is the success code. Any other code shows the server's own message
                // instead.
                if (BusHttpRequestHelper.getResponseCode(jb) == 100000) {
                    Gson gson = new Gson();
                    // The anonymous subclass keeps the generic type available for Gson at runtime.
                    TypeToken<BusOrderMsgBean> typeToken = new TypeToken<BusOrderMsgBean>() {
                    };
                    try {
                        // A missing or non-object "data" field throws JSONException; setData is
                        // skipped and a generic message shown.
                        BusOrderMsgBean busBooking = gson.fromJson(jb.getJSONObject("data").toString(), typeToken.getType());
                        setData(busBooking);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (showDialog.isShowing()) {
                            showDialog.dismiss();
                        }
                        MyHelper.showToastNomal(BusOrderMsgDetailActivity.this, Constants.returnCode("999"));
                    }
                } else {
                    if (showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                    MyHelper.showToastNomal(BusOrderMsgDetailActivity.this, BusHttpRequestHelper.getResponseMessage(jb));
                }
            }

            @Override
            public void onFailure(String reason) {
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                Toast.makeText(BusOrderMsgDetailActivity.this, Constants.returnCode("999"), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setData(BusOrderMsgBean tripBooking) {
        tv_order_booking_time.setText("预约时间：" + tripBooking.createDate);
        tv_order_info_up_addr.setText(tripBooking.bookingStartAddr);
        if (tripBooking.bookingEndAddr != null && !tripBooking.bookingEndAddr.equals("")) {
            tv_order_info_down_addr.setText(tripBooking.bookingEndAddr);
        }
        tv_order_booking_time_2.setText(tripBooking.bookingDate);
        tv_pax_phone.setText(tripBooking.bookingUserPhone);
        tv_pay_number.setText(tripBooking.bookingUserPhone);
        tv_car_type.setText(tripBooking.busCarModel);

        // Points arrive as "longitude,latitude" text, so index 1 becomes the latitude and index 0
        // the longitude. For example, "121.47,31.23" gives LatLng(31.23, 121.47).
        String[] startSplit = tripBooking.bookingStartPoint.split(",");

        // The end point is optional. When it is null or empty, only the start marker is drawn and
        // endPs is cleared.
        if (tripBooking.bookingEndPoint != null && !tripBooking.bookingEndPoint.equals("")) {
            String[] endSplit = tripBooking.bookingEndPoint.split(",");
            endPs = new LatLng(Double.valueOf(endSplit[1]), Double.valueOf(endSplit[0]));
            // Compares latitudes only. A start at 31.23 and an end at 31.10 give upside = true.
            upside = Double.valueOf(startSplit[1]) > Double.valueOf(endSplit[1]);
        } else {
            endPs = null;
        }

        startPs = new LatLng(Double.valueOf(startSplit[1]), Double.valueOf(startSplit[0]));
        // A route that needs framing waits for onMapLoaded on the polling thread. Otherwise the
        // markers are drawn now: with no end point, the fixed zoom on the start works even before
        // the map loads.
        if (!loadFinish && endPs != null) {
            new Thread(refreshMapUiRunnable).start();
        } else {
            refreshMapUi(startPs, endPs, upside);
        }
        if (showDialog.isShowing()) {
            showDialog.dismiss();
        }
    }

    /**
     * Adds the start marker, and the end marker if there is one, then moves the camera. The bounds
     * fit is used only once the map has loaded. Before that, or with no end point, the view is
     * zoomed to level 11 and centred on the start.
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

            LatLngBounds latLngBounds;
            // LatLngBounds takes the south-west corner first, so the latitude order follows upside
            // and the longitudes take their minimum and maximum.
            if (upside) {
                latLngBounds = MyHelper.bounds(endPs, startPs);
            } else {
                latLngBounds = MyHelper.bounds(startPs, endPs);
            }
            // Leaves 100 pixels of padding around the two markers.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
            if (loadFinish) {
                aMap.moveCamera(cameraUpdate);
                // Clearing loading ends the polling loop and makes any later handler message do
                // nothing.
                loading = false;
            } else {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPs));
            }
        } else {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(startPs));
        }

    }

    @Override
    public void initListener() {
        ic_msg_back.setOnClickListener(this);
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void initOthers() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_msg_back:
                finish();
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        // Called on the UI thread. The polling thread sees the flag on its next pass, at most
        // about a second later.
        loadFinish = true;
    }

    @Override
    protected void onDestroy() {
        // Stops the polling thread's loop and turns off the handler before the queued messages are
        // dropped.
        loading = false;
        handler.removeCallbacksAndMessages(null);
        ((MapView) findViewById(R.id.bus_dao_in_bs_map_view)).onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MapView) findViewById(R.id.bus_dao_in_bs_map_view)).onResume();
    }

    @Override
    protected void onPause() {
        ((MapView) findViewById(R.id.bus_dao_in_bs_map_view)).onPause();
        super.onPause();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity reachable.
     */
    static class CancelDetailHandler extends Handler {
        WeakReference<BusOrderMsgDetailActivity> mActivity;

        public CancelDetailHandler(BusOrderMsgDetailActivity cancelOrderDetailActivity) {
            mActivity = new WeakReference<BusOrderMsgDetailActivity>(cancelOrderDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BusOrderMsgDetailActivity tActivity = mActivity.get();
            // Ignores messages after the activity has been collected, or once loading is false
            // because the bounds are drawn or the activity is destroyed.
            if (tActivity == null || !tActivity.loading) {
                return;
            }
            tActivity.refreshMapUi(tActivity.startPs, tActivity.endPs, tActivity.upside);
        }
    }


    // Polls until the map has loaded, then asks the handler to draw the markers on the UI thread
    class RefreshMapUiRunnable implements Runnable {

        @Override
        public void run() {
            // Every second, checks loadFinish. Once the map has loaded, it posts a message on each
            // pass until refreshMapUi clears loading. An interrupt is logged and the loop carries
            // on.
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
