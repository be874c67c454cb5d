package com.dalrelin.paxapp.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.PaxSelectorActivity;
import com.dalrelin.paxapp.helper.IntentUtil;
import com.dalrelin.paxapp.image.ImageLoader;

/**
 * The order settings of a booking page: rider, car type, assigned drivers, pay way and the fee
 * estimate. The page handles the clicks on car type, driver, pay way and fee (ids car_type, driver,
 * pay_type, rl_est_fee); a click on the rider opens the rider picker for the page's service type.
 */
public class ExtraOrderSettingLayout extends LinearLayout {
    private TextView passengerText, carTypeText, driverText, payTypeText, estFeeText, couponFeeText, estFeeAdText;
    private ImageView carTypeImage;
    private View passengerRow, carTypeRow, driverRow, payTypeRow, estFeeRow;

    public ExtraOrderSettingLayout(Context context) {
        this(context, null);
    }

    public ExtraOrderSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_extra_order_setting, this, true);
        passengerRow = findViewById(R.id.passenger);
        carTypeRow = findViewById(R.id.car_type);
        driverRow = findViewById(R.id.driver);
        payTypeRow = findViewById(R.id.pay_type);
        estFeeRow = findViewById(R.id.rl_est_fee);
        passengerText = (TextView) findViewById(R.id.tv_setting_passenger);
        carTypeText = (TextView) findViewById(R.id.tv_setting_car_type);
        carTypeImage = (ImageView) findViewById(R.id.iv_setting_car_type);
        driverText = (TextView) findViewById(R.id.tv_setting_driver);
        payTypeText = (TextView) findViewById(R.id.tv_setting_pay_type);
        estFeeText = (TextView) findViewById(R.id.tv_setting_est_fee);
        couponFeeText = (TextView) findViewById(R.id.tv_setting_coupon_fee);
        estFeeAdText = (TextView) findViewById(R.id.tv_setting_est_fee_ad);
    }

    /** A click on the rider row opens the rider picker, which answers for this service type. */
    public void setPassengerListentr(final String serviceType) {
        passengerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", serviceType);
                IntentUtil.redirect(getContext(), PaxSelectorActivity.class, false, bundle);
            }
        });
    }

    public void setCarTypeListentr(OnClickListener listener) {
        carTypeRow.setOnClickListener(listener);
    }

    public void setDriverListentr(OnClickListener listener) {
        driverRow.setOnClickListener(listener);
    }

    public void setPayTypeListentr(OnClickListener listener) {
        payTypeRow.setOnClickListener(listener);
    }

    public void setEstFeeOnclickListentr(OnClickListener listener) {
        estFeeRow.setOnClickListener(listener);
    }

    public void setPassenger(String name) {
        passengerText.setText(name);
    }

    public void setCarType(String name, String imgUrl) {
        carTypeText.setText(name);
        ImageLoader.display(getContext(), imgUrl, R.drawable.icon_car, carTypeImage);
    }

    /** "" shows the hint of the row. */
    public void setDriver(String text) {
        driverText.setText(text);
    }

    public void setmPayType(String name) {
        payTypeText.setText(name);
    }

    public void setestFee(String amount) {
        estFeeText.setText(getContext().getString(R.string.est_fee_format, amount));
    }

    /** The fee of one day and of all days of a multi-day order. */
    public void setestSeveralFee(String dayAmount, String totalAmount) {
        estFeeText.setText(getContext().getString(R.string.est_several_fee_format, dayAmount, totalAmount));
    }

    /** "" hides the coupon line. */
    public void setCouponFee(String amount) {
        couponFeeText.setText(TextUtils.isEmpty(amount) ? "" : getContext().getString(R.string.coupon_fee_format, amount));
        couponFeeText.setVisibility(TextUtils.isEmpty(amount) ? GONE : VISIBLE);
    }

    /** The discount advert under the fee; "" hides it. */
    public void setestFeeAd(String text) {
        estFeeAdText.setText(text);
        estFeeAdText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** The discount advert with the amount it saves on this estimate. */
    public void setestFeeAd(String text, String amount) {
        setestFeeAd(getContext().getString(R.string.est_fee_ad_format, text, amount));
    }

    /** The discount advert with the amount it saves on each day. */
    public void setestSeveralFeeAd(String text, String amount) {
        setestFeeAd(getContext().getString(R.string.est_several_fee_ad_format, text, amount));
    }

    public void setEstFeeVisibility(int visibility) {
        estFeeRow.setVisibility(visibility);
    }

    public void setEstFeeAdVisibility(int visibility) {
        estFeeAdText.setVisibility(visibility);
    }
}
