/*
 * Lists the drivers of a daily rental order so the passenger can rate each one. initView reads
 * orderNo from the extras and builds the adapter over mList. Each onResume clears mList and asks
 * appraisalShow again, so the list is refreshed whenever the screen comes back into view. An empty
 * list from the server returns RESULT_OK with orderNo under "notify" and closes the screen.
 * Tapping a row opens DriverRateActivity for that driver.
 */
package com.dalrelin.paxapp.activity;

import android.app.Activity;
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
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.adapter.DailyrentalDriverRateAdapter;
import com.dalrelin.paxapp.bean.DailyDriverRateListResponse;
import com.dalrelin.paxapp.bean.DailyrentalDriverRateInfo;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

public class DailyrentalDriverRateListActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView textTitle;
    private ListView mListView;
    private DailyrentalDriverRateAdapter mAdapter;
    private List<DailyrentalDriverRateInfo> mList;
    private Context mContext;
    /**
     * Stays "" if the extras have no orderNo.
     */
    private String orderNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dailyrental_driver_rate_list);
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the fetch so the refilled rows do not stack with old ones. This needs
        // mList to have been created in initView already.
        mList.clear();
        getData();
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DailyrentalDriverRateInfo item = (DailyrentalDriverRateInfo)parent.getItemAtPosition(position);
                // Each row passes its own orderNo, driver name and licence plates, plus isBusiness
                // set to true.
                Intent intent = new Intent(DailyrentalDriverRateListActivity.this, DriverRateActivity.class)
                        .putExtra("orderNo", item.orderNo)
                        .putExtra("myDriverName", item.driverName)
                        .putExtra("licensePlates", item.licensePlates)
                        .putExtra("isBusiness", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        // Assumes the intent carries extras. Only a null orderNo value is guarded against.
        if (getIntent().getExtras().getString("orderNo") != null) {
            orderNo = getIntent().getExtras().getString("orderNo");
        }
        btnBack = (ImageButton) findViewById(R.id.top_view_btn_left);
        textTitle = (TextView) findViewById(R.id.top_view_title);
        mListView = (ListView) findViewById(R.id.lv_dailyrental_list);

        textTitle.setText("司机评价");
        btnBack.setOnClickListener(this);
        mList = new ArrayList<DailyrentalDriverRateInfo>();
        mAdapter = new DailyrentalDriverRateAdapter(this, mList);
        mListView.setAdapter(mAdapter);


    }

    /**
     * Left empty because loading happens in onResume instead.
     */
    @Override
    public void initData() {

    }

    private void getData() {
        // The dialog is dismissed on every path below: no network, null result, error code or
        // success.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
        // With no network, no request is sent and a centred toast explains why.
        if (!MyHelper.isNetworkConnected(this)) {
            dialog.dismiss();
            MyHelper.showToastCenter(mContext, getString(R.string.network_connect_exception));
        } else {
            PassengerApi.appraisalShow(orderNo, new ResultCallback() {
                @Override
                public void result(Object obj) {
                    // The dialog closes as soon as any result arrives, before the result is
                    // checked.
                    dialog.dismiss();
                    if (obj != null) {
                        Gson gson = new Gson();
                        TypeToken<DailyDriverRateListResponse> typeToken = new TypeToken<DailyDriverRateListResponse>() {
                        };
                        DailyDriverRateListResponse data = gson.fromJson(obj.toString(), typeToken.getType());
                        if (data.returnCode.equals("0")) {
                            // A non-empty list is shown. An empty one ends the screen and hands
                            // orderNo back to the caller.
                            if (data.listResult.size() != 0) {
                                mList.addAll(data.listResult);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                setResult(Activity.RESULT_OK, new Intent().putExtra("notify", orderNo));
                                DailyrentalDriverRateListActivity.this.finish();
                            }
                        } else {
                            MyHelper.showToastCenter(mContext, Constants.returnCode(data.returnCode));
                        }
                    } else {
                        // A null result shows the message for code "999".
                        MyHelper.showToastCenter(mContext, Constants.returnCode("999"));
                    }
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
        }
    }
}
