/*
 * Lets a passenger request an invoice against an available amount passed in by the launching
 * intent. On creation it reads that amount, builds the form in initView, then fetches the
 * passenger's earlier invoice record and prefills the title and mailing fields from the first one.
 * The invoice content is chosen in a separate screen started with request code 999 and returned
 * through onActivityResult. The submit button checks the fields in a fixed order and stops at the
 * first problem. Only when every check passes does it send the apply request, and a success code
 * shows a dialog whose confirm button closes the screen.
 */
package com.valmetor.gbpassenger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmetor.gbpassenger.entity.InvoiceAmountEntity;
import com.valmetor.gbpassenger.entity.InvoiceEntity;
import com.valmetor.gbpassenger.entity.InvoiceListEntity;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.FormValidUtils;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.DialogHelper;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.helper.MyHelper;

public class InvoiceMakeActivity extends BaseActivity 
{
	/**
	 * Set to this activity in onCreate and used wherever an inner listener needs a Context.
	 */
	private Context mContext = null;
	/**
	 * Holds the available invoice amount; its amount string is shown on screen and is the upper
	 * limit checked on submit.
	 */
	private InvoiceAmountEntity mEntityAmount = null;
	private DialogHelper	mDialog = null;
	private TextView	mTextContent = null;
	private EditText	mEditMoney = null;
	private EditText	mEditTitle = null;
	private EditText	mEditName = null;
	private EditText	mEditPhone = null;
	private EditText	mEditAddress = null;
	private EditText	mEditPostCode = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		mContext = this;
		// Must come before setContentView, because window features can't be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invoice_make);
		Intent intent = getIntent();
		
		// Read before super.onCreate; initView dereferences mEntityAmount.amount, so this field
		// must be set before initView runs.
		this.mEntityAmount = (InvoiceAmountEntity)intent.getSerializableExtra(Constants.INTENT_INVOICE_AMOUNT);
		
		super.onCreate(savedInstanceState);
				
