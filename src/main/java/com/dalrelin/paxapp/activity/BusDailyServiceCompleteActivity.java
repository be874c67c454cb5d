/*
 * Shows a completed chartered daily bus trip. It fetches the order group's entries, totals what
 * was actually paid, shows the first entry's start address and lists the drivers. The
 * allLoadFinish flag is set by each reply and controls whether tapping a driver opens that entry's
 * detail screen. Every reply clears the shared list before new entries are added, so a reload
 * replaces the old data instead of appending to it.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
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
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:   定制日包车 行程完成 界面
 */
public class BusDailyServiceCompleteActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    // 后退
    private ImageView iv_service_complete_back;
    //get 订单
    private String orderNoGroup;
    private int orderId;
    //显示订单数据的集合
    private ArrayList<BusWaitPayBean> mOrderList = new ArrayList<BusWaitPayBean>();
    //共用加载样式
    private ProgressDialog showDialog;
    /**
     * Item taps open the detail screen only while this is true; it is set by each reply from the
     * info request.
     */
    private boolean allLoadFinish;
    // 定制日包车 行程完成 司机列表 adpter
    private BusCurrentDriversAdapter adapter;

    //行程完成 订单状态、金额、地点 位置
    private TextView tv_service_complete_order_status, tv_service_complete_money, tv_service_complete_start_position;
    // 行程完成司机列表
    private ListView lv_service_complete_drivers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As in the dispatching screen, the layout and loading dialog are set up before
        // super.onCreate, and the dialog is skipped if the activity is already finishing.
        setContentView(R.layout.activity_service_complete_daily_bus);
        if (!isFinishing()) {
            showDialog = ProgressDialog.show(this, "", "加载中...", false);
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        iv_service_complete_back = (ImageView) findViewById(R.id.iv_service_complete_back);
        tv_service_complete_order_status = (TextView) findViewById(R.id.tv_service_complete_order_status);
        tv_service_complete_money = (TextView) findViewById(R.id.tv_service_complete_money);
        tv_service_complete_start_position = (TextView) findViewById(R.id.tv_service_complete_start_position);
        lv_service_complete_drivers = (ListView) findViewById(R.id.lv_service_complete_drivers);
    }

    @Override
    public void initData() {
        orderNoGroup = getIntent().getStringExtra("orderNoGroup");
        orderId = getIntent().getIntExtra("orderId", -1);
        // 司机列表
        adapter = new BusCurrentDriversAdapter(this, mOrderList);
        lv_service_complete_drivers.setAdapter(adapter);
        //司机列表和订单信息数据
        getOrderData();
    }

    private void getOrderData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderNoGroup", orderNoGroup);

        String url = "/passenger/order/info";
        BusHttpRequestHelper.request(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                // Any reply first marks loading finished and clears the old entries, which is why
                // a successful reload replaces the list.
                allLoadFinish = true;
                mOrderList.clear();
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                int code = BusHttpRequestHelper.getResponseCode(obj);
                String message = BusHttpRequestHelper.getResponseMessage(obj);
                if (code == 100000) {
                    Gson gson = new Gson();
                    TypeToken<ArrayList<BusWaitPayBean>> token = new TypeToken<ArrayList<BusWaitPayBean>>() {
                    };
                    try {
                        JSONArray data = obj.getJSONArray("data");
                        ArrayList<BusWaitPayBean> list = gson.fromJson(data.toString(), token.getType());
                        mOrderList.addAll(list);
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
                    // The list was cleared at the start of this callback, so this evaluates to
                    // false here and item taps stay disabled after an error code.
                    allLoadFinish = (mOrderList.size() <= 0) ? false : true;
                    MyHelper.showToastNomal(BusDailyServiceCompleteActivity.this, message);
                }
            }

            @Override
            public void onFailure(String fail) {
                if (showDialog.isShowing()) {
                    showDialog.dismiss();
                }
                // A network failure does not clear the list, so entries from an earlier load keep
                // taps enabled.
                allLoadFinish = (mOrderList.size() > 0);
                // 网络异常时候 显示
                MyHelper.showToastNomal(BusDailyServiceCompleteActivity.this, Constants.returnCode("999"));

            }
        });
    }

    @Override
    public void initListener() {
        iv_service_complete_back.setOnClickListener(this);
        lv_service_complete_drivers.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击返回
            case R.id.iv_service_complete_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps made before any reply, or after an error reply, are ignored.
        if (allLoadFinish) {
            BusWaitPayBean itemAtPosition = (BusWaitPayBean) parent.getItemAtPosition(position);
            Intent intent = new Intent(this, BusCompleteOrderDetailActivity.class);
            // The detail screen gets the tapped entry's own orderId rather than the orderId this
            // screen received.
            intent.putExtra("orderId", itemAtPosition.orderId);
            startActivity(intent);
        }
    }

    private void setData(ArrayList<BusWaitPayBean> mList) {
        double price = 0;
        for (int i = 0; i < mList.size(); i++) {
            // The amount is the sum of each entry's actual paid amount; for example, 120 and 80.5
            // show as "收取金额￥" followed by 200.5 formatted by getFormDouble.
            price += mList.get(i).actualPayAmount;
        }
        tv_service_complete_money.setText("收取金额￥" + ViewUtils.getFormDouble(price));
        // The start address comes from the first entry only and the view is left unchanged when
        // that address is null.
        if (mList.get(0).factStartAddr != null) {
            tv_service_complete_start_position.setText(mList.get(0).factStartAddr);
        }
        adapter.notifyDataSetChanged();

        if (showDialog.isShowing()) {
            allLoadFinish = true;
            showDialog.dismiss();
        }
    }
}
