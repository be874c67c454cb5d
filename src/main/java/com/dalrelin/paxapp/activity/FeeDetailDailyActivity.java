/*
 * Shows a daily-rental fee breakdown: car types from the starting Intent fill a horizontal list,
 * and the estimates for the selected type fill a detail list and a total. initData reads the
 * Intent extras, marks the first car type selected and fills the details for the first estimate's
 * groupId. A tap on an unselected type moves the selection and calls refreshFee again. carTypeList
 * and carfeeList are the list objects given to the two adapters in initView, so they are changed
 * in place and the adapters notified.
 */
package com.dalrelin.paxapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.activity.CustomWebView;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.dailyrental.view.HorizontalListView;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.adapter.FeeAboutCarTypeAdapter;
import com.dalrelin.paxapp.adapter.FeeAboutFeeDetailAdapter;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.FeeDetailInfo;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

public class FeeDetailDailyActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private HorizontalListView carTypeListView;
    private ListView carfeeListView;
    private Button btnPriceRule;
    private ImageView btnBack;
    private TextView feeTotal;
    private FeeAboutCarTypeAdapter carTypeAdapter;
    private FeeAboutFeeDetailAdapter carFeeAdapter;
    private List<CarType> carTypeList = new ArrayList<>();
    private List<FeeDetailInfo> carfeeList = new ArrayList<>();
    private List<EstimatedInfo> feesInfo = new ArrayList<>();
    private String serviceTypeId = "1";//定义服务类型。
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate so the layout's views can be found by
        // whatever the base class runs during onCreate.
        setContentView(R.layout.fee_about);
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        feeTotal = (TextView) findViewById(R.id.fee_total);
        btnBack = (ImageView) findViewById(R.id.back_icon);
        carfeeListView = (ListView) findViewById(R.id.feeabout_layout);
        carTypeListView = (HorizontalListView) findViewById(R.id.layout_car_type_list);
        btnPriceRule = (Button) findViewById(R.id.tv_price_rule);
        // Both adapters are built here over the field lists; initData later fills those same
        // lists, so it must run after this method.
        carTypeAdapter = new FeeAboutCarTypeAdapter(mContext, carTypeList);
        carTypeListView.setAdapter(carTypeAdapter);
        carFeeAdapter = new FeeAboutFeeDetailAdapter(mContext, carfeeList);
        carfeeListView.setAdapter(carFeeAdapter);
    }

    @Override
    public void initListener() {
        btnBack.setOnClickListener(this);
        btnPriceRule.setOnClickListener(this);
        carTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the type that is already selected does nothing; otherwise every flag is
                // cleared, only the tapped one is set, and the fee list is rebuilt for its
                // groupId.
                if (carTypeList.get(position).tagSelect == false) {
                    for (int i = 0; i < carTypeList.size(); i++) {
                        carTypeList.get(i).tagSelect = false;
                        if (i == position) {
                            carTypeList.get(i).tagSelect = true;
                            carTypeAdapter.notifyDataSetChanged();
                            refreshFee(carTypeList.get(i).groupId);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void initData() {
        // Replaces the default "1"; getStringExtra returns null when the extra is absent, and that
        // null is then sent on to the price rule page.
        serviceTypeId = getIntent().getStringExtra("serviceTypeId");
        feesInfo = (List<EstimatedInfo>)getIntent().getSerializableExtra("fees");
        List<CarType> carList = (List<CarType>)getIntent().getSerializableExtra("cars");
        initCarType(carList);
        // The first estimate's groupId picks the details shown first; get(0) throws on an empty
        // fee list.
        refreshFee(feesInfo.get(0).groupId);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_price_rule:
                // Opens the price rule web page with the fixed type "jgsm", the id for the app's
                // current city name and the service type read in initData.
                startActivity(new Intent(mContext, CustomWebView.class).
                        putExtra("type", "jgsm")
                        .putExtra("cityId", MyHelper.getCurCityId(PaxApp.instance.cityName)).
                                putExtra("serviceId", serviceTypeId));
                break;
            default:
                break;
        }
    }

    /**
     * Only index 0 keeps tagSelect true; the cars are appended to carTypeList, the list the car
     * type adapter was built with, and then the adapter is notified.
     */
    private void initCarType(List<CarType> carList) {
        for (int i = 0; i < carList.size(); i++) {
            carList.get(i).tagSelect = false;
            if (i == 0) {
                carList.get(i).tagSelect = true;
            }
        }
        carTypeList.addAll(carList);
        carTypeAdapter.notifyDataSetChanged();
        ViewUtils.getTotalHeightofListView(carTypeListView);
    }

    /**
     * Clears the details, then for each estimate whose groupId equals grpid sets the total and
     * appends that estimate's detail rows.
     */
    private void refreshFee(String grpid) {
        carfeeList.clear();
        for (int i = 0; i < feesInfo.size(); i++) {
            if (feesInfo.get(i).groupId.equals(grpid)) {//匹配车型
                //计算费用
                String msg="";
                for (int j = 0; j < carTypeList.size(); j++) {
                    if (carTypeList.get(j).groupId.equals(grpid)) {
                        // The total is amount times the matching car type's count, truncated to an
                        // int: amount "99.9" with count 3 gives 299.7, shown as "299"; a
                        // non-numeric amount makes parseDouble throw.
                        msg=""+(int)(Double.parseDouble(feesInfo.get(i).amount)*carTypeList.get(j).count);
                    }
                }
                // If no car type has grpid, msg stays empty and the total text is cleared; if
                // several estimates match, the last one's total remains while all their details
                // are added.
                feeTotal.setText(msg);
                carfeeList.addAll(feesInfo.get(i).detail);
            }
        }
        carFeeAdapter.notifyDataSetChanged();
    }

}