		// Runs last because it uses mDialog and the edit fields, which only exist after initView
		// has run.
		loadRemoteData();
	}
	
	@Override
	public void initView() 
	{
		// Created first so that loadRemoteData and the submit handler can show loading indicators
		// and messages.
		mDialog = new DialogHelper(this);
		ImageButton leftBtn = (ImageButton)findViewById(R.id.top_view_btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				InvoiceMakeActivity.this.finish();
			}
		});
		
		Button rightBtn = (Button)findViewById(R.id.top_view_btn_right_text);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("提交");
		// Submit goes through mOnClickListener, which validates the form and sends the request.
		rightBtn.setOnClickListener(mOnClickListener);
		
		TextView title = (TextView)findViewById(R.id.top_view_title);
		title.setText("我要开票");
		
		TextView tvAmount = (TextView)findViewById(R.id.invoicemake_text_amount);
		tvAmount.setText(mEntityAmount.amount + "元");
				
		findViewById(R.id.invoicemake_layout_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, InvoiceContentActivity.class);
				// 999 is the request code that onActivityResult checks before accepting the chosen
				// content.
				startActivityForResult(intent, 999);
			}
		});
		mTextContent = (TextView) findViewById(R.id.invoicemake_text_content);
		mEditMoney = (EditText) findViewById(R.id.invoicemake_edit_amount);
		mEditTitle = (EditText) findViewById(R.id.invoicemake_edit_title);
		mEditName = (EditText) findViewById(R.id.invoicemake_edit_name);
		mEditPhone = (EditText) findViewById(R.id.invoicemake_edit_phone);
		mEditAddress = (EditText) findViewById(R.id.invoicemake_edit_address);
		mEditPostCode = (EditText) findViewById(R.id.invoicemake_edit_postcode);
		
		//发票金额输入控制最多输入2位小数
		mEditMoney.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // Limits the money field to two decimals: for "12.345" the dot is at index 2 and
				 // 6 - 1 - 2 = 3 digits follow it, so the text is cut to end at index 2 + 3,
				 // giving "12.34", and the cursor moves to the end.
				 if (s.toString().contains("."))
				 {
				   if (s.length() - 1 - s.toString().indexOf(".") > 2)
				   {
					   //截取掉小数点后第3位及以后的数字
					   s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);
					   // setText fires this watcher again with the shortened text.
					   mEditMoney.setText(s);
					   mEditMoney.setSelection(s.length());
				   }
				 }
				 
				 // A lone "." becomes "0." with the cursor placed after the dot.
				 if(s.toString().trim().substring(0).equals("."))
				 {
					   s = "0" + s;
					   mEditMoney.setText(s);
					   mEditMoney.setSelection(2); 
				 }
				 
				 // A leading zero may only be followed by a dot: "05" is cut back to "0", while
				 // "0.5" is left alone.
				 if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) 
				 {    
					   mEditMoney.setText(s.subSequence(0, 1)); 
					   mEditMoney.setSelection(1);       
				  } 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void loadRemoteData()
	{
		mDialog.showLoading(Constants.MESSAGE_PROGRESS);
		
		// The result arrives in a callback, and obj is cast to InvoiceListEntity.
		PassengerApi.queryInvoice("1", new ResultCallback() {		
			@Override
			public void result(Object obj) 
			{
				mDialog.dismissLoading();
				
				InvoiceListEntity response = (InvoiceListEntity)obj;
				// An empty or non-"0" return code is shown as a toast with the message that
				// Constants.returnCode maps it to.
				if("".equals(response.returnCode) || !response.returnCode.equals("0"))
				{
		    		MyHelper.showToastNomal(InvoiceMakeActivity.this, Constants.returnCode(response.returnCode));
				}
				else
				{	
					// With no earlier record the fields stay blank for the user to fill in.
					if(response.listEntity.size() == 0)
					{
						return;
					}
					
					// Only the first record is used for prefilling; the money and content fields
					// are not touched.
					InvoiceEntity entity = response.listEntity.get(0);
					
					mEditTitle.setText(entity.i_title);
					mEditName.setText(entity.i_addressee);
					mEditPhone.setText(entity.i_phone);
					mEditPostCode.setText(entity.i_postCode);
					mEditAddress.setText(entity.i_address);
				}
			}
		});		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code from initView and RESULT_OK are required, so backing out of the
        // content screen keeps the previous content.
        if (requestCode == 999 && resultCode == RESULT_OK) 
        {
        	String content = data.getStringExtra(Constants.INTEnT_INVOICE_CONTENT);
            // This TextView is the form's content field, so submit cannot pass until a content has
            // been chosen.
            mTextContent.setText(content);
        }
    }
	
	private OnClickListener mOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			final String money = mEditMoney.getText().toString();
			final String title = mEditTitle.getText().toString();
			final String content = mTextContent.getText().toString();
			final String name = mEditName.getText().toString();
			final String phone = mEditPhone.getText().toString();
			final String address = mEditAddress.getText().toString();
			final String postcode = mEditPostCode.getText().toString();
			
			// The checks run in order, and only the first failing one shows a message.
			if(money.length() == 0)
			{
				mDialog.showMessage("请输入金额!");
			}
			else
			{
				// The entered money is compared as a double with the available amount: with 100
				// available, 150 fails with the limit message while 100 passes.
				Double amount = Double.parseDouble(money);
				if(amount <= 0)
				{
					mDialog.showMessage("输入的金额需要大于0");
				}
				else if(Double.parseDouble(mEntityAmount.amount) < Double.parseDouble(money))
				{
					mDialog.showMessage("可用额度不足，请修正!");
				}
				else 
				{
					if(title.length() == 0)
					{
						mDialog.showMessage("请输入抬头!");
					}
					else if(content.length() == 0)
					{
						mDialog.showMessage("请选择发票内容!");
					}
					else if(name.length() == 0)
					{
						mDialog.showMessage("请输入收件人");
					}
					else if(phone.length() == 0)
					{
						mDialog.showMessage("请输入联系电话!");
					}
					else if(!FormValidUtils.isPhoneNumberValid(phone))
					{
						mDialog.showMessage("请输入合法手机号码!");
					}
					else if(address.length() == 0)
					{
						mDialog.showMessage("请输入邮寄地址!");
					}
					else if(postcode.length() == 0)
					{
						mDialog.showMessage("请输入邮编!");
					}
					else if(postcode.length() != 6)
					{
						mDialog.showMessage("请输入6位邮政编码!");
					}
					else
					{						
						mDialog.showLoading(Constants.MESSAGE_PROGRESS);
						
						// Field values are sent as typed, and the amount goes in as the raw
						// string, not the parsed double.
						PassengerApi.applyInvoice(title, content, address, postcode, name, phone, money, "1", 2, null, null, null, null, null, null, null, new RequestCallback() {		
							@Override
							public void onFailed(String s) {
								mDialog.dismissLoading();
								// Every transport failure shows the message mapped to code "999"
								// instead of the error text passed in.
								mDialog.showMessage(Constants.returnCode("999"));
							}

							@Override
							public void onSuccess(Object obj) {
								mDialog.dismissLoading();
								
								// Only a returnCode of "0" counts as success; any other code is
								// shown through its mapped message.
								String response = ((org.json.JSONObject) obj).optString("returnCode");
								if(response.equals("0"))
								{
									// 创建提示对话框  
									AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
									alert.setTitle("提示");  
									alert.setMessage("提交成功!");  
									//对话框的“确定”按钮  
									alert.setPositiveButton("确定", new DialogInterface.OnClickListener(){  
										@Override  
										public void onClick(DialogInterface dialog, int which) 
										{  
											// The screen closes only when the user confirms the
											// dialog, not as soon as the request succeeds.
											InvoiceMakeActivity.this.finish();  
										}  
									});
									// 显示对话框  
									alert.create().show(); 
								}
								else
								{
									mDialog.showMessage(Constants.returnCode(response));
								}
							}
						});
					}
				}
			}
		}
	};
}
