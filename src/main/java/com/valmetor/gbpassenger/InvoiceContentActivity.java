/*
 * Shows the list of invoice content types fetched from the server and returns the one the user
 * taps to the calling screen. initView binds mList to the adapter, wires the row-click and
 * back-button listeners, then calls loadRemoteDate. That method checks the network and sends the
 * request with the app's version name. It parses the JSON reply with Gson and appends the returned
 * typeList to mList. A tapped row's typeName goes back as a RESULT_OK extra; the back button
 * closes the page with no result.
 */
package com.valmetor.gbpassenger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.adapter.InvoiceContentAdapter;
import com.dalrelin.paxapp.bean.InvoiceContentInfo;
import com.dalrelin.paxapp.bean.InvoiceContentResponse;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票内容页
 * 
 */
public class InvoiceContentActivity extends BaseActivity {
	private ListView list;
	/**
	 * Passed to mAdapter's constructor; loadRemoteDate appends to it and then calls
	 * notifyDataSetChanged, and row clicks read it by position.
	 */
	private List<InvoiceContentInfo> mList;
	private InvoiceContentAdapter mAdapter;
	/**
	 * Endpoint path passed to PassengerApi together with versionCode.
	 */
	private String Url = "/getInvoiceType";
	/**
	 * Holds the app's versionName string and is sent with the request; it stays null if the
	 * package lookup fails.
	 */
	private String versionCode;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to be called before any content is set, so it
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invoice_content);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {

		// 获取当前版本号
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0x00004000).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure versionCode remains null and the request still goes out with it.
			e.printStackTrace();
		}
		list = (ListView) findViewById(R.id.invoice_content_list);
		TextView tv = (TextView) findViewById(R.id.top_view_title);
		ImageButton btn = (ImageButton) findViewById(R.id.top_view_btn_left);
		tv.setText("发票内容");
		mList = new ArrayList<InvoiceContentInfo>();
		mAdapter = new InvoiceContentAdapter(this, mList);
		list.setAdapter(mAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent mIntent = new Intent();
				// arg2 is the clicked row's position in mList; only that entry's typeName is
				// returned, under Constants.INTEnT_INVOICE_CONTENT.
				mIntent.putExtra(Constants.INTEnT_INVOICE_CONTENT, mList.get(arg2).typeName);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});


		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing without setResult gives the caller RESULT_CANCELED, so the current
				// selection there is kept.
				InvoiceContentActivity.this.finish();
			}
		});
		// Runs after the adapter is attached, so the reply has a list to fill.
		loadRemoteDate();

	}

	/**
	 * 查询所有发票内容类型
	 */
	private void loadRemoteDate() {
		// The dialog is dismissed on both paths: in the offline branch and as the first step of
		// the callback.
		final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
		if (!MyHelper.isNetworkConnected(this)) {
			dialog.dismiss();//关闭
			// No connection shows the same code-"999" message as an empty server reply.
			Toast.makeText(this, Constants.returnCode("999"), 0).show();
		} else {
			PassengerApi.requestWithVersion(Url, versionCode, new ResultCallback() {
				@Override
				public void result(Object obj) {
					dialog.dismiss();
					// 有数据返回
					if (obj != null) {
						// 更新UI
						Gson mGson = new Gson();
						InvoiceContentResponse response = mGson.fromJson(obj.toString(),
								new TypeToken<InvoiceContentResponse>() {
								}.getType());
						if (response.returnCode.equals("0")) {// 成功
							// With code "0" but an empty typeList, the list stays empty and no
							// message is shown.
							if (response.typeList.size() != 0) {// 确保服务器数据不空
								mList.addAll(response.typeList);// 将数据添加到mList中
								mAdapter.notifyDataSetChanged();
							}
						} else if (response.returnCode.equals("1")) {
							// Codes "1" and "-100" are both looked up through
							// Constants.returnCode, but "-100" is shown through
							// MyHelper.showToastNomal; any code not listed here shows nothing.
							Toast.makeText(InvoiceContentActivity.this, Constants.returnCode(response.returnCode), 0).show();
						} else if (response.returnCode.equals("-100")) {
							MyHelper.showToastNomal(InvoiceContentActivity.this, Constants.returnCode(response.returnCode));
						} else if (response.returnCode.equals("106")) {// 请求参数错误
							Toast.makeText(InvoiceContentActivity.this, "请求参数错误", 0).show();
						}

					} else {
						// 提示网络繁忙
						Toast.makeText(InvoiceContentActivity.this, Constants.returnCode("999"), 0).show();
					}
				}
			});
		}
	}

}
