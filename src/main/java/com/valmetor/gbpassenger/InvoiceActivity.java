/*
 * Shows how much the passenger can still invoice, and links to the invoice history and to paper
 * invoice creation. initView wires the title bar and the invoice entry, and fetches a usage hint
 * once. onResume fetches the invoice amount on every resume, so the figure is refreshed after
 * returning from other screens. The latest amount response is kept in mEntityAmount and passed on
 * to InvoiceMakePaperActivity.
 */
package com.valmetor.gbpassenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmetor.gbpassenger.entity.InvoiceAmountEntity;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.DialogHelper;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.helper.MyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可开发票额度
 */
public class InvoiceActivity extends BaseActivity {

	private Context mContenxt = null;
	// 可开票额度
	private TextView mTextAmount = null;
	private DialogHelper mDialog = null;
	
	/**
	 * Replaced by every amount response, error codes included, and handed to the paper invoice
	 * screen as an extra.
	 */
	private InvoiceAmountEntity mEntityAmount = null;

	private TextView txtLimitAlert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContenxt = InvoiceActivity.this;

		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_invoice);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying here rather than in onCreate reloads the amount each time the screen becomes
		// visible again.
		loadRemoteDate();
	}

	@Override
	public void initView() {
		
		mDialog = new DialogHelper(this);
		
		// 返回
		ImageButton btnBack = (ImageButton) findViewById(R.id.top_view_btn_left);
		 txtLimitAlert = (TextView)findViewById(R.id.txt_invoice_limit_alert);
		btnBack.setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InvoiceActivity.this.finish();
			}
		});
		
		TextView textView = (TextView) findViewById(R.id.top_view_title);
		textView.setText("可开发票额度");

		Button btnSubmit = (Button)findViewById(R.id.top_view_btn_right_text);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText("开票记录");
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContenxt, InvoiceListActivity.class);
				mContenxt.startActivity(intent);
			}
		});
		
		
		mTextAmount = (TextView) findViewById(R.id.invoice_text_amount);
		findViewById(R.id.invoice_textview).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContenxt, InvoiceMakePaperActivity.class);
				intent.putExtra(Constants.INTENT_INVOICE_AMOUNT, mEntityAmount);
				mContenxt.startActivity(intent);
			}
		});
		
		loadHint();

	}
	// 加载可开票额度
	private void loadRemoteDate() {
		mDialog.showLoading(Constants.MESSAGE_PROGRESS);

		PassengerApi.queryInvoiceAmount( new ResultCallback() {
			
			@Override
			public void result(Object obj) {
				mDialog.dismissLoading();
				InvoiceAmountEntity entity = (InvoiceAmountEntity) obj;

				mEntityAmount = entity;
				
				// Code "0" shows the amount followed by the yuan suffix; other codes show the
				// mapped error in a dialog and leave the amount text unchanged.
				if (entity.returnCode.equals("0")) {
					mTextAmount.setText(entity.amount+"元");
				} else {
					mDialog.showMessage(Constants.returnCode(entity.returnCode));
				}
			}
		});
	}
	//未开发票使用提示
	private void loadHint() {
		mDialog.showLoading(Constants.MESSAGE_PROGRESS);
		// An absent token is sent as an empty string.
		String mToken = "";
		if(PaxApp.instance.user.token!=null){
			mToken = PaxApp.instance.user.token;
		}

		String city_id = "";
		// A chosen city takes precedence; the current city name is used only when the chosen name
		// is empty.
		if("".equals(PaxApp.instance.chooseCityName)){
			city_id = MyHelper.getCurCityId(PaxApp.instance.cityName);
		}else{
			city_id = MyHelper.getCurCityId(PaxApp.instance.chooseCityName);
		}

		PassengerApi.applyInvoiceTip(mToken, city_id, new RequestCallback() {
			@Override
			public void onSuccess(Object obj) {
				mDialog.dismissLoading();
				if(obj!=null){
					try {
						JSONObject  mRes = (JSONObject)obj;
						// The hint text is replaced only for code "0"; other codes and JSON parse
						// errors leave the alert text as it was.
						if(mRes.getString("returnCode").equals("0")){
							txtLimitAlert.setText(mRes.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailed(String s) {
				mDialog.dismissLoading();
				// A failed request shows the message Constants.returnCode maps for "999" and
				// leaves the hint unchanged.
				MyHelper.showToastCenter(InvoiceActivity.this.mContenxt,Constants.returnCode("999"));
			}
		});
	}

}
