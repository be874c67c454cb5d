/*
 * Handles the server's "-100" return code as an expired login. checkToken reads a JSON response
 * and posts a LoginTokenInvalid(-100) event on EventBus unless PaxApp.instance.loginDialogShowing
 * is already set. showLoginDialogOrNot, given that code and an Activity, clears the stored login
 * data on the UI thread, opens LoginActivity, then sets the flag so later "-100" responses post
 * nothing.
 */
package com.dalrelin.paxapp.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valmetor.gbpassenger.PaxApp;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.bean.data.LoginTokenInvalid;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    private LoginUtil() {
    }

    public static boolean checkToken(JSONObject response){
        try{
            // A missing returnCode makes getString throw JSONException, which is caught, so the
            // method returns false.
            if("-100".equals(response.getString("returnCode"))){
                if(!PaxApp.instance.loginDialogShowing) {
                    EventBus.getDefault().post(new LoginTokenInvalid(-100));
                    // True only when an event was posted; a "-100" while the flag is set returns
                    // false.
                    return true;

                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean showLoginDialogOrNot(final Context context, int code) {
        boolean isShow = false;
        // Any other code, or a non-Activity context such as the application context, does nothing
        // and returns false.
        if (code == -100 && context instanceof Activity) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PaxApp.session.clearLoginData();
                    SharedPreferences preferences=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=preferences.edit();
                    // Removes the saved phone and token from the preferences file named after the
                    // package.
                    editor.remove("phone");
                    editor.remove("token");
                    editor.apply();
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
                        // application object, not an Activity.
                        PaxApp.instance.startActivity(new Intent(PaxApp.instance, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        // While this screen is up checkToken posts no further -100 event; the
                        // screen's onDestroy clears the flag.
                        PaxApp.instance.loginDialogShowing = true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Set once the work is queued, before the runnable runs, so it does not tell whether
            // LoginActivity actually started.
            isShow = true;
        }
        return isShow;
    }
}
