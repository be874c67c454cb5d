/*
 * Loads one booking by order id and shows its details, plus start and end markers on an AMap map.
 * onCreate sets up the MapView and a loading dialog before calling the base onCreate. initData
 * checks the network and calls getOrderMsg, whose callback parses the reply with Gson into a
 * TripBooking and hands it to setData. setData fills the text views and parses the points. It then
 * either draws the map at once or starts a background thread that polls loadFinish once a second.
 * That thread posts to CancelDetailHandler, which calls refreshMapUi on the handler's thread.
 * loadFinish and loading are shared between the UI thread and that polling thread.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import com.valmetor.gbpassenger.utils.PassengerUtils;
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
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.bean.TripBooking;
import com.dalrelin.paxapp.helper.MyHelper;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class OrderMsgDetailActivity extends BaseActivity implements View.OnClickListener,
        AMap.OnMapLoadedListener {

    private ImageView ic_msg_back;
    private TextView tv_order_booking_time;
    private TextView tv_order_info_up_addr;
    private TextView tv_order_info_down_addr;
    private TextView tv_pax_phone;
    private TextView tv_pay_number;
    private TextView tv_car_type;
    private TextView tv_price_txt;
    private TextView tv_order_booking_time_2;
    private AMap aMap;
    private LatLng startPs;
    private LatLng endPs;
    private ProgressDialog showDialog;
    /**
     * Created during construction with the no-argument Handler constructor, so it binds to that
     * thread's looper, and its refreshMapUi calls run there.
     */
    private CancelDetailHandler handler = new CancelDetailHandler(this);
    private RefreshMapUiRunnable refreshMapUiRunnable = new RefreshMapUiRunnable();
    /**
     * Set only by onMapLoaded and read by the polling thread, hence volatile.
     */
    private volatile boolean loadFinish = false;
    /**
     * Keeps the polling loop alive; cleared once the camera is fitted to both points, or in
     * onDestroy.
     */
    private volatile boolean loading = true;
    /**
     * True when the start point lies north of the end point. It decides which point's latitude
     * is the south edge of the bounds.
     */
    boolean upside = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail_msg);
        MapView mpv = (MapView) findViewById(R.id.map);
        // The MapView needs its lifecycle forwarded; onResume, onPause and onDestroy below pass
        // the matching calls on.
        mpv.onCreate(savedInstanceState);
        aMap = mpv.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(true);
        // The loading dialog is dismissed once the request answers, in onSuccess or onFailed, or
        // at once in initData when offline.
        if (!isFinishing()) {
            showDialog = ProgressDialog.show(this, "", "加载中...", false);
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        ic_msg_back = (ImageView) findViewById(R.id.ic_msg_back);
        tv_order_booking_time = (TextView) findViewById(R.id.tv_order_booking_time);
        tv_order_info_up_addr = (TextView) findViewById(R.id.tv_order_info_up_addr);
        tv_order_info_down_addr = (TextView) findViewById(R.id.tv_order_info_down_addr);
        tv_order_booking_time_2 = (TextView) findViewById(R.id.tv_order_booking_time_2);
        tv_pax_phone = (TextView) findViewById(R.id.tv_pax_phone);
        tv_pay_number = (TextView) findViewById(R.id.tv_pay_number);
        tv_car_type = (TextView) findViewById(R.id.tv_car_type);
        tv_price_txt = (TextView) findViewById(R.id.tv_price_txt);
    }

    @Override
    public void initOthers() {

    }

    @Override
    public void initData() {
        String orderId = getIntent().getStringExtra("orderId");
        if (MyHelper.isNetworkConnected(this)) {
            getOrderMsg(orderId);
        } else {
            if (showDialog.isShowing()) {
                showDialog.dismiss();
            }
            Toast.makeText(this, Constants.returnCode("999"), Toast.LENGTH_SHORT).show();
        }
    }

    private void getOrderMsg(String orderId) {
        // Passes PassengerUtils.orderId as the first argument and the intent's order id as the
        // second.
        PassengerApi.getTripBooking(PassengerUtils.orderId, orderId, new RequestCallback() {

            @Override
            public void onSuccess(Object obj) {
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                if (obj != null) {
                    Gson gs = new Gson();
                    // The anonymous subclass keeps the generic type so Gson knows to build a
                    // TripBooking.
                    TypeToken<TripBooking> typeToken = new TypeToken<TripBooking>() {
                    };
                    TripBooking tripBooking = gs.fromJson(obj.toString(), typeToken.getType());
                    // A reply with code "0" but no tripBooking object still ends in a toast, built
                    // from code "0".
                    if (tripBooking != null && tripBooking.returnCode != null && tripBooking.returnCode.equals("0")) {
                        if (tripBooking.tripBooking != null) {
                            setData(tripBooking);
                        } else {
                            MyHelper.showToastNomal(OrderMsgDetailActivity.this, Constants.returnCode(tripBooking.returnCode));
                        }
                    } else {
                        // Gson yields null for an empty reply; the message for code "999" is used
                        // then.
                        MyHelper.showToastNomal(OrderMsgDetailActivity.this, Constants.returnCode(tripBooking != null ? tripBooking.returnCode : "999"));
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                Toast.makeText(OrderMsgDetailActivity.this, Constants.returnCode("999"),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setData(TripBooking tripBooking) {
        tv_order_booking_time.setText("预约时间：" + tripBooking.tripBooking.createDate);
        tv_order_info_up_addr.setText(tripBooking.tripBooking.bookingStartAddr);
        // When the end address is null or empty, the down-address view keeps its layout text.
        if (tripBooking.tripBooking.bookingEndAddr != null
                && !tripBooking.tripBooking.bookingEndAddr.equals("")) {
            tv_order_info_down_addr.setText(tripBooking.tripBooking.bookingEndAddr);
        }
        tv_order_booking_time_2.setText(tripBooking.tripBooking.bookingDate);
        tv_pax_phone.setText(tripBooking.tripBooking.riderPhone);
        // With payFlag "1" the payer number shown is the rider's phone; any other value shows the
        // user's phone.
        if (tripBooking.tripBooking.payFlag.equals("1")) {
            tv_pay_number.setText(tripBooking.tripBooking.riderPhone);
        } else {
            tv_pay_number.setText(tripBooking.tripBooking.userPhone);
        }
        tv_car_type.setText(tripBooking.tripBooking.carModelDetail);
        tv_price_txt.setText(tripBooking.tripBooking.groupName);
        // Points are stored as "longitude,latitude", so index 1 is latitude: "116.40,39.90"
        // becomes LatLng(39.90, 116.40).
        String[] startSplit = tripBooking.tripBooking.bookingStartPoint.split(",");

        if (tripBooking.tripBooking.bookingEndPoint != null
                && !tripBooking.tripBooking.bookingEndPoint.equals("")) {
            String[] endSplit = tripBooking.tripBooking.bookingEndPoint.split(",");
            endPs = new LatLng(Double.valueOf(endSplit[1]), Double.valueOf(endSplit[0]));
            // Compares latitudes only: a start of 39.95 and an end of 39.90 give upside true.
            upside = Double.valueOf(startSplit[1]) > Double.valueOf(endSplit[1]) ? true : false;

        } else {
            // With no end point, only the start marker is drawn, and the upside value is not used.
            endPs = null;
        }
        startPs = new LatLng(Double.valueOf(startSplit[1]), Double.valueOf(startSplit[0]));
        // Draws at once when the map has loaded or there is no second point to fit; otherwise the
        // polling thread waits for onMapLoaded.
        if (loadFinish || endPs == null) {
            refreshMapUi(startPs, endPs, upside);
        } else {
            new Thread(refreshMapUiRunnable).start();
        }

        if (showDialog.isShowing()) {
            showDialog.dismiss();
        }
    }

    /**
     * Adds a start marker, plus an end marker when endPs is set, and moves the camera. Each call
     * adds new markers rather than moving existing ones.
     */
    private void refreshMapUi(LatLng startPs, LatLng endPs, boolean upside) {
        MarkerOptions mkOptionsStart = new MarkerOptions();
        mkOptionsStart.position(startPs);
        mkOptionsStart.icon(BitmapDescriptorFactory
                .fromResource(2130837886));
        aMap.addMarker(mkOptionsStart);
        if (endPs != null) {
            MarkerOptions mkOptionsEnd = new MarkerOptions();
            mkOptionsEnd.icon(BitmapDescriptorFactory.fromResource(2130837681));
            mkOptionsEnd.position(endPs);
            aMap.addMarker(mkOptionsEnd);
            LatLngBounds latLngBounds;
            if (upside) {
                // LatLngBounds takes the south-west corner first, so the lower latitude and the
                // lower longitude go first.
                latLngBounds = MyHelper.bounds(endPs, startPs);
            } else {
                latLngBounds = MyHelper.bounds(startPs, endPs);
            }
            // Fits both points with 100 pixels of padding. This is applied only after the map has
            // reported loading; before that the camera falls back to zoom 11 centred on the start.
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, 100);
            if (loadFinish) {
                aMap.moveCamera(mCameraUpdate);
                // Clearing loading ends the polling loop, and the handler drops any later
                // messages.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_msg_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onMapLoaded() {
        // The polling thread sees this flag and starts posting refresh messages.
        loadFinish = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MapView) findViewById(R.id.map)).onResume();
    }

    @Override
    protected void onPause() {
        ((MapView) findViewById(R.id.map)).onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        loading = false;
        // loading is cleared first, so the poller exits within about a second; queued messages are
        // removed so refreshMapUi does not run after the map is destroyed.
        handler.removeCallbacksAndMessages(null);
        ((MapView) findViewById(R.id.map)).onDestroy();
        super.onDestroy();
    }

    class RefreshMapUiRunnable implements Runnable {

        @Override
        public void run() {
            // Once loadFinish is true, sends message 0 every second until refreshMapUi or
            // onDestroy clears loading.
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

    /**
     * Static, and holding the activity through a WeakReference, so queued messages do not keep a
     * finished activity alive.
     */
    static class CancelDetailHandler extends Handler {
        WeakReference<OrderMsgDetailActivity> mActivity;

        public CancelDetailHandler(OrderMsgDetailActivity cancelOrderDetailActivity) {
            mActivity = new WeakReference<OrderMsgDetailActivity>(cancelOrderDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderMsgDetailActivity tActivity = mActivity.get();
            // Drops the message when the activity is gone or the map has already been fitted.
            if (tActivity == null || !tActivity.loading) {
                return;
            }
            tActivity.refreshMapUi(tActivity.startPs, tActivity.endPs, tActivity.upside);
        }
    }
}
