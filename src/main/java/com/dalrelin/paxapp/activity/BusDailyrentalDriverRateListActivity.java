/*
 * Lists every sub-order of an order group so the user can rate each driver. Each resume empties
 * the list, and getData fetches the group again from the order info endpoint. The results refill
 * mOrderList in place for the adapter built in initView. When every sub-order already has a
 * non-zero evaluation, the page returns RESULT_OK with the group number under "notify" and closes.
 * Tapping a row opens DriverRateActivity for that sub-order; on return, onResume loads the group
 * again.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.BusHttpRequestHelper;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ResponseCallback;
import com.dalrelin.paxapp.adapter.BusDailyrentalDriverRateAdapter;
import com.dalrelin.paxapp.busbean.BusWaitPayBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusDailyrentalDriverRateListActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private ImageButton btnBack;
    private TextView textTitle;
    private BusDailyrentalDriverRateAdapter mAdapter;
    private Context mContext;

    /**
     * Group number sent to the order info endpoint and returned in the notify extra; set from the
     * intent in initView.
     */
    private String orderNoGroup = "";

    /**
     * Backs mAdapter by reference, so it is always cleared and filled in place.
     */
    private ArrayList<BusWaitPayBean> mOrderList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dailyrental_driver_rate_list);
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter is created in initView, which must have run before the first resume; clearing
        // here blanks the rows while the new request runs.
        mOrderList.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BusWaitPayBean dailyrentalDriverRateInfo= (BusWaitPayBean) parent.getItemAtPosition(position);
                //跳转司机评价页面
                Intent intent = new Intent(BusDailyrentalDriverRateListActivity.this, DriverRateActivity.class)
                        .putExtra("orderId", dailyrentalDriverRateInfo.orderId)
                        .putExtra("myDriverName", dailyrentalDriverRateInfo.driverName)
                        .putExtra("licensePlates", dailyrentalDriverRateInfo.licensePlates)
                        .putExtra("isBus", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        // orderNoGroup is read here because initData is left empty.
        orderNoGroup = getIntent().getStringExtra("orderNoGroup");
        btnBack = (ImageButton) findViewById(R.id.top_view_btn_left);
        textTitle = (TextView) findViewById(R.id.top_view_title);
        mListView = (ListView) findViewById(R.id.lv_dailyrental_list);
        textTitle.setText("司机评价");
        btnBack.setOnClickListener(this);

        mAdapter = new BusDailyrentalDriverRateAdapter(this, mOrderList);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
    }

    private void getData() {
        //获取订单信息列表
        final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
        // When offline, no request is sent and the list stays as onResume cleared it.
        if (!MyHelper.isNetworkConnected(this)) {
            dialog.dismiss();
            MyHelper.showToastCenter(mContext, getString(R.string.network_connect_exception));
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("orderNoGroup", orderNoGroup);
            String url = "/passenger/order/info";
            BusHttpRequestHelper.request(url, map, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    // Cleared again so a response replaces the rows instead of appending to them.
                    mOrderList.clear();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    //返回码及信息
                    int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                    String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                    // Only code 100000 parses data; other codes show the server message and leave
                    // the list empty.
                    if (responseCode == 100000) {
                        Gson gson = new Gson();
                        TypeToken<ArrayList<BusWaitPayBean>> typeToken = new TypeToken<ArrayList<BusWaitPayBean>>() {
                        };
                        JSONArray array = null;
                        ArrayList<BusWaitPayBean> mList = null;
                        try {
                            array = obj.getJSONArray("data");
                            mList = gson.fromJson(array.toString(), typeToken.getType());
                            //判断是否所有子订单都评价完成，如果是，则不显示此页面
                            boolean isAllFinish = false;
                            // The flag ends true only when every evaluation is non-zero: 2 and 3
                            // give true; 2 and 0 stop with false; an empty array stays false and
                            // keeps the page open.
                            for (int i = 0; i < mList.size(); i++) {
                                if (mList.get(i).evaluation != 0) {
                                    isAllFinish = true;
                                } else {
                                    isAllFinish = false;
                                    break;
                                }
                            }
                            if (isAllFinish) {
                                // The caller gets RESULT_OK with the group number under "notify".
                                // The rows below are still added because finish() does not end the
                                // callback.
                                setResult(RESULT_OK, new Intent().putExtra("notify", orderNoGroup));
                                finish();
                            }
                            for (int i = 0; i < mList.size(); i++) {
                                mOrderList.add(mList.get(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        MyHelper.showToastNomal(BusDailyrentalDriverRateListActivity.this, responseMessage);
                    }
                }

                @Override
                public void onFailure(String fail) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Shows the text Constants.returnCode gives for "999" rather than the failure
                    // string.
                    MyHelper.showToastNomal(BusDailyrentalDriverRateListActivity.this, Constants.returnCode("999"));

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_btn_left:
                finish();
                break;

            default:
                break;
        }
    }
}
