/*
 * Shows an unpaid bill, fetched by postPay for the order number in the intent, and lets the user
 * pay it. initData loads the bill, computes due and fills the text views. onClick routes the back,
 * balance, WeChat and coupon taps, and onActivityResult reloads the bill when the coupon choice
 * returns RESULT_OK. A successful balance payment finishes the screen, while WeChat payment only
 * hands a signed request to the WeChat app. The orderNo, orderId and due fields are set by
 * initData and read by the pay and coupon steps.
 */
package com.dalrelin.paxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrelin.paxapp.bean.PostPayBean;
import com.dalrelin.paxapp.bean.PostPayRecheckBean;
import com.dalrelin.paxapp.bean.WXPayBean;
import com.dalrelin.paxapp.helper.MyHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;

/**
 * 后付费: the bill of a finished order that is still unpaid (status 44), given by the "orderNo"
 * extra (and "orderId", which the coupon choice needs). The coupon line opens the coupon choice for
 * the order; a coupon taken reloads the bill. "余额支付" charges the account balance again
 * (dueInRecheck); "微信支付" pays what is due through WeChat. Once the balance covers the bill the
 * screen closes with RESULT_OK.
 */
public class PostPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties the coupon choice's result back to onActivityResult.
     */
    private static final int PICK_COUPON = 1;
    /**
     * Both come from the intent extras in initData; orderId stays null when the two-argument start
     * was used.
     */
    private String orderNo, orderId;
    /** totalAmount less coupon, prepaid and derate, in yuan. */
    private double due;
    private TextView tvTotal, tvTrip, tvCoupon, tvPrepaid, tvDerate, tvDue, tvBalance;

    /**
     * Starts the bill without an orderId, so the coupon choice later gets a null "orderId" extra.
     */
    public static void start(Activity activity, String orderNo) {
        start(activity, orderNo, null);
    }

    public static void start(Activity activity, String orderNo, String orderId) {
        activity.startActivity(intent(activity, orderNo, orderId));
    }

    /**
     * Only this overload lets the caller receive the RESULT_OK set after a successful balance
     * payment.
     */
    public static void start(Activity activity, String orderNo, String orderId, int requestCode) {
        activity.startActivityForResult(intent(activity, orderNo, orderId), requestCode);
    }

    private static Intent intent(Activity activity, String orderNo, String orderId) {
        return new Intent(activity, PostPayActivity.class).putExtra("orderNo", orderNo).putExtra("orderId", orderId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so the layout is already in place for
        // whatever the base class does during its own onCreate.
        setContentView(R.layout.activity_post_pay);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tvTotal = (TextView) findViewById(R.id.tv_post_pay_total);
        tvTrip = (TextView) findViewById(R.id.tv_post_pay_trip);
        tvCoupon = (TextView) findViewById(R.id.tv_post_pay_coupon);
        tvPrepaid = (TextView) findViewById(R.id.tv_post_pay_prepaid);
        tvDerate = (TextView) findViewById(R.id.tv_post_pay_derate);
        tvDue = (TextView) findViewById(R.id.tv_post_pay_due);
        tvBalance = (TextView) findViewById(R.id.tv_post_pay_balance);
        findViewById(R.id.iv_post_pay_back).setOnClickListener(this);
        findViewById(R.id.btn_post_pay_balance).setOnClickListener(this);
        findViewById(R.id.btn_post_pay_wechat).setOnClickListener(this);
        // The coupon line is itself clickable and is handled in onClick under its own id.
        tvCoupon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        orderNo = getIntent().getStringExtra("orderNo");
        orderId = getIntent().getStringExtra("orderId");
        // This also runs again from onActivityResult after a coupon is chosen, so every reload
        // re-reads the extras and overwrites due and every label.
        PassengerApi.postPay(orderNo, new JsonResponseHandler<PostPayBean>() {
            @Override
            public void onResponse(int status, PostPayBean bill, String json) {
                // A nonzero status leaves due and the labels as they were, so the pay buttons keep
                // using the previous bill's amount, which is 0 before any bill loads.
                if (status != 0) {
                    MyHelper.showToastNomal(PostPayActivity.this, PassengerUtils.getErrorMessage(String.valueOf(status)));
                    return;
                }
                // Example: total "35.50", coupon "10", empty prepaid and derate "0.5" give 35.5 -
                // 10 - 0 - 0.5 = 25.0, shown below as "25.00元" and later sent to WeChat as
                // "25.00".
                due = money(bill.totalAmount) - money(bill.couponAmount) - money(bill.prepaid) - money(bill.derate);
                tvTotal.setText(bill.totalAmount + "元");
                // real_run is a format string filled with the minutes and the mileage, in that
                // order.
                tvTrip.setText(String.format(getResources().getString(R.string.real_run), bill.minute, bill.mileage));
                tvCoupon.setText("-" + bill.couponAmount + "元");
                tvPrepaid.setText("-" + bill.prepaid + "元");
                tvDerate.setText("-" + bill.derate + "元");
                // Only due is rounded to two places; the other labels show the server's strings as
                // given.
                tvDue.setText(String.format("%.2f元", due));
                tvBalance.setText(bill.balance + "元");
            }

            @Override
            public void onError(int status, String error) {
                MyHelper.showToastNomal(PostPayActivity.this, Constants.returnCode("999"));
            }
        });
    }

    /**
     * Empty or null amounts count as 0; any other text must parse as a double, or
     * Double.parseDouble throws NumberFormatException.
     */
    private static double money(String amount) {
        return TextUtils.isEmpty(amount) ? 0 : Double.parseDouble(amount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_post_pay_back:
                finish();
                break;
            case R.id.btn_post_pay_balance:
                payByBalance();
                break;
            case R.id.btn_post_pay_wechat:
                payByWechat();
                break;
            case R.id.tv_post_pay_coupon:
                // The coupon choice gets both order keys and a pageIndex of "0"; it must finish
                // with RESULT_OK for the bill to reload.
                startActivityForResult(new Intent(this, ChooseGiftCouponActivity.class).putExtra("orderId", orderId)
                        .putExtra("orderNo", orderNo).putExtra("pageIndex", "0"), PICK_COUPON);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled choices are ignored, leaving the shown bill unchanged.
        if (requestCode == PICK_COUPON && resultCode == RESULT_OK) {
            initData();
        }
    }

    private void payByBalance() {
        // Asks the server to charge the balance again; the screen closes only when the call status
        // is 0 and the recheck status is 1.
        PassengerApi.dueInRecheck(orderNo, new JsonResponseHandler<PostPayRecheckBean>() {
            @Override
            public void onResponse(int status, PostPayRecheckBean recheck, String json) {
                // status 1: the balance covered the bill.
                if (status == 0 && recheck.status == 1) {
                    MyHelper.showToastNomal(PostPayActivity.this, "支付成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the balance label is refreshed whenever the server sent one; with
                    // call status 0 but recheck status not 1, the toast is looked up with "0".
                    if (!TextUtils.isEmpty(recheck.balance)) {
                        tvBalance.setText(recheck.balance + "元");
                    }
                    MyHelper.showToastNomal(PostPayActivity.this, PassengerUtils.getErrorMessage(String.valueOf(status)));
                }
            }

            @Override
            public void onError(int status, String error) {
                MyHelper.showToastNomal(PostPayActivity.this, Constants.returnCode("999"));
            }
        });
    }

    private void payByWechat() {
        // The API is created without an app id; registerApp below runs before sendReq.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        // Stops before any server call when WeChat is missing or does not support the open API.
        if (!msgApi.isWXAppInstalled() || !msgApi.isWXAppSupportAPI()) {
            MyHelper.showToastNomal(this, "微信客户端未安装，请确认");
            return;
        }
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // The amount sent is due rounded to two places, so 25.0 becomes "25.00"; if no bill has
        // loaded yet, it is "0.00".
        PassengerApi.wechatForDelayInpayment(orderNo, String.format("%.2f", due), new JsonResponseHandler<WXPayBean>() {
            @Override
            public void onResponse(int status, WXPayBean pay, String json) {
                if (status != 0) {
                    // Shows the server's returnMsg when present, and otherwise the message for the
                    // status code.
                    MyHelper.showToastNomal(PostPayActivity.this, TextUtils.isEmpty(pay.returnMsg)
                            ? PassengerUtils.getErrorMessage(String.valueOf(status)) : pay.returnMsg);
                    return;
                }
                // Each field of the server's prepay answer is copied one to one, with packageX
                // feeding packageValue; sendReq only opens WeChat, and nothing here waits for the
                // payment result or closes this screen.
                PayReq req = new PayReq();
                req.appId = pay.appid;
                req.partnerId = pay.partnerid;
                req.prepayId = pay.prepayid;
                req.nonceStr = pay.noncestr;
                req.timeStamp = pay.timestamp;
                req.packageValue = pay.packageX;
                req.sign = pay.sign;
                msgApi.sendReq(req);
            }

            @Override
            public void onError(int status, String error) {
                MyHelper.showToastNomal(PostPayActivity.this, Constants.returnCode("999"));
            }
        });
    }
}
