/*
 * Shows one order group whose deposit has been paid. Each resume loads all of the group's
 * sub-orders, sums their estimated amounts, lists the booked car models and fills the driver list.
 * getOrderData posts orderNoGroup to the order info endpoint, and its callback refills mOrderList
 * in place. mOrderList is the list object the adapter was given in initData, and setData then
 * writes the header views from it. allLoadFinish records whether data is present and gates list
 * clicks. Cancelling runs cancelClick, an optional server-provided confirmation, then
 * CancelReasonActivity with request code 117; a RESULT_OK from that screen closes this page.
 */
package com.dalrelin.paxapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.dalrelin.paxapp.adapter.BusCurrentDriversAdapter;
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
 * Description:已付定金
 */
public class BusDailypayedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView iv_payed_back;
    private TextView tv_payed_cancel;
    private ListView lv_payed_drivers;
    private BusCurrentDriversAdapter adapter;
    private TextView tv_payed_use_time;
    private TextView tv_payed_use_carnum;
    private TextView tv_payed_order_status_and_money;
    /**
     * Sub-order id from the intent, -1 when the extra is absent; sent as the cancel request id and
     * passed on to CancelReasonActivity.
     */
    private int orderId;
    /**
     * Shared with the adapter by reference; it is cleared and refilled in place, never replaced,
     * so notifyDataSetChanged is enough to redraw the rows.
     */
    private ArrayList<BusWaitPayBean> mOrderList = new ArrayList<BusWaitPayBean>();
    /**
     * Loading dialog opened in onCreate; the getOrderData callbacks and setData each dismiss it,
     * and the isShowing checks stop a second dismiss from acting.
     */
    private ProgressDialog showDialog;
    private String orderNoGroup;
    /**
     * True after a 100000 response; false after any other code because the list was just cleared;
     * after a network failure it is true only if rows from an earlier load remain.
     */
    private boolean allLoadFinish; //判断是否加载成功

    /**
     * The loading dialog is shown before super.onCreate, and only while the activity is not
     * finishing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payed_bus);
        if (!isFinishing()) {
            showDialog = ProgressDialog.show(this, "", "加载中...", false);
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        iv_payed_back = (ImageView) findViewById(R.id.iv_payed_back);
        tv_payed_cancel = (TextView) findViewById(R.id.tv_payed_cancel);
        lv_payed_drivers = (ListView) findViewById(R.id.lv_payed_drivers);
        tv_payed_use_time = (TextView) findViewById(R.id.tv_payed_use_time);
        tv_payed_use_carnum = (TextView) findViewById(R.id.tv_payed_use_carnum);
        tv_payed_order_status_and_money = (TextView) findViewById(R.id.tv_payed_order_status_and_money);
    }

    @Override
    public void initData() {
        // orderNoGroup selects the group to load, while orderId is the single id used when
        // cancelling.
        orderNoGroup = getIntent().getStringExtra("orderNoGroup");
        orderId = getIntent().getIntExtra("orderId", -1);
        adapter = new BusCurrentDriversAdapter(BusDailypayedActivity.this, mOrderList);
        lv_payed_drivers.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the rows after coming back from the detail or trip
        // screens opened from the list.
        getOrderData();
    }

    //获取订单数据
    private void getOrderData() {
        Map<String, String> map = new HashMap<>();
        map.put("orderNoGroup", orderNoGroup);
        String url = "/passenger/order/info";
        BusHttpRequestHelper.request(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                // Any response that reaches onSuccess marks loading done; the non-100000 branch
                // below resets it.
                allLoadFinish = true;
                // The list is emptied and redrawn before parsing so each reload replaces the
                // previous rows instead of appending to them.
                mOrderList.clear();
                adapter.notifyDataSetChanged();
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                //返回码及信息
                int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                // Only code 100000 leads to parsing the data array; any other code shows the
                // server's message instead.
                if (responseCode == 100000) {
                    Gson gson = new Gson();
                    TypeToken<ArrayList<BusWaitPayBean>> typeToken = new TypeToken<ArrayList<BusWaitPayBean>>() {
                    };
                    JSONArray array = null;
                    ArrayList<BusWaitPayBean> mList = null;
                    try {
                        array = obj.getJSONArray("data");
                        // Gson needs the TypeToken to keep the ArrayList<BusWaitPayBean> element
                        // type at runtime.
                        mList = gson.fromJson(array.toString(), typeToken.getType());
                        //判断是否所有子订单都已完成，如果是，则关闭此页面
                        boolean isAllFinish = false;
                        // The flag ends true only if every status is 60 or more: statuses 60 and
                        // 75 give true; 60 and 40 stop at 40 with false; an empty array leaves it
                        // false.
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).status >= 60) {
                                isAllFinish = true;
                            } else {
                                isAllFinish = false;
                                break;
                            }
                        }
                        if (isAllFinish) {
                            // finish() does not end the callback, so the rows are still added and
                            // setData still runs before the activity closes.
                            finish();
                        }
                        mOrderList.addAll(mList);
                        //填充数据
                        if (mOrderList != null && mOrderList.size() > 0) {
                            // setData reads the first element, so it is only called with a
                            // non-empty list.
                            setData(mOrderList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                    // The list was cleared at the top of onSuccess, so this is always false here,
                    // which keeps list clicks disabled.
                    allLoadFinish = mOrderList.size() > 0;
                    MyHelper.showToastNomal(BusDailypayedActivity.this, responseMessage);
                }
            }

            @Override
            public void onFailure(String fail) {
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                allLoadFinish = mOrderList.size() > 0;
                // A network failure shows the text Constants.returnCode gives for "999" rather
                // than the failure string.
                MyHelper.showToastNomal(BusDailypayedActivity.this, Constants.returnCode("999"));
            }
        });
    }


    /**
     * Fills the header from the sub-orders: the sum of estimated amounts, the first sub-order's
     * booking date, and a count per car model. It also dismisses the loading dialog.
     */
    private void setData(ArrayList<BusWaitPayBean> mList) {
        //订单总金额
        double money = 0.00;
        for (int i = 0; i < mList.size(); i++) {
            // Example: amounts 300.0 and 450.5 sum to 750.5, which ViewUtils.getFormDouble then
            // formats.
            money = money + mList.get(i).estimatedAmount;
        }
        tv_payed_order_status_and_money.setText(ViewUtils.getFormDouble(money));
        //日期
        tv_payed_use_time.setText(mList.get(0).bookingDate);
        //预定车型有几辆
        StringBuilder builder = new StringBuilder();
        // Groups sub-orders by busCarModel; a HashMap keeps no order, so the models may print in
        // any order.
        Map<String, ArrayList<BusWaitPayBean>> map = new HashMap<>();
        for (int i = 0; i < mList.size(); i++) {
            if (!map.containsKey(mList.get(i).busCarModel)) {
                ArrayList<BusWaitPayBean> list = new ArrayList<>();
                list.add(mList.get(i));
                map.put(mList.get(i).busCarModel, list);
            } else {
                map.get(mList.get(i).busCarModel).add(mList.get(i));
            }
        }
        for (String modelName : map.keySet()) {
            // Example: models A, A, B build "2辆A、1辆B、" before the trim below.
            builder.append(map.get(modelName).size() + "辆" + modelName);
            builder.append("、");
        }
        // Cuts the trailing 、 left by the last model.
        String str = "您预订" + builder.toString().substring(0, builder.toString().length() - 1);
        tv_payed_use_carnum.setText(str);
        adapter.notifyDataSetChanged();
        if (showDialog.isShowing()) {
            showDialog.dismiss();
        }
    }

    @Override
    public void initListener() {
        iv_payed_back.setOnClickListener(this);
        tv_payed_cancel.setOnClickListener(this);
        lv_payed_drivers.setOnItemClickListener(this);
    }


    /**
     * Time of the last accepted cancel tap; it starts at 0, so the first tap always passes the
     * 3-second check.
     */
    private long clickTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_payed_back:
                finish();
                break;

            case R.id.tv_payed_cancel:
                // Taps within 3 seconds of the last accepted one are ignored, so a burst of taps
                // sends one cancel request.
                if (System.currentTimeMillis() - clickTime > 3 * 1000) {
                    clickTime = System.currentTimeMillis();
                    cancelClick();
                }
                break;
        }
    }

    /**
     * lv子条目的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //当加载完毕，可点击进入
        if (allLoadFinish) {
            BusWaitPayBean busWaitPayBean = (BusWaitPayBean) parent.getItemAtPosition(position);
            // Status 60 or more opens the completed-order detail; lower statuses open the trip
            // screen. Both are given the tapped sub-order's own orderId.
            if (busWaitPayBean.status >= 60) {
                Intent intent = new Intent(BusDailypayedActivity.this, BusCompleteOrderDetailActivity.class);
                intent.putExtra("orderId", busWaitPayBean.orderId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(BusDailypayedActivity.this, MySelfTripActivity.class);
                intent.putExtra("orderId", busWaitPayBean.orderId);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 117 is the request code goCancelReasonActivity uses, so a RESULT_OK from the reason
        // screen closes this page; other results and codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 117:
                    finish();
                    break;
            }
        }
    }

    private void cancelClick() {
        // Progress dialog for the cancel request; every callback path dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
        // The int orderId is sent as a string, "-1" if the intent carried none.
        BusHttpRequestHelper.cancelOrderAdvance(orderId + "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                //返回码及信息
                int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                if (responseCode == 100000) {
                    Gson gson = new Gson();
                    TypeToken<CancelAdvanceBean> typeToken = new TypeToken<CancelAdvanceBean>() {
                    };
                    CancelAdvanceBean cancelAdvanceBean = null;
                    try {
                        cancelAdvanceBean = gson.fromJson(obj.getJSONObject("data").toString(), typeToken.getType());
                        // When isSend is 1, the server's content is shown first and only the
                        // positive button continues; the negative button just closes the dialog.
                        // Any other value goes straight to the reason screen.
                        if (1 == cancelAdvanceBean.isSend) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BusDailypayedActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage(cancelAdvanceBean.content);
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
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            goCancelReasonActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The dialog was already dismissed at the top of onSuccess, so this check
                    // finds it closed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    MyHelper.showToastNomal(BusDailypayedActivity.this, responseMessage);
                }
            }

            @Override
            public void onFailure(String fail) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyHelper.showToastNomal(BusDailypayedActivity.this, Constants.returnCode("999"));
            }
        });
    }

    private void goCancelReasonActivity() {
        Intent intent = new Intent(BusDailypayedActivity.this, CancelReasonActivity.class);
        // The 117 request code ties the reason screen's result back to onActivityResult.
        intent.putExtra("isBus", true);
        intent.putExtra("orderId", orderId);
        startActivityForResult(intent, 117);
    }
}
