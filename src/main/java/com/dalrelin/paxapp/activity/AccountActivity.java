/*
 * Fetches the wallet for the current city on every onResume and writes the balance, coupon count
 * and credit status into three text views, so coming back from a sub-screen shows fresh values.
 * Taps on the three rows open the detail, coupon and credit-card screens. The two recharge buttons
 * both go through recharge, which checks the typed amount and opens AdWebViewActivity with a pay
 * channel, the session phone and the amount. The view references taken in initView are the only
 * state, and the onResume callback writes to them.
 */
package com.dalrelin.paxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrelin.paxapp.bean.MyWalletBean;
import com.dalrelin.paxapp.helper.MyHelper;
import com.valmetor.gbpassenger.CreditCardActivity;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.activity.CouponAty;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;
import com.valmetor.gbpassenger.utils.PassengerApi;

/**
 * 我的钱包: the account balance, the number of coupons and the credit card state, read again each
 * time the screen shows. The rows open the account details, the coupons and the credit card; an
 * amount in whole yuan is recharged through the JD or UnionPay page (AdWebViewActivity).
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound once in initView; the wallet callback and recharge read them afterwards.
     */
    private TextView tvBalance, tvCoupons, tvCredit;
    private EditText etAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any findViewById done during the base
        // class's onCreate finds this layout's views.
        setContentView(R.layout.activity_account);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tvBalance = (TextView) findViewById(R.id.tv_account_balance);
        tvCoupons = (TextView) findViewById(R.id.tv_account_coupons);
        tvCredit = (TextView) findViewById(R.id.tv_account_credit);
        etAmount = (EditText) findViewById(R.id.et_account_recharge_amount);
        findViewById(R.id.iv_account_back).setOnClickListener(this);
        findViewById(R.id.ll_account_balance).setOnClickListener(this);
        findViewById(R.id.ll_account_coupons).setOnClickListener(this);
        findViewById(R.id.ll_account_credit).setOnClickListener(this);
        findViewById(R.id.btn_account_recharge_jd).setOnClickListener(this);
        findViewById(R.id.btn_account_recharge_union).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The server takes a city id, derived here from the city name kept in the app store.
        PassengerApi.getMyWallet(MyHelper.getCurCityId(PaxApp.store.getCity()), new JsonResponseHandler<MyWalletBean>() {
            @Override
            public void onResponse(int status, MyWalletBean wallet, String json) {
                // Status 0 is success; any other status is turned into a message through the code
                // table.
                if (status == 0) {
                    // Two decimals in the default locale, e.g. an amount of 12.5 shows as "12.50".
                    tvBalance.setText(String.format("%.2f", wallet.amount));
                    // The count gets the unit 张 appended, e.g. 3 becomes "3张".
                    tvCoupons.setText(wallet.allCount + "张");
                    tvCredit.setText(wallet.creditStatus);
                } else {
                    MyHelper.showToastNomal(AccountActivity.this, Constants.returnCode(String.valueOf(status)));
                }
            }

            @Override
            public void onError(int status, String error) {
                // A transport failure always shows the message for code "999", whatever status was
                // passed.
                MyHelper.showToastNomal(AccountActivity.this, Constants.returnCode("999"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_account_back:
                finish();
                break;
            case R.id.ll_account_balance:
                startActivity(new Intent(this, UserAccountDetailActivity.class));
                break;
            case R.id.ll_account_coupons:
                startActivity(new Intent(this, CouponAty.class));
                break;
            case R.id.ll_account_credit:
                startActivity(new Intent(this, CreditCardActivity.class));
                break;
            case R.id.btn_account_recharge_jd:
                recharge("JDPay");
                break;
            case R.id.btn_account_recharge_union:
                recharge("YinLian");
                break;
        }
    }

    private void recharge(String showType) {
        String amount = etAmount.getText().toString().trim();
        // An empty field or a value of zero or less stops here with a prompt, e.g. "0" is rejected
        // and "50" goes on.
        if (TextUtils.isEmpty(amount) || Integer.parseInt(amount) <= 0) {
            MyHelper.showToastNomal(this, "请输入充值金额");
            return;
        }
        // showType is "JDPay" or "YinLian" depending on the button, and payAmount travels as an
        // int, not the typed string.
        startActivity(new Intent(this, AdWebViewActivity.class).putExtra("showType", showType)
                .putExtra("phone", PaxApp.session.getPhone()).putExtra("payAmount", Integer.parseInt(amount)));
    }
}
