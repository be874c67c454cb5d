/*
 * Base screen for the passenger app's activities. onCreate registers the activity with the
 * application and EventBus, then runs a fixed chain of overridable init hooks. It also fills the
 * static device fields in PassengerUtils and logs in again with the stored phone and token when no
 * user is loaded. A successful relogin stores the user in PaxApp and writes AES-encrypted values
 * to the session and to preferences; onStart repeats the session write from the in-memory user.
 * onStop and onResume together track leaving and returning to the app to decide on the recommend
 * splash, and EventBus handlers react to a rejected token or a forced logout.
 */
package com.dalrelin.paxapp.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.ActivityTracker;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.common.PrefsUtil;
import com.valmetor.gbpassenger.utils.AesCipher;
import com.valmetor.gbpassenger.utils.DeviceUtils;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.bean.UserBean;
import com.dalrelin.paxapp.bean.data.ForceOfflineData;
import com.dalrelin.paxapp.bean.data.LoginTokenInvalid;
import com.dalrelin.paxapp.bean.data.MyTripCloseDrawer;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.LoginUtil;
import com.dalrelin.paxapp.home.MainActivity1;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    /**
     * Cleared by onStop only when the app has left the foreground, and set by the first onResume
     * after that, so the five-minute splash check runs once per return.
     */
    private boolean resumeHandled = false;
    /**
     * Holds the isAppForeground result taken in onStop; onResume sets it back to true only inside
     * its five-minute branch.
     */
    private boolean appForeground = true;
    private boolean resumed = true;

    private PaxApp app;
    /**
     * Set to this activity in onCreate; dialogs, intents and the preference file written in
     * saveUser all go through it.
     */
    protected Context activityContext;

    private boolean fromOutside;

    /**
     * The bundle passed to onCreate, kept for subclasses through getSavedState; Android passes
     * null on a fresh start.
     */
    private Bundle savedState;

    /**
     * Every WebView in this list is destroyed in onDestroy. The list is created only at the end of
     * onCreate, after the hooks have run.
     */
    private List<WebView> webViews;

    protected Bundle getSavedState() {
        return savedState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
        this.activityContext = this;
        app = (PaxApp) this.getApplication();
        // onDestroy later reads getActivityCount to decide whether to reopen MainActivity1.
        app.addActivity(this);
        // The extra key is "fromOutSide" with a capital S. onDestroy uses it to open MainActivity1
        // when the app reports no activities left.
        this.fromOutside = getIntent().getBooleanExtra("fromOutSide", false);
        // The hooks run in this order: initView, initData, initAppInfo, initExtra, initAfterLoad,
        // initListener, initOthers, so initData can fill the views. An exception stops the
        // remaining hooks. The catch then runs initAppInfo again and fetches the user if none is
        // loaded.
        try {
            // Registration comes before any hook, so the @Subscribe handlers below already receive
            // events while the hooks run; onDestroy unregisters.
            EventBus.getDefault().register(this);
            initView();
            initData();
            initAppInfo();
            initExtra();
            initAfterLoad();
            initListener();
            initOthers();
        } catch (Exception e) {
            initAppInfo();
            if (PaxApp.instance.user == null) {
                fetchUserInfo();
            }
           e.printStackTrace();
        }
        webViews=new ArrayList<WebView>();
    }
    /**
     * Runs only while PassengerUtils.cityId is empty, so once getCityId has returned a non-empty
     * value, later activities skip the whole block. cityName here is built from the device brand
     * plus the model, not from a location.
     */
    private void initAppInfo() {
        if (PassengerUtils.cityId.equals("")) {
            PassengerUtils.phoneNumber = DeviceUtils.getPhoneNumber(this);
            PassengerUtils.cityId = DeviceUtils.getCityId(this);
            PassengerUtils.cityName = DeviceUtils.getDeviceBrand() + DeviceUtils.getDeviceModel();
            PassengerUtils.userName = DeviceUtils.getUserName();
            PassengerUtils.token = DeviceUtils.getToken(this);
            PassengerUtils.language = DeviceUtils.getLanguage(this);
            // After cityId is filled, which fetchUserInfo needs before it sends anything.
            if (PaxApp.instance.user == null) {
                fetchUserInfo();
            }
        }
    }


    /**
     * Sends relogin only when the decrypted session token, the decrypted phone and cityId are all
     * non-empty. getPhone and getToken return empty when decryption throws, so a stored value that
     * can't be decrypted means no request. onFailed does nothing, which leaves user null.
     */
    private void fetchUserInfo() {
        String phone = PaxApp.session.getPhone();
        String token = PaxApp.session.getToken();
        if (!"".equals(token) && !"".equals(phone) && !"".equals(PassengerUtils.cityId)) {
            PassengerApi.relogin(token, phone, new RequestCallback() {

                @Override
                public void onSuccess(Object object) {
                    try {
                        // getString throws JSONException when returnCode is missing; the catch
                        // below only logs it, and no user is saved.
                        String returnCode = ((JSONObject) object).getString("returnCode");
                        Gson gson = new Gson();
                        TypeToken<UserBean> type = new TypeToken<UserBean>() {
                        };
                        // Return codes 0, 136 and 117 all lead to the same saveUser call; any
                        // other code leaves user unchanged.
                        if ("0".equals(returnCode)) {
                            saveUser(object, gson, type);
                        } else if(returnCode.equals("136")){
                            saveUser(object, gson, type);
                        }else if(returnCode.equals("117")){
	                        saveUser(object, gson, type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailed(String obj) {
                }
		// Parses the whole response into UserBean, then mirrors it into the session and into the
		// preference file named after the package. PassengerUtils.orderId receives the user's
		// token, and the login broadcast is sent before any of the session writes.
		private void saveUser(Object object , Gson gson, TypeToken<UserBean> type){
			PaxApp.instance.user = (UserBean) gson.fromJson(object.toString(), type.getType());
			PassengerUtils.orderId = PaxApp.instance.user.token;
			BaseActivity.this.sendBroadcast(new Intent(PassengerUtils.loginAction));
			String userName = PaxApp.instance.user.userName;
			String userToken = PaxApp.instance.user.token;
			String encryptedToken = "";
			String encryptedName;
			// The session's phone entry receives the encrypted userName; PassengerConfig.getPhone
			// decrypts it again. If either encryption throws, both values end up empty: the catch
			// clears the name and the token keeps its empty start value.
			try {
				encryptedName = AesCipher.encrypt(
						PaxApp.instance.signSecret, userName);
				encryptedToken = AesCipher.encrypt(PaxApp.instance.signSecret, userToken);
			} catch (Exception e) {
				encryptedName = "";
			}
			PaxApp.session.setPhone(encryptedName);
			PaxApp.session.setToken(encryptedToken);
			PaxApp.session.setUserName(PaxApp.instance.user.name);
			PaxApp.session.setUserId(
					PaxApp.instance.user.customerId);
			PaxApp.session.setBizAuth(
					PaxApp.instance.user.isBizAuth);
			PaxApp.session.setDoorMan(PaxApp.instance.user.doorman);
			// Also written under the keys phone and token in the same package-named file that
			// onResume reads for the splash picture; commit writes synchronously.
			SharedPreferences sp = BaseActivity.this.activityContext.getSharedPreferences(BaseActivity.this.activityContext.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("phone", encryptedName);
			TalkingDataAppCpa.onLogin(PaxApp.instance.user.userName);
			editor.putString("token", encryptedToken);
			editor.commit();
		}
	});

        }




    }

    /**
     * Subclass hook run right after initView, so views already exist; empty here.
     */
    protected void initData() {

    }

    /**
     * First of the hooks; subclasses build their views here.
     */
    protected void initView() {

    }

    protected void initListener() {

    }

    /**
     * Runs after initAppInfo, so the PassengerUtils device fields are filled by then whenever
     * cityId was empty.
     */
    protected void initExtra() {

    }

    protected void initAfterLoad() {
    }

    /**
     * Last hook, run after initListener.
     */
    protected void initOthers() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        resumed = true;
        // Skipped on later resumes until onStop again sees the app leave the foreground.
        if (!resumeHandled) {
            resumeHandled = true;
            // back from background for more than five minutes: show the recommend splash if one is active
            if (System.currentTimeMillis() - PaxApp.instance.startTime > 300000 && !appForeground) {
                // The splash opens only if a recommendsplashpic value is stored and the current
                // time lies after PaxApp.lastTime and before PaxApp.interval, both compared as
                // millisecond timestamps. Example: the app leaves at time t and returns at t plus
                // 6 minutes; 360000 ms is more than 300000, so this window is checked.
                if (!"".equals(getSharedPreferences(getPackageName(),
                        Context.MODE_PRIVATE).getString("recommendsplashpic", ""))
                        && System.currentTimeMillis() > PaxApp.instance.lastTime
                        && System.currentTimeMillis() < PaxApp.instance.interval) {

                    startActivity(new Intent(activityContext, RecommendSplashActivity.class)
                            .putExtra("isBackground", true));
                }
                // After a shorter absence this stays false until the next onStop computes it
                // again.
                appForeground = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Switching to another activity of this app normally keeps the process in the foreground,
        // so resumeHandled is cleared and startTime stamped only when the user leaves the app.
        appForeground = isAppForeground();
        resumed = false;
        if (!appForeground) {
            resumeHandled = false;
            PaxApp.instance.startTime=System.currentTimeMillis();
            PassengerUtils.hasShownDialog=false;
        }
            // Stamped on every stop, whether the app is still in the foreground or not.
            PaxApp.session.setMainStopTime(System.currentTimeMillis());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rewrites the session from the in-memory user on each start, then marks the app as not in
        // the background.
        syncUserInfoFromPrefs();
        PaxApp.instance.isInBackground = false;
        PaxApp.session.setMainStopTime(System.currentTimeMillis());

    }

    /**
     * Reads nothing from preferences: it copies the in-memory user into the session with the same
     * encryption as saveUser, but leaves the package-named file untouched. It does nothing when no
     * user is loaded.
     */
    protected void syncUserInfoFromPrefs() {
        if (PaxApp.instance != null && PaxApp.instance.user != null) {
            String userName = PaxApp.instance.user.userName;
            String userToken = PaxApp.instance.user.token;
            String encryptedToken = "";
            String encryptedName;
            // As in saveUser, an exception from either encryption leaves both stored values empty.
            try {
                encryptedName = AesCipher.encrypt(
                        PaxApp.instance.signSecret, userName);
                encryptedToken = AesCipher.encrypt(PaxApp.instance.signSecret, userToken);
            } catch (Exception e) {
                encryptedName = "";
            }
            PaxApp.session.setPhone(encryptedName);
            PaxApp.session.setToken(encryptedToken);
            PaxApp.session.setUserName(PaxApp.instance.user.name);
            PaxApp.session.setUserId(
                    PaxApp.instance.user.customerId);
            PaxApp.session.setBizAuth(
                    PaxApp.instance.user.isBizAuth);
            PaxApp.session.setDoorMan(
                    PaxApp.instance.user.doorman);
        }
    }

    /**
     * Looks for a running process named exactly like the package with IMPORTANCE_FOREGROUND; a
     * null process list counts as background.
     */
    public boolean isAppForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        String currentPackageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals(currentPackageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the configuration to defaults on every call, so settings such as font scale are
     * replaced by default values; a failing update is only logged.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        try {
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Activity.isDestroyed exists only from API 17. On older versions isFinishing takes its place,
     * and it turns true as soon as finishing starts, before destruction.
     */
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return super.isFinishing();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see the new intent instead of the one that created the
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        for(WebView appWebview : webViews){
            appWebview.destroy();
        }
        if (this.fromOutside && app.getActivityCount() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
        // The reference is cleared only when the dialog was still showing.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Created on first use by showLoadingDialog and reused after that.
     */
    public DialogUtil.PassengerDialog loadingDialog;

    /**
     * Keeps one dialog: a showing dialog is dismissed and shown again, and a new one is created
     * only when none exists and activityContext is set.
     */
    public void showLoadingDialog() {
        if (this.loadingDialog != null) {
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        } else if (this.activityContext != null) {
            this.loadingDialog = DialogUtil.createLoadingDialog(this.activityContext);
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** A rejected token sends the user from the screen in front to log in again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginTokenInvalid(LoginTokenInvalid data) {
        // Every registered activity receives the event, so this check keeps the login dialog to a
        // single screen.
        if (this == ActivityTracker.getInstance().getCurrentActivity()) {
            LoginUtil.showLoginDialogOrNot(this, data.status);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void forceOffline(ForceOfflineData data) {
        // offlineForced makes this run once across all registered activities: the first one to
        // receive the event sets it, and the others skip. The steps are to drop the user, close
        // the drawer, open ForceOffActivity, stop the socket, clear the stored login and broadcast
        // the logout.
        if (data != null&&!PaxApp.instance.offlineForced ) {
            PaxApp.instance.offlineForced =true;
            PaxApp.instance.user = null;
            EventBus.getDefault().post(new MyTripCloseDrawer(true));
            startActivity(
                    new Intent(this.activityContext, ForceOffActivity.class));
            PaxApp.instance.getSocketClient().stop();
            PaxApp.session.clearLoginData();
            // Removes the phone and token keys through PrefsUtil, the same key names saveUser
            // wrote.
            PrefsUtil.remove("phone",this.activityContext);
            PrefsUtil.remove("token",this.activityContext);
            this.sendBroadcast(
                    new Intent(PassengerUtils.logoutAction));
        }
    }
}
