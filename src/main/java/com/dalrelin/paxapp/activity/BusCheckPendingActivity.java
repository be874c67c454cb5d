/*
 * Shows a pending bus booking, which arrives as the "busOrderBean" extra. initData fetches the
 * booking detail by its orderNoGroup and fills in the pickup, destination, time, line items and
 * estimated total. A swipe-to-refresh fetches the same detail again but only checks the status; if
 * the booking has moved on, it opens the daily-ordering screen or closes this one. The cancel
 * button accepts one press per two seconds. It asks the server about advance cancellation, may
 * show a confirmation dialog, then opens the cancel-reason screen with request code 117, and an OK
 * result from that screen closes this one. busCarPricesList is shared with the adapter, so it is
 * filled in place and the adapter is then notified.
 */
package com.dalrelin.paxapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.BusHttpRequestHelper;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ResponseCallback;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.adapter.BusCheckPendingAdapter;
import com.dalrelin.paxapp.busbean.BusCurrentTripBean;
import com.dalrelin.paxapp.busbean.BusPendingBean;
import com.dalrelin.paxapp.busbean.CancelAdvanceBean;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusCheckPendingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout btn_backspace_left;//返回
    private TextView tv_bus_check_cancel;//取消订单
    private ListViewForScrollView lv_bus_order;//明细
    private TextView tv_up_loc;//上车地点
    private TextView tv_down_loc;//目的地
    private TextView tv_bus_check_time;//用车时间
    private TextView tv_estimate_total_price;//预估费用

    private BusCheckPendingAdapter adapter;
    private BusCurrentTripBean.DataEntity.ListEntity busCurrentTripBean;
    /**
     * Backing list handed to the adapter in initData. It is appended to in place rather than
     * replaced, so the adapter keeps working on this same instance.
     */
    private List<BusPendingBean.FactOrderListEntity> busCarPricesList = new ArrayList<>();
    /**
     * Sum of price times vehicle count over every line item of the first load. It starts at 0 and
     * is only ever added to.
     */
    private double totalPrice = 0.00; // 每单总价

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created together with the activity on the main thread, so runnables posted to it run there.
     * Its only use is the delayed stop of the refresh animation.
     */
    private Handler mHandler = new Handler() {
    };
    /**
     * Time of the last accepted cancel press in milliseconds. Because it starts at 0, the first
     * press always passes the two-second check.
     */
    private long clickTime; //取消点击时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bus_check_pending);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        btn_backspace_left = (LinearLayout) findViewById(R.id.btn_backspace_left);
        tv_bus_check_cancel = (TextView) findViewById(R.id.tv_bus_check_cancel);
        lv_bus_order = (ListViewForScrollView) findViewById(R.id.lv_bus_order);
        tv_up_loc = (TextView) findViewById(R.id.tv_up_loc);
        tv_down_loc = (TextView) findViewById(R.id.tv_down_loc);
        tv_bus_check_time = (TextView) findViewById(R.id.tv_bus_check_time);
        tv_estimate_total_price = (TextView) findViewById(R.id.tv_estimate_total_price);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_bus_check);
    }

    @Override
    public void initData() {
        super.initData();

        adapter = new BusCheckPendingAdapter(this, busCarPricesList);
        lv_bus_order.setAdapter(adapter);

        // The booking chosen on the previous screen. getData and the cancel flow read its
        // orderNoGroup and orderId, so it must be set before getData runs.
        busCurrentTripBean = (BusCurrentTripBean.DataEntity.ListEntity) getIntent().getSerializableExtra("busOrderBean");
        //请求数据
        getData(false);
    }

    /**
     * isRefresh chooses the path in setData: false fills the screen, true only stops the spinner
     * and reacts to the status. A code other than 100000 or a transport failure stops the spinner
     * on refresh and shows a toast, leaving the screen unchanged.
     */
    private void getData(final boolean isRefresh) {
        Map<String, String> map = new HashMap<>();
        map.put("orderNoGroup", busCurrentTripBean.orderNoGroup);
        String url = "/passenger/order/booking/detail";
        BusHttpRequestHelper.request(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                if (responseCode == 100000) {
                    setData(obj, isRefresh);
                } else {
                    if (isRefresh) {
                        stopRefresh();
                    }
                    MyHelper.showToastNomal(BusCheckPendingActivity.this, responseMessage);
                }
            }

            @Override
            public void onFailure(String fail) {
                if (isRefresh) {
                    stopRefresh();
                }
                // Transport failures show the generic text for code "999" rather than the failure
                // string passed in.
                MyHelper.showToastNomal(BusCheckPendingActivity.this, Constants.returnCode("999"));
            }
        });
    }

    /**
     * Parses the "data" object into BusPendingBean. If the reply has no "data" key, the
     * JSONException is only logged and nothing on screen changes.
     */
    private void setData(JSONObject object, boolean isRefresh) {
        Gson gson = new Gson();
        TypeToken<BusPendingBean> typeToken = new TypeToken<BusPendingBean>() {
        };
        try {
            JSONObject obj = object.getJSONObject("data");
            BusPendingBean busPendingBean = gson.fromJson(obj.toString(), typeToken.getType());
            if (isRefresh) {
                // Stops the spinner only if it is still running, so a refresh reply after the
                // animation has ended does nothing extra.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    stopRefresh();
                }
                // After a refresh the status decides what happens. At 10 or below the screen stays
                // as it is, and 90 just closes it. Any other value above 10, say 30, opens
                // BusDailyOrderingActivity with the same orderNoGroup and orderId and then closes
                // this screen.
                if (busPendingBean.status > 10) {
                    if (busPendingBean.status != 90) {
                        Intent intent = new Intent(this, BusDailyOrderingActivity.class);
                        intent.putExtra("orderNoGroup", busCurrentTripBean.orderNoGroup);
                        intent.putExtra("orderId", busCurrentTripBean.orderId);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            } else {
                tv_bus_check_time.setText(busPendingBean.bookingDate);
                tv_up_loc.setText(busPendingBean.bookingStartAddr);
                // The destination may be absent, in which case the label keeps its layout text.
                if (busPendingBean.bookingEndAddr != null) {
                    tv_down_loc.setText(busPendingBean.bookingEndAddr);
                }
                for (BusPendingBean.FactOrderListEntity p : busPendingBean
                        .factOrderList) {
                    // Each line item adds price times vehicle count. Items of 20.0 × 2 and 15.0 ×
                    // 1 give a total of 55.0, which is then formatted by ViewUtils.getFormDouble.
                    totalPrice += (p.busCarPrice) * (p.busCarNum);
                }

                // Only this first-load branch fills the list and the total, so a refresh never
                // appends the items a second time.
                busCarPricesList.addAll(busPendingBean.factOrderList);
                tv_estimate_total_price.setText(ViewUtils.getFormDouble(totalPrice) + ""); //更新总价

                // The adapter holds the same list object, so notifying it is enough to show the
                // new rows.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopRefresh() {
        // The 300 ms delay keeps the refresh animation visible a little after the reply arrives,
        // even when the reply is immediate.
        mHandler.postDelayed(new Runnable() {//延迟停止刷新动画
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    @Override
    public void initListener() {
        super.initListener();
        btn_backspace_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity itself handles the cancel button, through its onClick switch.
        tv_bus_check_cancel.setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 发送刷新请求
                getData(true);
            }
        });
    }

    @Override
    public void initOthers() {
        super.initOthers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bus_check_cancel:
                // Presses within 2000 ms of the last accepted press are ignored. After an accepted
                // press at time t, a press at t+1500 does nothing and one at t+2500 starts a new
                // cancel request.
                if (System.currentTimeMillis() - clickTime > 2000) {
                    clickTime = System.currentTimeMillis();
                    cancelClick();
                }
                break;
            default:
                break;
        }
    }

    private void cancelClick() {
        // The progress dialog covers the request. Both callbacks dismiss it first, before any
        // dialog, toast or navigation.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);

        // Asks the server about cancelling this booking in advance, keyed by orderId converted to
        // a string.
        BusHttpRequestHelper.cancelOrderAdvance(busCurrentTripBean.orderId + "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                if (responseCode == 100000) {
                    Gson gson = new Gson();
                    TypeToken<CancelAdvanceBean> typeToken = new TypeToken<CancelAdvanceBean>() {
                    };
                    try {
                        CancelAdvanceBean cancelAdvanceBean = gson.fromJson(obj.getJSONObject("data").toString(), typeToken.getType());
                        // When isSend is 1, the server's content text is shown first: OK opens the
                        // cancel-reason screen and Cancel just closes the dialog. Any other value
                        // goes straight to the reason screen.
                        if (1 == cancelAdvanceBean.isSend) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BusCheckPendingActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage(cancelAdvanceBean.content);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //确定，跳转取消原因页面
                                    goCancelReasonActivity();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();

                        } else {
                            goCancelReasonActivity();
                        }
                    } catch (JSONException e) {
                        // If the reply has no "data" object, the error is only logged and no
                        // screen is opened.
                        e.printStackTrace();
                    }
                } else {
                    MyHelper.showToastNomal(BusCheckPendingActivity.this, responseMessage);
                }
            }

            @Override
            public void onFailure(String fail) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyHelper.showToastNomal(BusCheckPendingActivity.this, Constants.returnCode("999"));
            }
        });
    }

    /**
     * Opens the cancel-reason screen in bus mode for this orderId. Request code 117 ties the
     * result back to onActivityResult.
     */
    private void goCancelReasonActivity() {
        Intent intent = new Intent(this, CancelReasonActivity.class);
        intent.putExtra("isBus", true);
        intent.putExtra("orderId", busCurrentTripBean.orderId);
        startActivityForResult(intent, 117);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 117 closes this screen. A cancelled or other result leaves
        // the booking on display.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 117:
                    finish();
                    break;
                default:
                    break;
            }
        }

    }

}
