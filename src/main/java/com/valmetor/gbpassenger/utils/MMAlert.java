/*
 * Shows a dialog docked at the bottom of the screen with a grid of share platforms and a cancel
 * button. Tapping a platform records its id in Constants, tells the caller's OnAlertSelectId,
 * closes the dialog and, when the network is up, asks the server for share content. A "0" return
 * code opens the share screen with the returned title, description, link and icon; any other code
 * is shown as a toast.
 */
package com.valmetor.gbpassenger.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.ShareInfoMsg;
import com.dalrelin.paxapp.bean.SharePlatform;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;

/**
 * 仿微信风格Alert
 */
public final class MMAlert {
	
	public interface OnAlertSelectId {
		/** Told which platform was picked; empty unless overridden. */
		default void onClick(int whichButton, String mId, String mName, String egName, String orderNo) {
		}
	}

	/**
	 * Same dialog with no cancel listener.
	 */
	public static Dialog showAlert(final Context context, final ArrayList<SharePlatform> lir, final String token, final String orderNo, final OnAlertSelectId alertDo) {
		return showAlert(context, lir, token, orderNo, alertDo, null);
	}

	public static Dialog showAlert(final Context context, final ArrayList<SharePlatform> lir, final String token, final String orderNo, final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_menu_layout, null);

		// A minimum width far wider than any screen, so the layout fills the full width the dialog
		// window allows.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		GridView list = (GridView) layout.findViewById(R.id.content_list);
		ShareAdapter adapter = new ShareAdapter(context,lir);
		list.setAdapter(adapter);
		Button btn = (Button) layout.findViewById(R.id.btn_cancle);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire the OnCancelListener; only an outside tap or the back key
				// cancels.
				dlg.dismiss();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final SharePlatform s = (SharePlatform)parent.getItemAtPosition(position);
				// Stored before the caller's callback runs, so the callback already sees the
				// chosen platform.
				Constants.CURRENT_SHARE_PLATFORM = s.getId();
				alertDo.onClick(position, s.getId(), s.getPlatName(), s.getPlatEgName(), orderNo);
				// The dialog closes before the share request, so the result is shown with the
				// Context passed in, not the dialog.
				dlg.dismiss();
				
				if(MyHelper.isNetworkConnected(context)){
					// The caller's token, the platform id and the order number go to the share
					// request.
					PassengerApi.shareInfoFromPost(token, s.getId(), orderNo, new ResultCallback() {
						
						@Override
						public void result(Object obj) {
							// Null, empty or unparseable results are ignored without feedback. Return code "0"
							// means success; any other code is shown as a toast.
							if(obj!=null && !"".equals(obj)){
								Gson gson = new Gson();
								TypeToken<ShareInfoMsg> dataInfoType = new TypeToken<ShareInfoMsg>() {
								};
								ShareInfoMsg shareInfoMsg;
								try {
									shareInfoMsg = (ShareInfoMsg) gson.fromJson(obj.toString(), dataInfoType.getType());
								} catch (JsonParseException e) {
									return;
								}
								if(shareInfoMsg == null || shareInfoMsg.getReturnCode() == null){
									return;
								}
								if(shareInfoMsg.getReturnCode().equals("0")){
									// The platform's English name picks the share target.
									Constants.showShare(context,shareInfoMsg.getTitle(),shareInfoMsg.getDesc(),shareInfoMsg.getUrl(),shareInfoMsg.getIcon(),s.getPlatEgName());
								}else{
									Toast.makeText(context, Constants.returnCode(shareInfoMsg.getReturnCode()), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}else{
					Toast.makeText(context, "网络异常,请检查您的网络设置", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// Used as the y offset together with BOTTOM gravity to place the dialog at the bottom
		// edge.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		// Applies the position and gravity to the dialog window.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		if (cancelListener != null) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
}
