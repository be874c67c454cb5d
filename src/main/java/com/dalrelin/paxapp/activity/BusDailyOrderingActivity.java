/*
 * Shows a chartered daily bus order that is still being dispatched. It fetches the group's
 * entries, totals their estimated cost and fills the booking date and vehicle-model summary above
 * a driver list. The list field is shared with the adapter, so results are appended to it and the
 * adapter is notified. From here the passenger can go back, pay in advance or cancel. Pay and
 * cancel share one 3-second click throttle and both send the order id from the launching intent.
 * Successful payment opens the paid screen and closes this one; a cancel confirmed on the reason
 * screen closes it too.
 */
package com.dalrelin.paxapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.BusHttpRequestHelper;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ResponseCallback;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.adapter.BusCurrentDriversOrderingAdapter;
import com.dalrelin.paxapp.busbean.BusWaitPayBean;
import com.dalrelin.paxapp.busbean.CancelAdvanceBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:   定制日包车 调度中 订单界面
 */
public class BusDailyOrderingActivity extends BaseActivity implements View.OnClickListener {

    //后退
    private ImageView iv_daily_ordering_back;
    // 调度中 司机列表
    private ListView lv_ordering_drivers;
    //显示订单数据的集合
    private ArrayList<BusWaitPayBean> mOrderList = new ArrayList<BusWaitPayBean>();
    //共用加载样式
    private ProgressDialog showDialog;
    // 定制日包车 调度中 司机列表 adpter
    private BusCurrentDriversOrderingAdapter adapter;
    //取消和支付订单预支付
    private TextView tv_ordering_cancel, tv_ordering_pay_order;
    //费用，使用时间、方式
    private TextView tv_ordering_amount, tv_ordering_use_time, tv_ordering_use_carnum;
    /**
     * Order group key sent with the info request and passed on to the paid screen.
     */
    private String orderNoGroup;
    /**
     * Id sent with the payment and cancel requests; it is -1 when the launching intent has no
     * "orderId" extra.
     */
    private int orderId;
    /**
     * Time in milliseconds of the last accepted cancel or pay click; it starts at 0, so the first
     * click always passes the 3000 ms check.
     */
    private long clickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and the loading dialog is created before super.onCreate; the dialog is
        // not created when the activity is already finishing.
        setContentView(R.layout.activity_ordering_bus);
        if (!isFinishing()) {
            showDialog = ProgressDialog.show(this, "", "加载中...", false);
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        //取消和支付订单预支付
        tv_ordering_cancel = (TextView) findViewById(R.id.tv_ordering_cancel);
        // 费用
        tv_ordering_amount = (TextView) findViewById(R.id.tv_ordering_amount);
        tv_ordering_pay_order = (TextView) findViewById(R.id.tv_ordering_pay_order);
        //使用时间、方式
        tv_ordering_use_time = (TextView) findViewById(R.id.tv_ordering_use_time);
        tv_ordering_use_carnum = (TextView) findViewById(R.id.tv_ordering_use_carnum);
        // 司机列表
        lv_ordering_drivers = (ListView) findViewById(R.id.lv_ordering_drivers);
        //后退
        iv_daily_ordering_back = (ImageView) findViewById(R.id.iv_daily_ordering_back);
    }

    @Override
    public void initData() {
        orderNoGroup = getIntent().getStringExtra("orderNoGroup");
        orderId = getIntent().getIntExtra("orderId", -1);
        // 司机列表
        adapter = new BusCurrentDriversOrderingAdapter(this, mOrderList);
        lv_ordering_drivers.setAdapter(adapter);

        // Without a network the request is never sent, so the loading dialog is closed here and
        // only a toast is shown.
        if (MyHelper.isNetworkConnected(this)) {
            //司机列表和订单信息数据
            getOrderData();
        } else {
            if (showDialog.isShowing()) {
                showDialog.dismiss();
            }
            MyHelper.showToastNomal(this, "请检查您的网络状态！");
        }
    }

