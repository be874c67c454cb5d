/*
 * Shows whether the passenger has a bound credit card, and lets them bind or unbind it. onCreate
 * sets the layout, calls the base class, then queries the card state remotely. The result callback
 * switches the screen between a bound state, with the card number and unbind button, and an
 * unbound state, with the add link. Binding happens in CreditCardAddActivity, whose result comes
 * back through onActivityResult under request code 999. Unbinding posts a remote request and
 * resets the screen to the unbound state on success, while the text views, button and image are
 * shared by all these callbacks.
 */
package com.valmetor.gbpassenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.entity.CreditCardEntity;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.DialogHelper;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.bean.UnWrapResponse;
import com.dalrelin.paxapp.helper.MyHelper;

public class CreditCardActivity extends BaseActivity {

	private Context mContext = null;

	private TextView mTextMessage = null;
	private TextView mTextAdd = null;
	private TextView mTextCC = null;
	private Button btnUnwrap = null;
	private ImageView iv_cc_card;

	/**
	 * Assigned only in initView; loadRemoteData and postUnwrapCreditCard both use it for the
	 * loading indicator, so it must exist before either runs.
	 */
	private DialogHelper mDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = CreditCardActivity.this;

		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_creditcard);

		// loadRemoteData comes after this call and needs mDialog, which is only assigned in
		// initView.
		super.onCreate(savedInstanceState);

		// 加载信息
		loadRemoteData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {

		mDialog = new DialogHelper(mContext);

		// 返回
		ImageButton btnBack = (ImageButton) findViewById(R.id.top_view_btn_left);

		btnBack.setVisibility(View.VISIBLE);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CreditCardActivity.this.finish();
			}
		});

		TextView textView = (TextView) findViewById(R.id.top_view_title);
		textView.setText("信用卡信息");

		iv_cc_card = (ImageView) findViewById(R.id.iv_cc_card);
		mTextMessage = (TextView) findViewById(R.id.cc_text_message);

		mTextAdd = (TextView) findViewById(R.id.cc_text_add);
		mTextCC = (TextView) findViewById(R.id.cc_text_cc);

		btnUnwrap = (Button) findViewById(R.id.cc_btn_unwrap);

		// The screen starts in the unbound layout until the remote query answers.
		mTextAdd.setVisibility(View.VISIBLE);
		mTextCC.setVisibility(View.GONE);
		btnUnwrap.setVisibility(View.GONE);
		//绑定信用卡
		mTextAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CreditCardAddActivity.class);
				// Request code 999 must match the check in onActivityResult, which updates the
				// screen from the returned card.
				startActivityForResult(intent, 999);

			}
		});
		//解绑信用卡
		btnUnwrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postUnwrapCreditCard();

			}
		});



	}

	//加载数据
	private void loadRemoteData() {
		mDialog.showLoading(Constants.MESSAGE_PROGRESS);

		// 信用卡信息
		PassengerApi.getCreditCardInfo(new ResultCallback() {

			@Override
			public void result(Object obj) {
				// The loading dialog is dismissed only while the activity is not finishing.
				if (!CreditCardActivity.this.isFinishing()) {
					mDialog.dismissLoading();
				}
				CreditCardEntity entity = (CreditCardEntity) obj;

				// Return code "0" means a verified card, so the card id is shown with the unbind
				// button. Code "106" shows the unbound layout with the add link. Any other code
				// shows the mapped error message and hides the add, card and unbind views.
				if (entity.returnCode.equals("0")) {
					//信用卡已验证
					mTextMessage.setText("信用卡已验证");
					mTextAdd.setVisibility(View.GONE);
					mTextCC.setVisibility(View.VISIBLE);
					btnUnwrap.setVisibility(View.VISIBLE);
					iv_cc_card.setImageResource(R.drawable.binded_credit_card);

					mTextCC.setText(entity.c_cardId);
				} else if (entity.returnCode.equals("106")) {
					//未验证信用卡
					mTextMessage.setText("未验证信用卡");
					mTextAdd.setVisibility(View.VISIBLE);
					mTextCC.setVisibility(View.GONE);
					btnUnwrap.setVisibility(View.GONE);
					iv_cc_card.setImageResource(R.drawable.unbind_credit_card);
				}else {
					//错误码提示
					mDialog.showMessage(Constants.returnCode(entity.returnCode));

					mTextAdd.setVisibility(View.GONE);
					mTextCC.setVisibility(View.GONE);
					btnUnwrap.setVisibility(View.GONE);
				}
			}

		});

	}

	// 解除信用卡
	private void postUnwrapCreditCard() {
		mDialog.showLoading(Constants.MESSAGE_PROGRESS);

		PassengerApi.unbindCreditCard(new ResultCallback() {

			@Override
			public void result(Object obj) {
				mDialog.dismissLoading();

				// A null result shows the message Constants.returnCode maps for "999"; otherwise
				// the raw result text is parsed as JSON into UnWrapResponse.
				if (obj != null) {
					Gson gson = new Gson();

					UnWrapResponse data = gson.fromJson(obj.toString(),
							new TypeToken<UnWrapResponse>() {
							}.getType());

					// Only code "0" resets the views to the unbound state; both branches toast the
					// server's returnTextMessage.
					if (data.returnCode.equals("0")) {
						mTextMessage.setText("未验证信用卡");
						iv_cc_card.setImageResource(R.drawable.unbind_credit_card);
						mTextAdd.setVisibility(View.VISIBLE);
						mTextCC.setVisibility(View.GONE);
						btnUnwrap.setVisibility(View.GONE);

						MyHelper.showToastCenter(mContext, data.returnTextMessage);
					} else {
						MyHelper.showToastCenter(mContext, data.returnTextMessage);
					}

				} else {
					MyHelper.showToastCenter(mContext,Constants.returnCode("999"));
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 999) {
			// A cancelled add screen leaves the views unchanged. On RESULT_OK the card comes back
			// as a serializable extra, and the bound layout is shown without a new remote query.
			if (resultCode == Activity.RESULT_OK) {
				// <信用卡信息>
				CreditCardEntity entity = (CreditCardEntity) data
						.getSerializableExtra(Constants.INTENT_CREDITCARD);

				mTextMessage.setText("信用卡已验证");
				mTextAdd.setVisibility(View.GONE);
				mTextCC.setVisibility(View.VISIBLE);
				btnUnwrap.setVisibility(View.VISIBLE);
				iv_cc_card.setImageResource(R.drawable.binded_credit_card);

				mTextCC.setText(entity.c_cardId);
			}
		}
	}



}
