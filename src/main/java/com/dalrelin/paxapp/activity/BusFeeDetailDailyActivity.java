/*
 * Shows the fee breakdown for the bus car types the user picked, using car and price lists passed
 * in the intent. initCarType keeps only types with a selected count above zero, marks the first as
 * selected and shows its fee. Tapping another type moves the single selection and calls refreshFee
 * again. refreshFee finds the price entry for the car type's id and the intent's service type,
 * then writes the total, base price, included mileage and included minutes. The price-rule button
 * opens a web page for the price plan.
 */
package com.dalrelin.paxapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.dailyrental.view.HorizontalListView;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.adapter.BusFeeAboutCarTypeAdapter;
import com.dalrelin.paxapp.busbean.BusBasePriceBean;
import com.dalrelin.paxapp.busbean.BusCarTypeBean;

import java.util.ArrayList;

public class BusFeeDetailDailyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView btnBack;
    private HorizontalListView carTypeListView;
    private TextView feeTotal;
    private BusFeeAboutCarTypeAdapter aboutCarTypeAdapter;
    private Context mContext;
    private Button btnPriceRule;
    private TextView tv_base_fee;
    private TextView tv_minute_fee;
    private TextView tv_mileage_fee;

    /**
     * Time of the last accepted price-rule tap; taps within 2 seconds of it are ignored.
     */
    private long clickTime;

    /**
     * Service type from the intent, 10 when absent; a price entry must match it as well as the car
     * type.
     */
    private int serviceTypeId;

    /**
     * Every car type passed in. mCarTypeList holds those with selectNum above zero and backs the
     * adapter, so list positions index mCarTypeList.
     */
    private ArrayList<BusCarTypeBean> carTypeList = new ArrayList<>();
    private ArrayList<BusCarTypeBean> mCarTypeList = new ArrayList<>();
    private ArrayList<BusBasePriceBean> busBasePriceList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.bus_fee_about);
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        feeTotal = (TextView) findViewById(R.id.tv_bus_Fee_total);
        btnBack = (ImageView) findViewById(R.id.bus_fee_btn_back);

        carTypeListView = (HorizontalListView) findViewById(R.id.layout_car_type_list);
        btnPriceRule = (Button) findViewById(R.id.btn_price_rule);
        tv_base_fee = (TextView) findViewById(R.id.tv_base_fee);
        tv_minute_fee = (TextView) findViewById(R.id.tv_minute_fee);
        tv_mileage_fee = (TextView) findViewById(R.id.tv_mileage_fee);
    }

    @Override
    public void initListener() {
        btnBack.setOnClickListener(this);
        btnPriceRule.setOnClickListener(this);
        carTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the type that is already selected only redraws. Otherwise all flags are
                // cleared first, so exactly one type stays selected.
                if (!mCarTypeList.get(position).isSelect) {
                    for (int i = 0; i < mCarTypeList.size(); i++) {
                        mCarTypeList.get(i).isSelect = false;
                    }
                    mCarTypeList.get(position).isSelect = true;
                    refreshFee(mCarTypeList.get(position).id, mCarTypeList.get(position).selectNum);
                }
                aboutCarTypeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        serviceTypeId = getIntent().getIntExtra("serviceTypeId", 10);
        // The extras replace the initial empty lists; initCarType needs both before it runs.
        carTypeList = (ArrayList<BusCarTypeBean>) getIntent().getSerializableExtra("cars");
        busBasePriceList = (ArrayList<BusBasePriceBean>) getIntent().getSerializableExtra("prices");
        initCarType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bus_fee_btn_back:
                finish();
                break;

            case R.id.btn_price_rule:
                if (System.currentTimeMillis() - clickTime > 2 * 1000) {
                    clickTime = System.currentTimeMillis();
                    getPricePlan();
                }
                break;
            default:
                break;
        }
    }

    private void getPricePlan() {
        Intent intent = new Intent(BusFeeDetailDailyActivity.this, BusWebViewActivity.class);
        intent.putExtra("type", "jgjh");
        String url = Constants.BUS_URL_BASE + "/passenger/price/plan";
        intent.putExtra("url", url);
        startActivity(intent);
    }
    private void initCarType() {
        for (int i = 0; i < carTypeList.size(); i++) {
            // Only types with at least one car chosen are kept for display and fee lookup.
            if (carTypeList.get(i).selectNum > 0) {
                mCarTypeList.add(carTypeList.get(i));
            }
        }
        // The first kept type starts selected, and its fee is shown before the adapter is
        // attached.
        mCarTypeList.get(0).isSelect = true;
        refreshFee(mCarTypeList.get(0).id, mCarTypeList.get(0).selectNum);
        aboutCarTypeAdapter = new BusFeeAboutCarTypeAdapter(this, mCarTypeList);
        carTypeListView.setAdapter(aboutCarTypeAdapter);
        ViewUtils.getTotalHeightofListView(carTypeListView);
    }

    private void refreshFee(int id, int selectNum) {
        for (int i = 0; i < busBasePriceList.size(); i++) {
            // Both groupId and serviceId must match. If several entries match, the last one's
            // values remain; if none match, the fee views keep their previous text.
            if (busBasePriceList.get(i).groupId == id && busBasePriceList.get(i).serviceId == serviceTypeId) {
                // The total is the base price times the count: a base price of 500 and 3 cars give
                // 1500.
                feeTotal.setText(busBasePriceList.get(i).basePrice * selectNum + "");
                tv_base_fee.setText("￥"+busBasePriceList.get(i).basePrice);
                tv_mileage_fee.setText(busBasePriceList.get(i).includeMileage+"公里");
                tv_minute_fee.setText(busBasePriceList.get(i).includeMinute+"分钟");
            }
        }
    }
}
