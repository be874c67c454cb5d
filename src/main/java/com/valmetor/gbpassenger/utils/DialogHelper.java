/*
 * Keeps at most one loading dialog and one message dialog per helper, both built by DialogUtil on
 * the given context. Showing either kind first dismisses the one it replaces, and the dismiss
 * methods drop the reference so the next show starts fresh.
 */
package com.valmetor.gbpassenger.utils;

import android.content.Context;

import com.dalrelin.paxapp.helper.DialogUtil;

public class DialogHelper {

    private Context context = null;
    private DialogUtil.PassengerDialog loadingDialog = null;
    private DialogUtil.PassengerDialog commonDialog=null;


    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Replaces any current loading dialog; the new one is non-cancelable, so it stays until
     * dismissLoading is called.
     */
    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = DialogUtil.createLoadingDialog(context);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Catches the IllegalArgumentException that dismiss can throw when the dialog's window is no
     * longer attached.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    public void showMessage(String message) {
        try {
            dismissMessage();
            commonDialog = DialogUtil.createCommonOneButtonDialog(context, "提示", message, "确定");
            commonDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a dialog that is showing is dismissed and released.
     */
    public void dismissMessage() {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
            commonDialog = null;
        }
    }


}
