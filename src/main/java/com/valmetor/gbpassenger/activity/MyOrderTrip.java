/*
 * Polls the server for one order while the screen is visible. Each run of poll asks for status
 * (type 3) and driver position (type 2), then reschedules itself. onResume starts it; onPause and
 * onDestroy remove it. Both queries use orderNo, taken from the order extra or else locOrderNo,
 * while orderId starts from the order and is replaced by any non-empty orderId in a status answer.
 * When a status ends the trip, close() sets closed, stops polling and passes orderId to the next
 * screen. closed then makes late answers do nothing.
 */
package com.valmetor.gbpassenger.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.activity.CancelOrderDetailActivity;
import com.dalrelin.paxapp.activity.CompleteOrderDetailActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.helper.ConvertUtils;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.service.LocationService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的行程: an order that has a driver, or a booking still waiting for one (noDriver, with its
 * number in locOrderNo). Every few seconds it asks the order's status and the driver's position;
 * the driver is shown on the map, with a call button. The order can be cancelled here, except a
 * chartered car (isDaily), which is cancelled from its own order screen. A settled order opens its
 * detail, a cancelled one its cancel detail, an unpaid one (44) its bill. The passenger's
 * position is followed (LocationService) while the screen is open.
 */
public class MyOrderTrip extends BaseActivity implements View.OnClickListener {
    /**
     * Delay between poll runs, counted from when a run has sent its two requests.
     */
    private static final long POLL_MILLIS = 5000;

