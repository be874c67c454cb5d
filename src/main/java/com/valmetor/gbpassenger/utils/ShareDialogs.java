/*
 * Builds two bottom sheets that let the user pick a share platform. showShareDialog lists the
 * platforms through ShareAdapter. On a pick it stores the platform id in PassengerUtils.channelId,
 * asks the server for share content for the order, parses the reply into a ShareInfoMsg and opens
 * PassengerUtils.showShareDialog. showShareGrid already holds the content, so on a pick it checks
 * only the network and the QQ or WeChat client before sharing. Both close the sheet before acting,
 * and both show a toast instead when offline.
 */
package com.valmetor.gbpassenger.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.ShareInfoMsg;
import com.dalrelin.paxapp.bean.SharePlatform;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.view.ViewHolderUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public final class ShareDialogs {
    public interface ShareDialogListener {
    }

    /**
     * Convenience overload that passes no cancel listener.
     */
    public static Dialog showShareDialog(Context context, ArrayList<SharePlatform> list,
                                         String orderStatus, String orderId, final ShareDialogListener listener) {
        return showShareDialog(context, list, orderStatus, orderId, listener, null);
    }

    public static Dialog showShareDialog(final Context context, final ArrayList<SharePlatform> list
            , final String orderStatus, final String orderId, final ShareDialogListener listener, DialogInterface.OnCancelListener cancelListener) {

        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);

        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.alert_dialog_menu_layout, null);
        // A minimum width larger than any screen makes the layout take all the width its window
        // allows.
        layout.setMinimumWidth(10000);
        GridView mSharePlaltform = (GridView) layout
                .findViewById(R.id.content_list);
        ShareAdapter shareAdapter = new ShareAdapter(context, list);
        mSharePlaltform.setAdapter(shareAdapter);

        //取消操作
        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancle);

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mSharePlaltform.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                final SharePlatform temp = (SharePlatform) parent.getItemAtPosition(position);
                // The chosen platform's id is stored globally before the request, so any later
                // reader of PassengerUtils.channelId sees this pick.
                PassengerUtils.channelId = temp.getId();
                // The sheet closes first; the reply arrives later through the callback, which uses
                // the context captured here.
                dialog.dismiss();

                if (MyHelper.isNetworkConnected(context)) {

                    PassengerApi.shareInfoFromPost(orderStatus, temp.getId(), orderId, new ResultCallback() {
                        @Override
                        public void result(Object t) {
                            // A null result, or the empty-string constant itself, ends the
                            // callback silently; anything else is treated as JSON text.
                            if (t != null && t != "") {


                                Gson mGson = new Gson();
                                //字符串转 Bean
                                TypeToken<ShareInfoMsg> json = new TypeToken<ShareInfoMsg>() {
                                };

                                ShareInfoMsg shareinfoMsg;
                                try {
                                    // JsonParseException also covers Gson syntax errors, so
                                    // malformed text ends the callback silently, as does a reply
                                    // without a return code.
                                    shareinfoMsg = mGson.fromJson(t.toString(), json.getType());
                                } catch (JsonParseException e) {
                                    return;
                                }
                                if (shareinfoMsg == null || shareinfoMsg.getReturnCode() == null) {
                                    return;
                                }

                                // Only return code "0" opens the share with the server's title,
                                // description, link and icon; any other code becomes a toast
                                // through PassengerUtils.getErrorMessage.
                                if (shareinfoMsg.getReturnCode().equals("0")) {

                                    PassengerUtils.showShareDialog(context, shareinfoMsg.getTitle(), shareinfoMsg.getDesc(), shareinfoMsg.getUrl(), shareinfoMsg.getIcon(), temp.getPlatEgName(),0);

                                } else {
                                    MyHelper.showToastNomal(context, PassengerUtils.getErrorMessage(shareinfoMsg.getReturnCode()));
                                }
                            }


                        }
                    });


                } else {
                    MyHelper.showToastNomal(context, "网络异常,请检查您的网络设置");
                }
                NBSEventTraceEngine.onItemClickExit();

            }
        });
        // The window is placed at the bottom edge with x 0 and y -1000, and
        // onWindowAttributesChanged applies these values before the content is set.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);

        // A cancel listener is attached only when one is given, so the short overload leaves
        // cancelling to the dialog's default behaviour.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }

        dialog.setContentView(layout);
        dialog.show();
        // The shown dialog is returned, so callers can dismiss it themselves.
        return dialog;
    }

    public static void showShareGrid(final Context context, final ArrayList<SharePlatform> platforms,
                                     final ShareInfoMsg shareInfo) {
        // The grid dialog gets an inline adapter over the platforms, the bottom animation style
        // and bottom gravity. Each cell is inflated once and reused when Android passes it back.
        final DialogUtil.PassengerDialog dialog
                = DialogUtil.createGridViewDialog(context,
                0, new BaseAdapter() {

                    @Override
                    public int getCount() {
                        return platforms.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return platforms.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        SharePlatform uModel = (SharePlatform) getItem(position);
                        if (convertView == null) {
                            convertView = View.inflate(context, R.layout.adapter_share_grid_item, null);
                        }

                        // Child views are fetched through ViewHolderUtil on every bind, whether
                        // the cell is new or reused.
                        ImageView img = (ImageView) ViewHolderUtil.get(convertView, R.id.img);
                        TextView textView = (TextView) ViewHolderUtil.get(convertView, R.id.textView);

                        img.setImageResource(uModel.getPicId());
                        textView.setText(uModel.getPlatName());
                        return convertView;
                    }
                }, R.style.AnimBottom, Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setGvItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                SharePlatform temp = (SharePlatform) parent.getItemAtPosition(position);
                PassengerUtils.channelId = temp.getId();
                dialog.dismiss();
                if (MyHelper.isNetworkConnected(context)) {
                    // The checks run in order and the first match wins. QQ needs a client that
                    // MyHelper reports as available, and both WeChat targets need ShareSDK to
                    // report a valid client. Any other platform shares directly.
                    if (TextUtils.equals(QQ.NAME, temp.getPlatEgName())
                            && !MyHelper.isQQClientAvailable(context)) {

                        MyHelper.showToastNomal(context, "请升级或安装QQ客户端");
                    } else if (TextUtils.equals(Wechat.NAME, temp.getPlatEgName())
                            && !ShareSDK.getPlatform(temp.getPlatEgName()).isClientValid()) {

                        MyHelper.showToastNomal(context, "请升级或安装微信客户端");
                    } else if (TextUtils.equals(WechatMoments.NAME, temp.getPlatEgName())
                            && !ShareSDK.getPlatform(temp.getPlatEgName()).isClientValid()) {

                        MyHelper.showToastNomal(context, "请升级或安装微信客户端");
                    } else {

                        // Shares the content supplied by the caller, with no server request,
                        // unlike the list sheet.
                        PassengerUtils.showShareDialog(context, shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getUrl(), shareInfo.getIcon(), temp.getPlatEgName(),2);

                    }
                } else {
                    MyHelper.showToastNomal(context, "网络异常,请检查您的网络设置");
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        // Unlike showShareDialog, this method returns nothing, so callers keep no handle to the
        // grid dialog.
        dialog.show();
    }
}
