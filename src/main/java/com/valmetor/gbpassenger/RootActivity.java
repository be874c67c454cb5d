/*
 * Home screen with two buttons: one opens InvoiceActivity by class, the other opens
 * CreditCardActivity by its full class name. On creation it also asks a DialogHelper to show a
 * loading message.
 */
package com.valmetor.gbpassenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valmetor.gbpassenger.utils.DialogHelper;
import com.dalrelin.paxapp.activity.BaseActivity;

public class RootActivity extends BaseActivity {
	private DialogHelper mDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 是否显示标题
		setContentView(R.layout.activity_root);
		super.onCreate(savedInstanceState);
		mDialog = new DialogHelper(this);
		findViewById(R.id.root_btn_card).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goCD();
			}
		});
		findViewById(R.id.root_btn_invoice).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goInvoiceActivity();
			}
		});
		mDialog.showLoading("正在登录");
	}
	
	private void goInvoiceActivity(){
		Intent intent = new Intent(this,InvoiceActivity.class);
		startActivity(intent);
	}
	private void goCD(){
		// The target is named by a string, so a wrong name fails only at runtime, when
		// startActivity cannot find the activity.
		Intent intent = new Intent().setClassName(this,"com.valmetor.gbpassenger.CreditCardActivity");
		startActivity(intent);
	}

}
