/*
 * Shows the fee breakdown and total for one car type, with its name and image, from a CarType and
 * an EstimatedInfo passed through start. initView builds the list adapter and the image options,
 * and initData then fills the list and total. When the car's groupId equals the driver group id
 * from the Intent, a designated-driver surcharge row is appended and the surcharge is added to the
 * total. The price rule button opens the same web page as the daily screen.
 */
package com.dalrelin.paxapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.activity.CustomWebView;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.dalrelin.paxapp.adapter.FeeAboutFeeDetailAdapter;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.FeeDetailInfo;
import com.dalrelin.paxapp.helper.MyHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FeeDetailNormalActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private ListView carfeeListView;
    private Button btnPriceRule;
    private ImageView btnBack;
    private TextView carName;
    private TextView feeTotal;
    private ImageView carIcon;
    private FeeAboutFeeDetailAdapter carFeeAdapter;
    private List<FeeDetailInfo> carfeeList = new ArrayList<>();
    private String driverGrpId="0";
    private String serviceTypeId = "1";
    private DisplayImageOptions options=null;

    /**
     * The fee breakdown of one car type. With assigned drivers (isDriverFlag) the driver surcharge
     * of that car type is added. carTypeId, orderSource and cityId are not shown here.
     */
    public static void start(Activity activity, boolean isDriverFlag, String serviceType, String carTypeId,
                             String orderSource, String cityId, CarType car, EstimatedInfo fee) {
        // driverGrpid carries the car's own groupId only when isDriverFlag is set, which makes the
        // equality check in initData add the surcharge; these extra keys must match the ones
        // initData reads.
        activity.startActivity(new Intent(activity, FeeDetailNormalActivity.class)
                .putExtra("driverGrpid", isDriverFlag ? car.groupId : "0").putExtra("serviceType", serviceType)
                .putExtra("car", car).putExtra("fee", fee));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that findViewById in initView finds these
        // views.
        setContentView(R.layout.fee_about_normal);
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        carIcon = (ImageView) findViewById(R.id.car_style_img);
        feeTotal = (TextView) findViewById(R.id.fee_total);
        carName= (TextView) findViewById(R.id.car_name);
        btnBack = (ImageView) findViewById(R.id.back_icon);
        carfeeListView = (ListView) findViewById(R.id.feeabout_layout);
        btnPriceRule = (Button) findViewById(R.id.tv_price_rule);
        carFeeAdapter = new FeeAboutFeeDetailAdapter(mContext, carfeeList);
        carfeeListView.setAdapter(carFeeAdapter);

        // The car icon is shown while loading and whenever the URI is empty or loading fails;
        // images are cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_car)
                .showImageForEmptyUri(R.drawable.icon_car).showImageOnFail(R.drawable.icon_car)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public void initListener() {
        btnBack.setOnClickListener(this);
        btnPriceRule.setOnClickListener(this);
    }

    @Override
    public void initData() {
        driverGrpId=getIntent().getStringExtra("driverGrpid");
        serviceTypeId = getIntent().getStringExtra("serviceType");
        CarType myCar= (CarType) getIntent().getSerializableExtra("car");
        EstimatedInfo feeInfo= (EstimatedInfo) getIntent().getSerializableExtra("fee");
        carName.setText(myCar.groupName);
        ImageLoader.getInstance().displayImage(myCar.selectedImgUrl, carIcon, options);

        // Equal groupIds mean start was called with isDriverFlag set for this car.
        if(myCar.groupId.equals(driverGrpId)){//指定司机
            carfeeList.addAll(feeInfo.detail);
            FeeDetailInfo fee=new FeeDetailInfo();
            fee.desc="指定司机附加费";
            // Concatenating the parsed double prints Java's double form, so "30" becomes "￥30.0".
            fee.para="￥"+Double.parseDouble(feeInfo.designatedDriverFee);
            carfeeList.add(fee);
            carFeeAdapter.notifyDataSetChanged();
            // The sum is truncated to an int: amount "128.5" plus surcharge "30" gives 158.5,
            // shown as "￥158".
            String feeStr="￥"+(int)(Double.parseDouble(feeInfo.amount)+Double.parseDouble(feeInfo.designatedDriverFee));
            feeTotal.setText(feeStr);
        }else{
            carfeeList.addAll(feeInfo.detail);
            carFeeAdapter.notifyDataSetChanged();
            // Without the surcharge the amount string is shown unparsed, so "128.5" appears as
            // "￥128.5" with nothing truncated.
            feeTotal.setText("￥"+feeInfo.amount);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_price_rule:
                // Same price rule page as the daily screen, keyed by the current city's id and the
                // service type from the Intent.
                startActivity(new Intent(mContext, CustomWebView.class).
                        putExtra("type", "jgsm")
                        .putExtra("cityId", MyHelper.getCurCityId(PaxApp.instance.cityName)).
                                putExtra("serviceId", serviceTypeId));
                break;
            default:
                break;
        }
    }

}
