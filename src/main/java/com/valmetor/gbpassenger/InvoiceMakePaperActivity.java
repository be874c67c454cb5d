/*
 * Collects and submits an invoice request against the invoiceable amount passed in the launching
 * intent. On start it queries the server for stored invoice records and prefills the form from the
 * first one. checkedType switches between electronic invoices, which need an email, and paper
 * invoices, which need a recipient, postcode and address; paper fields fall back to values saved
 * in SharedPreferences. The submit listener validates the fields, saves the contact details
 * locally, and calls PassengerApi.applyInvoice. The flag field, together with a one-second click
 * throttle, keeps a second submission from starting while one is still pending.
 */
package com.valmetor.gbpassenger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.entity.InvoiceAmountEntity;
import com.valmetor.gbpassenger.entity.InvoiceEntity;
import com.valmetor.gbpassenger.entity.InvoiceListEntity;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ContainsEmojiEditText;
import com.valmetor.gbpassenger.utils.FormValidUtils;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.DialogHelper;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.helper.MyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceMakePaperActivity extends BaseActivity{
	private Context mContext = null;
	private boolean isClick = false;
	/**
	 * Time in milliseconds of the last accepted submit tap, used to drop taps that arrive less
	 * than 1000 ms later.
	 */
	private long clickTime = 0;
	private InvoiceAmountEntity mEntityAmount = null;
	private DialogHelper mDialog = null;
	/**
	 * 1 means electronic and 2 means paper; it starts at 1 to match the electronic checkbox ticked
	 * in initView, and it is sent as-is to applyInvoice.
	 */
	private int invoiceType = 1;

	private TextView mTextContent = null;
	private EditText mEditCount = null;
	private EditText mEditMoney = null;
	private ContainsEmojiEditText mEditTitle = null;
	private EditText mEditName = null;
	private EditText mEditPhone = null;
	private EditText mEditAddress = null;
	private EditText mEditPostCode = null;
	private EditText mEditEmail = null;
	/**
	 * True while no submission is in progress. It is cleared when a submit starts and set back on
	 * every validation early return and in both request callbacks.
	 */
	private boolean flag = true;

	private LinearLayout mLLNmae = null;
	private LinearLayout mLLPostCode = null;
	private LinearLayout mLLAddress = null;
	private LinearLayout mLLEmail = null;
	private LinearLayout mLLlineAddress = null;
	private LinearLayout mLLlinePostCode = null;
	private LinearLayout mLLlineName = null;
	/**
	 * First record returned by queryInvoice; it stays null until that query succeeds with a
	 * non-empty list, and checkedType prefers it over locally saved values.
	 */
	private InvoiceEntity item = null;
	private TextView btnSubmit;
	private CheckBox mCBElectron;
	private CheckBox mCBPaper;
	/**
	 * Holds the keys "email", "invoicePhone", "invoiceAddress", "invoicePostcode" and
	 * "invoiceName", written on submit and read back to prefill the form.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * 界面初始化函数
	 * 
	 * @param savedInstanceState 状态保存数据信息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invoice_make_paper);
		// initView dereferences mEntityAmount.amount and submit parses it as a double, so the
		// launching intent must carry this extra.
		mEntityAmount=(InvoiceAmountEntity) getIntent().getSerializableExtra(Constants.INTENT_INVOICE_AMOUNT);
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// loadRemoteData calls mDialog.showLoading, so mDialog, which initView creates, must
		// already exist at this point.
		loadRemoteData();
	}
	@Override
	public void initView() {
		mDialog = new DialogHelper(this);
		
		ImageButton btnBack=(ImageButton) findViewById(R.id.top_view_btn_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		mCBElectron = (CheckBox) findViewById(R.id.cb_electron);
		mCBPaper = (CheckBox) findViewById(R.id.cb_paper);
		mCBElectron.setChecked(true);

		btnSubmit = (TextView) findViewById(R.id.invoice_make_commit);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setOnClickListener(mOnClickListener);
		
		
		((TextView)findViewById(R.id.top_view_title)).setText("我要开票");
		TextView tvAmount=(TextView)findViewById(R.id.invoicemake_text_amount);
		// Shows the total invoiceable amount with the currency suffix; submit checks entered
		// amounts against this same value.
		tvAmount.setText(mEntityAmount.amount+"元");
		//添加开票内容的点击事件
		findViewById(R.id.invoicemake_layout_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,InvoiceContentActivity.class);
				// Request code 999 is matched in onActivityResult to receive the chosen invoice
				// content.
				startActivityForResult(intent,999);
			}
		});
		mTextContent=(TextView)findViewById(R.id.invoicemake_text_content);
		mEditMoney=(EditText)findViewById(R.id.invoicemake_edit_amount);
		mEditTitle =(ContainsEmojiEditText)findViewById(R.id.invoicemake_edit_title);
		mEditName=(EditText)findViewById(R.id.invoicemake_edit_name);
		mEditPhone=(EditText)findViewById(R.id.invoicemake_edit_phone);
		mEditAddress=(EditText)findViewById(R.id.invoicemake_edit_address);
		mEditPostCode=(EditText)findViewById(R.id.invoicemake_edit_postcode);
		mEditCount=(EditText)findViewById(R.id.invoicemake_edit_count);
		mEditEmail=(EditText)findViewById(R.id.invoicemake_edit_email);

		mLLNmae = (LinearLayout) findViewById(R.id.ll_invoice_name);
		mLLPostCode = (LinearLayout) findViewById(R.id.ll_invoice_postcode);
		mLLAddress = (LinearLayout) findViewById(R.id.ll_invoice_address);
		mLLEmail = (LinearLayout) findViewById(R.id.ll_invoice_email);
		mLLlineAddress = (LinearLayout) findViewById(R.id.ll_line_address);
		mLLlinePostCode = (LinearLayout) findViewById(R.id.ll_line_postcode);
		mLLlineName = (LinearLayout) findViewById(R.id.ll_line_name);
		// Calling setText inside onTextChanged fires this watcher again, but each rewrite yields
		// text the checks then accept, so the re-entry stops after one pass.
		mEditMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 金额最多保留两位小数，并规范以"."或"0"开头的输入
				if (s.toString().contains(".")) {
					// Counts the digits after the point; for "12.345" that is 6 - 1 - 2 = 3, so
					// the text is cut to "12.34" and the cursor moved to its end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						mEditMoney.setText(s);
						mEditMoney.setSelection(s.length());
					}
				}
				// Only a field holding exactly "." matches; it becomes "0." with the cursor placed
				// after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					mEditMoney.setText(s);
					mEditMoney.setSelection(2);
				}

				// A leading zero must be followed by a point: "05" is reset to "0", while "0.5" is
				// kept.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						mEditMoney.setText(s.subSequence(0, 1));
						mEditMoney.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		
	}

	/**
	 * 选择发票类型
	 */
	public void checkedType(View view){

		// Any view other than ll_electron selects a paper invoice. Switching to electronic hides
		// the mailing fields without clearing them; submit later drops their values.
		if (view.getId()==R.id.ll_electron){
			//电子发票,需要填写邮箱,不需要填写邮寄信息
			invoiceType = 1;
			mCBElectron.setChecked(true);
			mCBPaper.setChecked(false);

			mLLlineName.setVisibility(View.GONE);
			mLLNmae.setVisibility(View.GONE);
			mLLlinePostCode.setVisibility(View.GONE);
			mLLPostCode.setVisibility(View.GONE);
			mLLlineAddress.setVisibility(View.GONE);
			mLLAddress.setVisibility(View.GONE);

			findViewById(R.id.ll_line_email).setVisibility(View.VISIBLE);
			mLLEmail.setVisibility(View.VISIBLE);

		}else {
			//纸质发票
			invoiceType = 2;


			// Choosing paper overwrites whatever the user has typed in these fields. The title is
			// only refilled when a server record exists.
			if (item != null) {
			mEditTitle.setText(item.i_title);
				mEditName.setText(item.i_addressee);
				mEditPhone.setText(item.i_phone);
				mEditPostCode.setText(item.i_postCode);
				mEditAddress.setText(item.i_address);
			}else {//如果后台 没有返回 就读取本地的
				mEditAddress.setText(sharedPreferences.getString("invoiceAddress", ""));
				mEditPhone.setText(sharedPreferences.getString("invoicePhone", ""));
				mEditPostCode.setText(sharedPreferences.getString("invoicePostcode", ""));
				mEditName.setText(sharedPreferences.getString("invoiceName", ""));
			}
			mCBElectron.setChecked(false);
			mCBPaper.setChecked(true);

			mLLlineAddress.setVisibility(View.VISIBLE);
			mLLAddress.setVisibility(View.VISIBLE);

			mLLlineName.setVisibility(View.VISIBLE);
			mLLNmae.setVisibility(View.VISIBLE);
			mLLlinePostCode.setVisibility(View.VISIBLE);
			mLLPostCode.setVisibility(View.VISIBLE);

			findViewById(R.id.ll_line_email).setVisibility(View.GONE);
			mLLEmail.setVisibility(View.GONE);

		}

	}

	/**
	 * 页面点击事件处理函数
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A rejected tap does not move clickTime, so the one-second window is measured from
			// the last accepted tap.
			if(System.currentTimeMillis()-clickTime>= 1000){
				clickTime = System.currentTimeMillis();
			}else{
				return;
			}

			if(!flag){
				return;
			}

			flag = false;
				String mAmountStr=mEditMoney.getText().toString();
				// With the count fixed at "1", mCount is 1 and mTotal equals mAmount. The
				// comparison against mEntityAmount.amount is therefore what rejects an amount
				// above the invoiceable total.
				String countStr="1";
				String titleStr=mEditTitle.getText().toString();
				String contentStr=mTextContent.getText().toString();
				String addressStr=mEditAddress.getText().toString();
				String postCodeStr=mEditPostCode.getText().toString();
				String nameStr=mEditName.getText().toString();
				String phoneStr=mEditPhone.getText().toString();
				String emailStr = mEditEmail.getText().toString();

				System.out.println("提交===="+mAmountStr+mAmountStr+countStr+titleStr+contentStr+nameStr+phoneStr+addressStr+postCodeStr);
				if(mAmountStr.length() == 0) {
					flag = true;
                    mDialog.showMessage("请输入金额!");
                    return;
                }else {
					Double mAmount=Double.parseDouble(mAmountStr);//开票单张金额

					if(mAmount <= 0){
						flag = true;
						mDialog.showMessage("请输入有效金额");
						return ;
					}

					if(countStr.length() == 0){
						flag = true;
						mDialog.showMessage("请输入开票张数");
						return ;
					}else if(countStr == "0"){
						flag = true;
						mDialog.showMessage("请输入有效张数");
						return ;
					}else {
						Double mCount=Double.valueOf(countStr);
						Double mTotal = mAmount * mCount;
						if(mCount < 1){
							flag = true;
							mDialog.showMessage("请输入有效张数");
							return ;
						}else if(mTotal > Double.valueOf(mEntityAmount.amount)){
							flag = true;
							mDialog.showMessage("发票金额已超过可开票金额");
							return ;
						}else if(Double.parseDouble(mEntityAmount.amount)<Double.parseDouble(mAmountStr)){
							flag = true;
							mDialog.showMessage("可用额度不足，请修正!");
							return ;
						}
					}

					if(titleStr.length() == 0) {
						flag = true;
                    	mDialog.showMessage("请输入抬头!");
                        return;
                    } else if(contentStr.length() == 0) {
                        flag = true;
						mDialog.showMessage("请选择发票内容!");
                        return;
                    }
					// Paper invoices need a recipient, postcode and address, and the postcode must
					// be exactly 6 characters. Electronic invoices only need an email that
					// FormValidUtils.isEmail accepts. Both types then need a phone number.
					if (invoiceType == 2){
						if(nameStr.length() == 0) {
							flag = true;
                        	mDialog.showMessage("请输入收件人");
                        	return;
                    	}
						if(postCodeStr.length() == 0) {
							flag = true;
                        	mDialog.showMessage("请输入邮编!");
                        	return;
                    	}else if(addressStr.length() == 0) {
							flag = true;
                        	mDialog.showMessage("请输入邮寄地址!");
                        	return;
                    	}else if (postCodeStr.length()!=6){
							flag = true;
							mDialog.showMessage("请输入6位邮政编码!");
							return;
						}
					}else {

						if (!FormValidUtils.isEmail(emailStr)){
							flag = true;
							mDialog.showMessage("请输入正确的邮箱!");
							return;
						}
					}

					if(phoneStr.length() == 0) {
						flag = true;
                    	mDialog.showMessage("请输入联系电话!");
                    	return;
                    }else if(!FormValidUtils.isPhoneNumberValid(phoneStr)){
						flag = true;
                    	mDialog.showMessage("请输入合法手机号码!");
                    	return;
                    }
					
					// The loading indicator is shown only after every check has passed, and
					// onSuccess dismisses it.
					mDialog.showLoading(Constants.MESSAGE_PROGRESS); 

					// Fields that the chosen type does not use are nulled, so hidden stale values
					// are not sent. Preferences are saved before the request, whatever its
					// outcome.
					if (invoiceType == 1){
						addressStr = null;
						postCodeStr = null;
						nameStr = null;
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putString("email",emailStr);
						edit.putString("invoicePhone", phoneStr);
						edit.commit();
					}else {
						emailStr = null;
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putString("invoiceAddress", addressStr);
						edit.putString("invoicePostcode", postCodeStr);
						edit.putString("invoicePhone", phoneStr);
						edit.putString("invoiceName", nameStr);
						edit.commit();
					}

					PassengerApi.applyInvoice(titleStr, contentStr, addressStr, postCodeStr, nameStr, phoneStr, mAmountStr,countStr, invoiceType,emailStr,null,null,null,null,null,null,new RequestCallback() {
						@Override
						public void onSuccess(Object obj) {

							mDialog.dismissLoading();
							if(obj != null) {
								try {
									JSONObject result = (JSONObject)obj;
									String mReturnCode = result.getString("returnCode");
							        // Return code "0" opens a non-cancelable dialog whose button
							        // closes the activity. Code "199" shows the server's own msg,
							        // and any other code is mapped to text by
							        // Constants.returnCode.
							        if(mReturnCode.equals("0")) {
										AlertDialog.Builder  builder =new AlertDialog.Builder(mContext);
										builder.setTitle("提示");
										builder.setMessage("提交成功!");
										builder.setCancelable(false);
										builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									        @Override
									        public void onClick(DialogInterface dialog, int which) {
												finish();
									        }
									    });
										builder.create().show();
							        } else if(mReturnCode.equals("199")) {
							        	String msg = result.getString("msg");
										mDialog.showMessage(msg);
                            		} else {
										mDialog.showMessage(Constants.returnCode(mReturnCode));
                            		}
							    } catch (JSONException e) {
							    	e.printStackTrace();
							    }
							}
							// This sits after the try block, so a JSONException or a null result
							// still re-enables submitting.
							flag = true;
						}

						@Override
						public void onFailed(String message) {
							// Any transport failure is shown with the text mapped to code "999".
							mDialog.showMessage(Constants.returnCode("999"));
							flag = true;
						}
					});
				}
		}  
	}; 
	
	/**
	 * 发票查询
	 */
	private void  loadRemoteData() {
		mDialog.showLoading(Constants.MESSAGE_PROGRESS);
		PassengerApi.queryInvoice("1", new ResultCallback() {
			
			@Override
			public void result(Object obj) {
				mDialog.dismissLoading();
				InvoiceListEntity entity = (InvoiceListEntity) obj;
				// An empty or non-"0" return code shows the mapped message as a toast and leaves
				// the form unfilled.
				if ("".equals(entity.returnCode) || !entity.returnCode.equals("0")) {// 查询失败
					MyHelper.showToastNomal(InvoiceMakePaperActivity.this, Constants.returnCode(entity.returnCode));
				} else {
					if(entity.listEntity.size() != 	0 ){
						// Only the first record is used. The email comes from the locally saved
						// "email" value rather than from the record.
						item = entity.listEntity.get(0);
						mEditTitle.setText(item.i_title);
						mEditName.setText(item.i_addressee);
						mEditPostCode.setText(item.i_postCode);
						mEditAddress.setText(item.i_address);
						mEditPhone.setText(item.i_phone);
						mEditEmail.setText(sharedPreferences.getString("email",""));
					}
				}
				
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or different result leaves the previously shown content unchanged.
		if (requestCode == 999&&resultCode==RESULT_OK){
			//获取发票内容
			String content = data.getStringExtra(Constants.INTEnT_INVOICE_CONTENT);
			mTextContent.setText(content);
		}
	}

}
