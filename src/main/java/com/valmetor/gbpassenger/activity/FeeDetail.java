/*
 * Shows one order's fee lines. The order number and rider come straight from the Serializable
 * "order" extra. The total and the lines arrive from a single getCostDetails call keyed by the
 * order id. The answer is handed over as a CostDetails, and its detail list is copied into lines,
 * the same list the adapter was built over, before the adapter is told to redraw.
 */
package com.valmetor.gbpassenger.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.adapter.FeeAboutFeeDetailAdapter;
import com.dalrelin.paxapp.bean.FeeDetailInfo;
import com.dalrelin.paxapp.helper.MyHelper;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.domain.bean.RespOrderDetail;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;
import com.valmetor.gbpassenger.utils.PassengerApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用明细: the fee lines of a finished order ("order" extra, a RespOrderDetail whose order holds
 * the order id, number and rider name), as /passenger/costDetails lists them.
 */
public class FeeDetail extends BaseActivity {

    /** Answer of /passenger/costDetails. */
    public static class CostDetails {
        /**
         * "0" is success; any other value is shown through Constants.returnCode.
         */
        public String returnCode;
        public String actualPayAmount;
        public List<FeeDetailInfo> detail;
    }

    private TextView tvOrderNo, tvRider, tvTotal;
    /**
     * Owned here and shared with the adapter; filled once from the answer.
     */
    private final List<FeeDetailInfo> lines = new ArrayList<>();
    private FeeAboutFeeDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fee_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tvOrderNo = (TextView) findViewById(R.id.tv_fee_detail_order_no);
        tvRider = (TextView) findViewById(R.id.tv_fee_detail_rider);
        tvTotal = (TextView) findViewById(R.id.tv_fee_detail_total);
        adapter = new FeeAboutFeeDetailAdapter(this, lines);
        ((ListView) findViewById(R.id.lv_fee_detail)).setAdapter(adapter);
        ((ImageView) findViewById(R.id.iv_fee_detail_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The "order" extra is required; the number and rider are shown before the request, so
        // they appear even if it fails.
        TheOrder order = ((RespOrderDetail) getIntent().getSerializableExtra("order")).order();
        tvOrderNo.setText(order.orderNo());
        tvRider.setText(order.riderName());
        PassengerApi.getCostDetails(order.orderId(), new JsonResponseHandler<CostDetails>() {
            @Override
            public void onResponse(int requestCode, CostDetails response, String errorStatus) {
                if ("0".equals(response.returnCode)) {
                    tvTotal.setText("￥" + response.actualPayAmount);
                    // detail may be absent; the total is still shown and the list stays empty.
                    if (response.detail != null) {
                        lines.addAll(response.detail);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    MyHelper.showToastNomal(FeeDetail.this, Constants.returnCode(response.returnCode));
                }
            }

            @Override
            public void onError(int status, String error) {
                MyHelper.showToastNomal(FeeDetail.this, Constants.returnCode("999"));
            }
        });
    }
}