    /**
     * 获取订单信息和司机列表
     */
    private void getOrderData() {
        // The request body has a single key, the order group; the reply's data array holds one
        // entry per bus in the group.
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderNoGroup", orderNoGroup);

        String url = "/passenger/order/info";

        BusHttpRequestHelper.request(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                int code = BusHttpRequestHelper.getResponseCode(obj);
                String message = BusHttpRequestHelper.getResponseMessage(obj);
                // 100000 is the only response code treated as success; any other code shows the
                // server's message as a toast.
                if (code == 100000) {
                    if (showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    TypeToken<ArrayList<BusWaitPayBean>> token = new TypeToken<ArrayList<BusWaitPayBean>>() {
                    };
                    try {
                        // getJSONArray throws if "data" is missing or is not an array; the
                        // exception is only logged, so the screen stays empty with the dialog
                        // already closed.
                        JSONArray data = obj.getJSONArray("data");
                        ArrayList<BusWaitPayBean> list = gson.fromJson(data.toString(), token.getType());
                        // Entries are appended to the list the adapter shows, without clearing it
                        // first.
                        mOrderList.addAll(list);
                        // An empty array skips setData, which reads the first element and trims
                        // the last separator and so needs at least one item.
                        if (mOrderList != null && mOrderList.size() > 0) {
                            setData(mOrderList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                    MyHelper.showToastNomal(BusDailyOrderingActivity.this, message);
                }
            }

            @Override
            public void onFailure(String fail) {
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                // 网络异常时候 显示
                MyHelper.showToastNomal(BusDailyOrderingActivity.this, Constants.returnCode("999"));

            }
        });
    }

    /**
     * Fills the cost, date and model summary from the loaded entries and refreshes the list; mList
     * must hold at least one item, and the booking date is taken from the first entry only.
     */
    private void setData(ArrayList<BusWaitPayBean> mList) {

        double amount = 0.0;
        for (int i = 0; i < mList.size(); i++) {
            // The total fare is the sum of each entry's estimated amount; for example, 300.0 +
            // 450.5 gives 750.5 before getFormDouble formats it.
            amount = amount + mList.get(i).estimatedAmount;
        }
        //        费用
        tv_ordering_amount.setText(ViewUtils.getFormDouble(amount));

        // 使用时间
        tv_ordering_use_time.setText(mList.get(0).bookingDate);

        //使用车型
        StringBuilder sb = new StringBuilder();
        // Groups entries by car model; for example, models A, A and B give A with 2 entries and B
        // with 1.
        Map<String, ArrayList<BusWaitPayBean>> maps = new HashMap<String, ArrayList<BusWaitPayBean>>();
        for (int i = 0; i < mList.size(); i++) {
            if (!maps.containsKey(mList.get(i).busCarModel)) {
                ArrayList<BusWaitPayBean> tempList = new ArrayList<BusWaitPayBean>();
                tempList.add(mList.get(i));
                maps.put(mList.get(i).busCarModel, tempList);
            } else {
                maps.get(mList.get(i).busCarModel).add(mList.get(i));
            }
        }

        // Each group appends "count辆model、", so the example builds "2辆A、1辆B、"; because HashMap key
        // order is unspecified, groups may not appear in list order.
        for (String carType : maps.keySet()) {
            sb.append(maps.get(carType).size() + "辆" + carType);
            sb.append("、");
        }
        // Dropping the last character removes the trailing "、", giving "您预订2辆A、1辆B".
        String msg = "您预订" + sb.toString().substring(0, sb.toString().length() - 1);
        tv_ordering_use_carnum.setText(Constants.getSpannableString(msg));

        adapter.notifyDataSetChanged();
        if (showDialog.isShowing()) {
            showDialog.dismiss();
        }


    }

    @Override
    public void initListener() {
        tv_ordering_cancel.setOnClickListener(this);
        tv_ordering_pay_order.setOnClickListener(this);
        iv_daily_ordering_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击返回
            case R.id.iv_daily_ordering_back:
                finish();
                break;
            //取消  调度中
            case R.id.tv_ordering_cancel:
                // Cancel runs only if more than 3000 ms have passed since the last accepted click;
                // clickTime is shared, so an accepted pay click also blocks cancel for 3 seconds.
                if ((System.currentTimeMillis() - clickTime) > 3000) {
                    clickTime = System.currentTimeMillis();
                    cancelClick();
                }
                break;
            // 去预支付
            case R.id.tv_ordering_pay_order:
                // Pay checks the network before the throttle, so an offline tap shows the error
                // toast without using up the 3-second window.
                if (MyHelper.isNetworkConnected(this)) {
                    if ((System.currentTimeMillis() - clickTime) > 3000) {
                        clickTime = System.currentTimeMillis();
                        charteredPayAdvance();
                    }
                } else {
                    MyHelper.showToastNomal(this, Constants.returnCode("999"));
                }
                break;
        }
    }

    /**
     * Sends orderId as a string to the advance-payment endpoint behind a blank progress dialog; a
     * success code opens BusDailypayedActivity with the same order group and id.
     */
    private void charteredPayAdvance() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
        String url = "/passenger/paying/booking";
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId + "");
        BusHttpRequestHelper.request(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                dialog.dismiss();
                int code = BusHttpRequestHelper.getResponseCode(obj);
                if (code == 100000) {
                    Intent intent = new Intent(BusDailyOrderingActivity.this, BusDailypayedActivity.class);
                    intent.putExtra("orderNoGroup", orderNoGroup);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    // Closing this screen keeps the dispatching view off the back stack once
                    // payment succeeds.
                    finish();
                } else {
                    dialog.dismiss();
                    String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                    MyHelper.showToastNomal(BusDailyOrderingActivity.this, responseMessage);
                }
            }

