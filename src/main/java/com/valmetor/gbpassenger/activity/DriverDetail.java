/*
 * Fetches one driver's details once, in initData, and fills four text fields from the answer. The
 * request is keyed by the app-wide current order id in PassengerUtils.orderId together with the
 * driverId extra. A non-zero returnCode, or a failed request, leaves the fields empty. It then
 * shows the message Constants.returnCode gives for the code, with code "999" used when the request
 * itself fails.
 */
package com.valmetor.gbpassenger.activity;

import android.os.Bundle;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.helper.MyHelper;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;

import org.json.JSONObject;

/** 司机信息: name, plate, car model and score of the driver given by the "driverId" extra. */
public class DriverDetail extends BaseActivity {

    /**
     * Filled only on returnCode "0"; optString gives "" for a missing key, so an absent field
     * shows blank rather than "null".
     */
    private TextView tvName, tvPlates, tvCar, tvScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tvName = (TextView) findViewById(R.id.tv_driver_detail_name);
        tvPlates = (TextView) findViewById(R.id.tv_driver_detail_plates);
        tvCar = (TextView) findViewById(R.id.tv_driver_detail_car);
        tvScore = (TextView) findViewById(R.id.tv_driver_detail_score);
        ((ImageView) findViewById(R.id.iv_driver_detail_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        PassengerApi.getDriverDetail(PassengerUtils.orderId, getIntent().getStringExtra("driverId"), new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject driver = (JSONObject) data;
                String code = driver.optString("returnCode");
                if ("0".equals(code)) {
                    tvName.setText(driver.optString("driverName"));
                    tvPlates.setText(driver.optString("licensePlates"));
                    tvCar.setText(driver.optString("modelDetail"));
                    tvScore.setText(driver.optString("score"));
                } else {
                    MyHelper.showToastNomal(DriverDetail.this, Constants.returnCode(code));
                }
            }

            @Override
            public void onFailed(String msg) {
                MyHelper.showToastNomal(DriverDetail.this, Constants.returnCode("999"));
            }
        });
    }
}
