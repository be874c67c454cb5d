/*
 * Shows how a fare objection on one order was resolved. onCreate sets the layout before calling
 * the base onCreate, wires a back button that finishes the page and binds the five result views
 * through initView. It then asks PassengerApi.orderDissent for the result, passing the order id
 * from the intent and the installed version name. The callback parses the reply as JSON and fills
 * the views when returnCode is "0". Any other code becomes a toast, as does text that is not valid
 * JSON, while a null reply leaves the views blank with no message.
 */
package com.dalrelin.paxapp.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.helper.MyHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ObjectionProcessResultActivity extends BaseActivity{
	
	private TextView mObjectionsTypeTextView;// 异议类型
	private TextView mObjectionsInfoTextView;// 异议内容
	private TextView mObjectionDerateMoneyTextView;// 异议调整金额
	private TextView mObjectionsStateTextView;// 异议调整类型
	private TextView mObjectionsReasonTextView;// 异议调整说明
	private String currVerCode = "";
	private String orderId = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_objection_result);
		super.onCreate(savedInstanceState);
		
		((TextView) findViewById(R.id.top_view_title)).setText("异议信息查看");
		ImageButton backButton = (ImageButton)findViewById(R.id.top_view_btn_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();// 初始化控件
		// The extra may be absent, in which case a null order id is passed on unchanged.
		orderId = getIntent().getStringExtra("orderId");
		try {
			// Appending "" turns a null versionName into the text "null"; if the lookup throws,
			// currVerCode keeps its initial "" and the request is still sent.
			currVerCode = getPackageManager().getPackageInfo("com.valmetor.gbpassenger", 0).versionName + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取异议处理结果
		PassengerApi.orderDissent(orderId,currVerCode , new ResultCallback() {
			@Override
			public void result(Object o) {
				if (o != null) {
					try {
						JSONObject jsonObject = new JSONObject(o.toString());
						// optString gives "" for a missing key, so a reply without returnCode
						// lands in the else branch and shows the message for code "".
						if (jsonObject.optString("returnCode").equals("0")) {
							mObjectionsTypeTextView.setText(jsonObject.optString("dissentType"));
							mObjectionsInfoTextView.setText(jsonObject.optString("dissentMemo"));
							mObjectionDerateMoneyTextView.setText(jsonObject.optString("reductionAmount"));
							mObjectionsStateTextView.setText(jsonObject.optString("reductionType"));
							mObjectionsReasonTextView.setText(jsonObject.optString("reductionMemo"));
						} else {
							MyHelper.showToastNomal(ObjectionProcessResultActivity.this, Constants.returnCode(jsonObject.optString("returnCode")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure shows the same message as a reply whose returnCode is
						// empty.
						MyHelper.showToastNomal(ObjectionProcessResultActivity.this, Constants.returnCode(""));
					}
				}
			}
		});
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		mObjectionsTypeTextView = (TextView)findViewById(R.id.tv_objects_processing_type);
		mObjectionsInfoTextView = (TextView)findViewById(R.id.tv_objects_processing_info);
		mObjectionDerateMoneyTextView = (TextView)findViewById(R.id.tv_objects_processing_derate_money);
		mObjectionsStateTextView = (TextView)findViewById(R.id.tv_objects_processing_state);
		mObjectionsReasonTextView = (TextView)findViewById(R.id.tv_objects_processing_reason);
		
		// Lets the memo texts scroll inside their views when they hold more lines than fit.
		mObjectionsInfoTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		mObjectionsReasonTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

}
