/*
 * Shows a finished daily chartered order: its amount, its start address and the list of chartered
 * cars with their drivers. initData reads charteredId from the intent and calls
 * getCharteredOrderList with the shared PassengerUtils.orderId. On a "0" returnCode, setData fills
 * the views and appends the cars to the list that the adapter also holds. A progress dialog opened
 * in onCreate stays up until the request ends. allLoadFinish keeps row taps from doing anything
 * until setData has closed that dialog, and after that a tap opens CompleteOrderDetailActivity for
 * the tapped car's orderId.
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
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.adapter.CurrentDriversAdapter;
import com.dalrelin.paxapp.bean.CharteredOrder;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;

public class DailyServiceCompleteActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {


    private ImageView iv_service_complete_back;
    private TextView tv_service_complete_order_status;
    private TextView tv_service_complete_money;
    private TextView tv_service_complete_start_position;
    private ListView lv_service_complete_drivers;
    private String charteredId;
    private String charteredNo;
    /**
     * The adapter is built over this same list, so addAll followed by notifyDataSetChanged is how
     * rows reach the ListView.
     */
    private ArrayList<CharteredOrder.CharteredCarListEntity> list = new ArrayList<CharteredOrder.CharteredCarListEntity>();
    private CurrentDriversAdapter adapter;
    private ProgressDialog showDialog;
    /**
     * Becomes true only in setData, and only while the dialog is still showing. Until then
     * onItemClick ignores taps.
     */
    private boolean allLoadFinish;

    /**
     * The layout is set and the loading dialog opened before super.onCreate. The dialog is only
     * created if the activity is not already finishing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_complete_daily);
        if (!this.isFinishing()){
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
        // charteredId is the key sent to the server. charteredNo is replaced by the server's
        // orderNo in setData.
        charteredId = getIntent().getStringExtra("charteredId");
        charteredNo = getIntent().getStringExtra("charteredNo");
        adapter = new CurrentDriversAdapter(this, list);
        lv_service_complete_drivers.setAdapter(adapter);
        getOrderData();
    }

    private void getOrderData() {
        PassengerApi.getCharteredOrderList(PassengerUtils.orderId, charteredId, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    Gson gson = new Gson();
                    TypeToken<CharteredOrder> typeToken = new TypeToken<CharteredOrder>() {
                    };
                    // The response's toString() is parsed with Gson into CharteredOrder. A
                    // returnCode of "0" means success.
                    CharteredOrder data = gson.fromJson(obj.toString(), typeToken.getType());
                    if (data.returnCode.equals("0")) {
                        setData(data);
                    } else {
                        // Any other code closes the dialog and shows the text Constants maps that
                        // code to. allLoadFinish stays false, so the list stays inert.
                        if (showDialog.isShowing()) {
                            showDialog.dismiss();
                        }
                        MyHelper.showToastNomal(DailyServiceCompleteActivity.this, Constants.returnCode(data.returnCode));
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                // A transport failure always shows the message for code "999", whatever the fail
                // string says.
                if (showDialog.isShowing()) {
                    allLoadFinish = false;
                    showDialog.dismiss();
                }
                MyHelper.showToastNomal(DailyServiceCompleteActivity.this, Constants.returnCode("999"));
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
            case R.id.iv_service_complete_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are ignored until a successful load has finished.
        if (allLoadFinish) {
            CharteredOrder.CharteredCarListEntity item = (CharteredOrder.CharteredCarListEntity) parent.getItemAtPosition(position);
            Intent intent = new Intent(this, CompleteOrderDetailActivity.class);
            intent.putExtra("orderId", item.orderId);
            startActivity(intent);
        }
    }
    private void setData(CharteredOrder data){
        charteredNo = data.charteredOrder.orderNo;
        tv_service_complete_money.setText("收取金额￥" + data.charteredOrder.actualPayAmount);
        tv_service_complete_start_position.setText(data.charteredOrder.bookingStartAddr);
        // A null or empty car list adds nothing, but the adapter is still refreshed. The list is
        // never cleared here, so a second successful response would append its cars again.
        if (data.charteredCarList != null && data.charteredCarList.size() > 0) {
            list.addAll(data.charteredCarList);
        }
        adapter.notifyDataSetChanged();
        if (showDialog.isShowing()){
            allLoadFinish = true;
            showDialog.dismiss();
        }
    }
}
