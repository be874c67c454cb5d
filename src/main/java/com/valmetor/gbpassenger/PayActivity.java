/*
 * Starts a WeChat payment for one order. The phone, amount and order number come from the intent,
 * and the order number is also stored in Constants.tmpOrderNo. If WeChat is installed and supports
 * the API, payZhuanchePay returns a PayReq. An empty extData means the request is sent to WeChat;
 * otherwise a message is shown and the other payment is cancelled. Every path finishes the
 * activity, immediately when WeChat is unavailable.
 */
package com.valmetor.gbpassenger;

import android.app.ProgressDialog;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayActivity extends BaseActivity{
	
	PayReq req;
	/**
	 * Built during field initialisation with the activity as context; onCreate registers it and
	 * sendPayReq uses it.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	StringBuffer sb;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay);
		super.onCreate(savedInstanceState);
		req = new PayReq();
		sb = new StringBuffer();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		final ProgressDialog dialog = ProgressDialog.show(this, "提示", "支付跳转...", false, false);
		String phone = getIntent().getStringExtra("phone");
		String payAmount = getIntent().getStringExtra("payAmount");
		String orderNo = getIntent().getStringExtra("orderNo");
		 Constants.tmpOrderNo = orderNo;
		if(isWXAppInstalledAndSupported(this, msgApi)) {
			PassengerApi.payZhuanchePay(phone, payAmount, orderNo, new ResultCallback() {
				
				@Override
				public void result(Object obj) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					req = (PayReq) obj;
					// extData "121" gets the order-already-confirmed message, and any other
					// non-empty value gets a generic failure message. Both cases cancel the other
					// payment through cancelOtherPay.
					if (null == req.extData || req.extData.isEmpty()) {//extData 为121 时表示订单已确认，不能再发起微信支付
						sendPayReq();
					} else {
						// The toasts and finish are posted through runOnUiThread, so this branch
						// does not depend on which thread delivers the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(req.extData.equals("121"))
									Toast.makeText(PayActivity.this, "您的订单已确认，不能选择其他支付方式!", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
								//取消支付
								PassengerApi.cancelOtherPay(Constants.tmpOrderNo,PassengerUtils.orderId, new ResultCallback() {
									
									@Override
									public void result(Object obj) {
									}
									
								});
								finish();
						  }
						});
					}
				}
			});
		} else {
			dialog.dismiss();
			finish();
		}
	}

	private void sendPayReq() {
		// The progress dialog only brackets the sendReq call, and the activity closes right after
		// handing the request to WeChat.
		final ProgressDialog dialog = ProgressDialog.show(this, "提示", "发起支付", false, false);
		msgApi.sendReq(req);
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
		finish();
	}
	
	private static boolean isWXAppInstalledAndSupported(Context context, IWXAPI msgApi) {
		// Both the app being installed and its API support are required, and a toast explains a
		// false result to the user.
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()&& msgApi.isWXAppSupportAPI();
		if(!sIsWXAppInstalledAndSupported) {
			Toast.makeText(context, "微信客户端未安装，请确认", Toast.LENGTH_SHORT).show();
		}
		return sIsWXAppInstalledAndSupported;
	}
}