            @Override
            public void onFailure(String fail) {
                dialog.dismiss();
                MyHelper.showToastNomal(BusDailyOrderingActivity.this, Constants.returnCode("999"));
            }
        });
    }

    /**
     * Asks the server through cancelOrderAdvance how the cancel should proceed; the returned data
     * decides between a confirmation dialog and going straight to the reason screen.
     */
    private void cancelClick() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
        BusHttpRequestHelper.cancelOrderAdvance(orderId + "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                int code = BusHttpRequestHelper.getResponseCode(obj);
                String message = BusHttpRequestHelper.getResponseMessage(obj);
                if (code == 100000) {
                    Gson gson = new Gson();
                    TypeToken<CancelAdvanceBean> token = new TypeToken<CancelAdvanceBean>() {
                    };
                    try {
                        CancelAdvanceBean data =
                                gson.fromJson(obj.getJSONObject("data").toString(), token.getType());
                        // When isSend is 1, the server's content text is shown first, and only
                        // "确定" goes on to the reason screen while "取消" just closes the dialog; any
                        // other value skips the dialog.
                        if (1 == data.isSend) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BusDailyOrderingActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage(data.content);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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
                        e.printStackTrace();
                    }


                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    MyHelper.showToastNomal(BusDailyOrderingActivity.this, message);
                }
            }

            @Override
            public void onFailure(String fail) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyHelper.showToastNomal(BusDailyOrderingActivity.this, Constants.returnCode("999"));
            }
        });
    }

    /**
     * Opens the cancel reason screen flagged as a bus order, using request code 117, which
     * onActivityResult matches.
     */
    private void goCancelReasonActivity() {
        Intent intent = new Intent(this, CancelReasonActivity.class);
        intent.putExtra("isBus", true);
        intent.putExtra("orderId", orderId);
        startActivityForResult(intent, 117);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 117 closes this screen; any other result leaves the order
        // view open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 117:
                    finish();
                    break;
            }
        }
    }
}
