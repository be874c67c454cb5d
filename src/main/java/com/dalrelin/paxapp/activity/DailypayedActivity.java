/*
 * Shows a paid daily chartered order that is not yet finished and lets the passenger cancel it.
 * getOrderData fetches the order by charteredId. If the order's status is 45 or above, the screen
 * closes. Otherwise setData shows the deposit and booking time, a summary counting cars per
 * groupName, and the car list. The isMyTrip flag decides whether onResume fetches again; it turns
 * false after any row tap, so coming back from a trip screen reloads the data. The cancel button
 * is throttled to one request per 3 seconds and calls cancelOrderApticipation. Depending on the
 * returnCode, it opens CancelReasonActivity directly, opens it after a confirm dialog, or shows a
 * toast.
 */
package com.dalrelin.paxapp.activity;

import android.app.Activity;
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
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.adapter.CurrentDriversAdapter;
import com.dalrelin.paxapp.bean.CharteredOrder;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailypayedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView iv_payed_back;
    private TextView tv_payed_cancel;
    private ListView lv_payed_drivers;

    private CurrentDriversAdapter adapter;
    private TextView tv_payed_use_time;
    private TextView tv_payed_use_carnum;
    private TextView tv_payed_order_status_and_money;
    private String orderType;
    private String charteredId;//订单编号
    private String charteredNo;
    /**
     * Shared with the adapter. setData clears and refills it, so repeated loads replace rows
     * instead of stacking them.
     */
    private ArrayList<CharteredOrder.CharteredCarListEntity> list = new ArrayList<CharteredOrder.CharteredCarListEntity>();
    private ProgressDialog showDialog;
    /**
     * Set true only when setData closes a still-showing dialog. Until then, row taps do nothing.
     */
    private boolean allLoadFinish;
    /**
     * When false, every onResume triggers a new getOrderData.
     */
    private boolean isMyTrip = true;//是否是从列表页面点击进入
    /**
     * Time of the last accepted cancel tap. Starting at 0 means the first tap always passes the
     * 3000 ms check.
     */
    private long clickTime = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payed_daily);
        if (!this.isFinishing()){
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
        charteredId = getIntent().getStringExtra("charteredId");
        charteredNo = getIntent().getStringExtra("charteredNo");
        adapter = new CurrentDriversAdapter(this, list);
        lv_payed_drivers.setAdapter(adapter);
        // The intent extra defaults to true. If a caller passes false, each resume fetches again
        // as well, and setData's clearing keeps those reloads from duplicating rows.
        isMyTrip = getIntent().getBooleanExtra("isMyTrip", true);
        getOrderData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isMyTrip){
            getOrderData();
        }
    }

    private void getOrderData() {
        PassengerApi.getCharteredOrderList(PassengerUtils.orderId, charteredId, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    Gson gson = new Gson();
                    TypeToken<CharteredOrder> typeToken = new TypeToken<CharteredOrder>() {
                    };
                    CharteredOrder data = gson.fromJson(obj.toString(), typeToken.getType());
                    if (data.returnCode.equals("0")) {
                        // The order status string is parsed as an int. For example, "50" closes
                        // the screen, while "30" goes on to fill the views.
                        if (Integer.parseInt(data.charteredOrder.status) >= 45) {
                            // The dialog is closed before finishing so it is not left attached to
                            // a finishing activity.
                            showDialog.dismiss();
                            DailypayedActivity.this.finish();
                        } else {
                            setData(data);
                        }
                    } else {
                        // A non-"0" code closes the dialog without checking isShowing and shows
                        // the mapped message. allLoadFinish is left unchanged.
                        showDialog.dismiss();
                        MyHelper.showToastNomal(DailypayedActivity.this, Constants.returnCode(data.returnCode));
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                if (showDialog.isShowing()) {
                    allLoadFinish = false;
                    showDialog.dismiss();
                }
                MyHelper.showToastNomal(DailypayedActivity.this,Constants.returnCode("999"));
            }
        });
    }

    private void setData(CharteredOrder data){
        // orderType is kept for the cancel request and for the TheOrder built in onItemClick.
        orderType = data.charteredOrder.orderType;
        charteredNo = data.charteredOrder.orderNo;
        // depositTotal is shown exactly as the server sent it, with no prefix or formatting.
        tv_payed_order_status_and_money.setText(data.charteredOrder.depositTotal);
        tv_payed_use_time.setText("用车时间：" + data.charteredOrder.bookingTime);
        // Reloads from onResume reuse this list, so it is emptied before the new cars are added.
        if (list.size() > 0) {
            list.clear();
        }
        StringBuilder sb = new StringBuilder();
        //对司机的分类
        Map<String, ArrayList<CharteredOrder.CharteredCarListEntity>> hashMap = new HashMap<>();
        // Cars are grouped by groupName in a HashMap, so each key holds every car of that group,
        // and the order of groups in the summary is not fixed.
        for (int i = 0; i < data.charteredCarList.size(); i++) {
            if (!hashMap.containsKey(data.charteredCarList.get(i).groupName)) {
                ArrayList<CharteredOrder.CharteredCarListEntity> groupList = new ArrayList<>();
                groupList.add(data.charteredCarList.get(i));
                hashMap.put(data.charteredCarList.get(i).groupName, groupList);
            } else {
                hashMap.get(data.charteredCarList.get(i).groupName).add(data.charteredCarList.get(i));
            }
        }
        // For example, two cars in group A and one in group B build "2辆A、1辆B、", which becomes
        // "您预订2辆A、1辆B" once the last character is cut below.
        for (String key : hashMap.keySet()) {
            sb.append(hashMap.get(key).size() + "辆" + key);
            sb.append("、");
        }
        // This drops the trailing "、". With no car the builder is empty and just "您预订" shows.
        String workstatus = "您预订"+(sb.length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : "");
        tv_payed_use_carnum.setText(workstatus);
        // The whole server list, ungrouped, becomes the ListView rows.
        list.addAll(data.charteredCarList);
        adapter.notifyDataSetChanged();
        if (showDialog.isShowing()){
            allLoadFinish = true;
            showDialog.dismiss();
        }
    }

    @Override
    public void initListener() {
        iv_payed_back.setOnClickListener(this);
        tv_payed_cancel.setOnClickListener(this);
        lv_payed_drivers.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_payed_back:
                finish();
                break;
            case R.id.tv_payed_cancel:
                // Taps less than 3 seconds after the last accepted one are dropped. clickTime is
                // set before the request, so a failed request still blocks taps for 3 seconds.
                if (System.currentTimeMillis() - clickTime > 3000){
                    clickTime = System.currentTimeMillis();
                    cancelPending();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (allLoadFinish){
            CharteredOrder.CharteredCarListEntity item = (CharteredOrder.CharteredCarListEntity) parent.getItemAtPosition(position);
            // A null or empty car status counts as 0, so such cars go to the trip screen rather
            // than the completed detail.
            int status = 0;
            if (item.status != null && !"".equals(item.status)){
             status = Integer.parseInt(item.status);
            }

            // Cars at status 45 or above open the completed-order detail. Lower statuses open
            // MyOrderTrip as an undone daily order.
            if (status >= 45) {
                Intent intent = new Intent(this, CompleteOrderDetailActivity.class);
                intent.putExtra("orderId", item.orderId);
                startActivity(intent);
            } else {
                Intent in = new Intent(this, MyOrderTrip.class);
                in.putExtra("isUndoneOrder", true);
                TheOrder currentOrder = new TheOrder();
                // The TheOrder passed on carries the car's orderId, orderNo and driverId, with the
                // parent order's orderType as its serviceTypeId.
                currentOrder.orderId_$eq(item.orderId);
                currentOrder.orderNo_$eq(item.orderNo);
                currentOrder.serviceTypeId_$eq(orderType);
                currentOrder.driverId_$eq(item.driverId);
                in.putExtra("order", currentOrder);
                in.putExtra("isDaily", true);
                startActivity(in);
            }
        }
        // Runs on every tap, even one ignored before loading ends, so the next onResume reloads
        // the order.
        isMyTrip = false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with request code 117 closes this screen. Any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 117:
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
    private void cancelPending(){
        // The request uses charteredNo, which setData has overwritten with the server's orderNo,
        // and not charteredId.
        PassengerApi.cancelOrderApticipation(PassengerUtils.orderId, charteredNo, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null){

                    // Unlike the order fetch, this response is read as a JSONObject instead of
                    // being parsed with Gson.
                    JSONObject data = (JSONObject)obj;
                    try {
                        String returnCode = data.getString("returnCode");
                        switch (returnCode){
                            // "0": cancellation can go ahead. CancelReasonActivity gets the order
                            // ids, the orderType and cancelType "28".
                            case "0":
                                Intent intent = new Intent(DailypayedActivity.this,CancelReasonActivity.class);
                                intent.putExtra("orderNo",charteredNo);
                                intent.putExtra("orderId",charteredId);
                                intent.putExtra("orderType",orderType);
                                intent.putExtra("cancelType", "28");
                                intent.putExtra("returnCode","0");
                                startActivityForResult(intent, C.P$.MODULE$.CANCEL_CLOSE());
                                break;
                            // "113": only the mapped message is shown.
                            case "113":
                                MyHelper.showToastNomal(DailypayedActivity.this,Constants.returnCode("113"));
                                break;
                            // "153": the server's "cause" text is shown in a dialog. Only the
                            // positive button moves on, to CancelReasonActivity with cancelType
                            // "29", returnCode "153" and no orderType.
                            case "153":
                                String cause = data.getString("cause");
                                AlertDialog.Builder builder = new AlertDialog.Builder(DailypayedActivity.this);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setTitle("提示");
                                builder.setMessage(cause);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(DailypayedActivity.this,CancelReasonActivity.class);
                                        intent.putExtra("orderNo",charteredNo);
                                        intent.putExtra("orderId",charteredId);
                                        intent.putExtra("cancelType", "29");
                                        intent.putExtra("returnCode","153");
                                        startActivityForResult(intent, C.P$.MODULE$.CANCEL_CLOSE());
                                    }

                                });
                                // The negative button has an empty handler, so it just closes the
                                // dialog and nothing is cancelled.
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }

                                });
                                builder.show();
                                break;
                            // Any other code shows its mapped message.
                            default:
                                MyHelper.showToastNomal(DailypayedActivity.this,Constants.returnCode(returnCode));
                                break;
                        }

                    } catch (JSONException e) {
                        // A missing key, for example no "cause" with code "153", throws
                        // JSONException. It is only printed, and the user sees nothing.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                // A transport failure shows the code "999" message. The 3-second throttle still
                // applies to the next tap.
                MyHelper.showToastNomal(DailypayedActivity.this,Constants.returnCode("999"));
            }
        });
    }
}