    private AMap aMap;
    /**
     * MapView needs its own lifecycle calls: onCreate in onCreate, then onResume, onPause and
     * onDestroy forwarded below.
     */
    private MapView mapView;
    /**
     * Created on the first usable position, then only moved.
     */
    private Marker driverMarker;
    private TextView statusText, driverNameText, plateText;
    private View driverLayout, cancelButton;
    private TheOrder order;
    private String orderNo, orderId, driverPhone;
    /**
     * closed is set once the screen hands off or is cancelled; answers arriving afterwards are
     * dropped.
     */
    private boolean isDaily, closed;
    private final Handler handler = new Handler();
    /**
     * Each run reposts itself; onPause removes it before any later onResume posts it again, which
     * keeps a single chain going.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            queryStatus();
            queryDriverPosition();
            handler.postDelayed(this, POLL_MILLIS);
        }
    };

    /**
     * An order in progress, known only by its numbers (the current-trip prompt and code 212). The
     * screen shows no pay way, so isBusiness is not passed on.
     */
    public static void start(Context context, String orderNo, String orderId, boolean isBusiness) {
        // Only the two numbers are set here; the screen takes driver details from the status
        // answers.
        TheOrder order = new TheOrder();
        order.orderNo_$eq(orderNo);
        order.orderId_$eq(orderId);
        context.startActivity(new Intent(context, MyOrderTrip.class).putExtra("order", order));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_order_trip);
        mapView = (MapView) findViewById(R.id.mv_trip);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        super.onCreate(savedInstanceState);
        startService(new Intent(this, LocationService.class));
    }

    @Override
    protected void initView() {
        statusText = (TextView) findViewById(R.id.tv_trip_status);
        driverNameText = (TextView) findViewById(R.id.tv_trip_driver_name);
        plateText = (TextView) findViewById(R.id.tv_trip_plate);
        driverLayout = findViewById(R.id.ll_trip_driver);
        cancelButton = findViewById(R.id.tv_trip_cancel);
    }

    @Override
    protected void initData() {
        order = (TheOrder) getIntent().getSerializableExtra("order");
        isDaily = getIntent().getBooleanExtra("isDaily", false);
        // Without an order extra, orderId stays null until a status answer supplies one, and a
        // cancel before that sends orderNo alone.
        orderNo = order != null ? order.orderNo() : getIntent().getStringExtra("locOrderNo");
        orderId = order != null ? order.orderId() : null;
        String serviceType = getIntent().getStringExtra("serviceTypeNew");
        if (!TextUtils.isEmpty(serviceType)) {
            ((TextView) findViewById(R.id.tv_trip_title)).setText(Constants.getServerType(serviceType, false));
        }
        cancelButton.setVisibility(isDaily ? View.GONE : View.VISIBLE);
        if (getIntent().getBooleanExtra("noDriver", false)) {
            statusText.setText(R.string.trip_no_driver);
        }
        // Hides the driver row when there is no driver name, e.g. a booking still waiting or no
        // order extra.
        showDriver(order == null ? null : order.driverName(), order == null ? null : order.licensePlates());
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_trip_back).setOnClickListener(this);
        findViewById(R.id.tv_trip_call).setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Polls at once on each resume, then every POLL_MILLIS.
        handler.post(poll);
    }

    @Override
    protected void onPause() {
        // Polling stops while the screen is hidden; the location service keeps running until
        // onDestroy.
        handler.removeCallbacks(poll);
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(poll);
        mapView.onDestroy();
        stopService(new Intent(this, LocationService.class));
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_trip_back:
                finish();
                break;
            case R.id.tv_trip_call:
                // driverPhone comes only from status answers, so before the first one the call
                // button does nothing.
                if (!TextUtils.isEmpty(driverPhone)) {
                    MyHelper.callPhone(this, driverPhone);
                }
                break;
            case R.id.tv_trip_cancel:
                cancelOrder();
                break;
        }
    }

    private void showDriver(String name, String plate) {
        if (TextUtils.isEmpty(name)) {
            driverLayout.setVisibility(View.GONE);
            return;
        }
        driverLayout.setVisibility(View.VISIBLE);
        driverNameText.setText(name);
        plateText.setText(plate);
    }

    private void queryStatus() {
        PassengerApi.queryOrderByType(3, orderNo, new JsonResponseParser<JSONObject>() {
            @Override
            protected JSONObject parseResponse(String json) throws JSONException {
                return new JSONObject(json);
            }

            @Override
            public void onResponse(int code, JSONObject response, String msg) {
                // A non-zero code is ignored and the next poll tries again.
                if (code != 0 || closed) {
                    return;
                }
                String status = response.optString("status");
                // Keeps the last known orderId when an answer omits it.
                if (!TextUtils.isEmpty(response.optString("orderId"))) {
                    orderId = response.optString("orderId");
                }
                driverPhone = response.optString("driverPhone");
                showDriver(response.optString("driverName"), response.optString("licensePlates"));
                statusText.setText(Constants.getStatus(MyOrderTrip.this, status));
                // Status "44" goes to the bill, "60" to the cancel detail, "45" or "50" to the
                // order detail, and anything below 44 keeps polling. The 60 test comes before >=
                // 45, since 60 also passes that test.
                int value = ConvertUtils.convert2Int(status);
                if (value == 60) {
                    close(new Intent(MyOrderTrip.this, CancelOrderDetailActivity.class).putExtra("isDaily", isDaily));
                } else if (value == 44) {
                    close(new Intent(MyOrderTrip.this, PostPayActivity.class).putExtra("orderNo", orderNo));
                } else if (value >= 45) {
                    close(new Intent(MyOrderTrip.this, CompleteOrderDetailActivity.class));
                }
            }
        });
    }

    /** Opens the order's detail screen in place of this one. */
    private void close(Intent detail) {
        // closed is set first so answers already on their way do nothing once this screen is
        // finishing.
        closed = true;
        handler.removeCallbacks(poll);
        startActivity(detail.putExtra("orderId", orderId));
        finish();
    }

    private void queryDriverPosition() {
        PassengerApi.queryOrderByType(2, orderNo, new JsonResponseParser<JSONObject>() {
            @Override
            protected JSONObject parseResponse(String json) throws JSONException {
                return new JSONObject(json);
            }

            @Override
            public void onResponse(int code, JSONObject response, String msg) {
                double lat = ConvertUtils.convert2Double(response.optString("latitude"));
                double lng = ConvertUtils.convert2Double(response.optString("longitude"));
                // A zero latitude or longitude is taken as no position and skipped, as is any
                // answer after close.
                if (code != 0 || lat == 0 || lng == 0 || closed) {
                    return;
                }
                LatLng position = new LatLng(lat, lng);
                // The first fix places the car icon and zooms to level 16; later fixes move it and
                // pan without changing the zoom.
                if (driverMarker == null) {
                    driverMarker = aMap.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car)));
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
                } else {
                    driverMarker.setPosition(position);
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(position));
                }
            }
        });
    }

    private void cancelOrder() {
        PassengerApi.asynCancelOrder(PaxApp.instance.user.token, "0", orderId, orderNo, "12", new ResultCallback() {
            @Override
            public void result(Object obj) {
                // A null result counts as code "999"; "113" has its own message, and other codes
                // go through PassengerUtils.getErrorMessage.
                String code = obj == null ? "999" : ((JSONObject) obj).optString("returnCode");
                if ("0".equals(code)) {
                    MyHelper.showToastCenter(MyOrderTrip.this, getString(R.string.trip_cancelled));
                    // A successful cancel just closes the screen with no detail screen; closed
                    // stops pending poll answers from opening one.
                    closed = true;
                    finish();
                } else if ("113".equals(code)) {
                    MyHelper.showToastNomal(MyOrderTrip.this, "该订单无法取消！");
                } else {
                    MyHelper.showToastCenter(MyOrderTrip.this, PassengerUtils.getErrorMessage(code));
                }
            }
        });
    }
}
