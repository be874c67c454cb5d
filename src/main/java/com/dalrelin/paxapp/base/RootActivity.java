/*
 * Base activity that every screen of the app extends, tying each screen into app-wide login,
 * device and foreground state. Each setContentView overload runs one setup chain that registers
 * with EventBus, loads device info once, may silently log in again from encrypted saved
 * credentials, and then calls the subclass hooks in a fixed order. onStart, onResume and onStop
 * keep shared timestamps on PaxApp, which decide whether a returning user sees the recommend
 * splash screen and whether flagB is set. A ForceOfflineData event tears down the session: it
 * drops the socket, stored credentials and the in-memory user.
 */
package com.dalrelin.paxapp.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.PrefsUtil;
import com.valmetor.gbpassenger.utils.AesCipher;
import com.valmetor.gbpassenger.utils.DeviceUtils;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.activity.ForceOffActivity;
import com.dalrelin.paxapp.activity.RecommendSplashActivity;
import com.dalrelin.paxapp.bean.UserBean;
import com.dalrelin.paxapp.bean.data.ForceOfflineData;
import com.dalrelin.paxapp.bean.data.MyTripCloseDrawer;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.home.MainActivity1;
import com.dalrelin.paxapp.service.LocationService;
import com.dalrelin.paxapp.support.ActivityReleaser;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RootActivity extends FragmentActivity {

    protected Context context;
    public DialogUtil.PassengerDialog progressDialog;
    /**
     * Set once the splash check has run in the current foreground session; onStop clears it when
     * the whole app leaves the foreground.
     */
    protected boolean recommendShown = false;
    /**
     * appInForeground holds what isAppOnForeground returned at the last onStop, so onResume can
     * tell a return from the background apart from moving between screens.
     */
    protected boolean appInForeground = true, activityVisible = true;
    private Bundle savedState;
    /**
     * Read from the "fromOutSide" intent extra; onDestroy uses it to decide whether MainActivity1
     * must be reopened.
     */
    private boolean fromOutside;
    /**
     * WebViews handed over by subclasses, destroyed together in onDestroy.
     */
    private List<WebView> recycledWebViews;
    private PaxApp paxApp;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        savedState = bundle;
        context = this;
        initComponents();
        recycledWebViews = new ArrayList<>();
        paxApp = (PaxApp) getApplication();
        paxApp.addActivity(this);
        fromOutside = getIntent().getBooleanExtra("fromOutSide", false);
    }

    /**
     * With two or more listeners, the first goes to the back button and the second to the right
     * button; with null or no listeners, back simply finishes this activity. An empty or null
     * strRight hides the right button.
     */
    protected void setTitleBar(String strTitle, String strRight, View.OnClickListener... onClickListener) {
        TextView head_title = (TextView) findViewById(R.id.head_title);
        View backView = findViewById(R.id.btn_back);
        TextView rightBtn = (TextView) findViewById(R.id.btn_right);
        head_title.setText(strTitle);
        if (!TextUtils.isEmpty(strRight)) {
            rightBtn.setText(strRight);
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
        if (onClickListener != null) {
            if (onClickListener.length > 0) {
                backView.setOnClickListener(onClickListener[0]);
            }
            if (onClickListener.length > 1) {
                rightBtn.setOnClickListener(onClickListener[1]);
            } else {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        finish();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } else {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads end here, so the setup chain runs only after the layout exists and
        // findViewById in initViews can find its views.
        initContent();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initContent();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initContent();
    }

    protected Bundle getSavedState() {
        return savedState;
    }

    @Override
    protected void onStart() {
        super.onStart();
        cacheUserInfo();
        // Only MainActivity1 can set flagB, and only after more than 300000 ms (5 minutes) idle:
        // last active at 0 and now 300001 sets it. Any other activity clears it.
        if (this instanceof MainActivity1) {
            long curTime = System.currentTimeMillis();
            if (curTime - PaxApp.prefs.getLastActiveTime() > 300000) {
                PaxApp.global.flagB = true;
            }
        } else {
            PaxApp.global.flagB = false;
        }

        // Written after the check so the gap above is measured against the previous start or stop.
        PaxApp.prefs.setLastActiveTime(System.currentTimeMillis());
    }

    /**
     * Copies the logged-in user into PaxApp.prefs, storing the phone and token encrypted with
     * signSecret; it does nothing while no user is loaded.
     */
    private void cacheUserInfo() {
        if (PaxApp.global != null && PaxApp.global.user != null) {
            String phone = PaxApp.global.user.userName;
            String token = PaxApp.global.user.token;
            String cipherPhone = "";
            String cipherToken = "";
            try {
                cipherPhone = AesCipher.encrypt(PaxApp.global.signSecret, phone);
                cipherToken = AesCipher.encrypt(PaxApp.global.signSecret, token);
            } catch (Exception e) {
                cipherPhone = "";
            }
            PaxApp.prefs.setPhone(cipherPhone);
            PaxApp.prefs.setToken(cipherToken);
            PaxApp.prefs.setName(PaxApp.global.user.name);
            PaxApp.prefs.setCustomerId(PaxApp.global.user.customerId);
            PaxApp.prefs.setBizAuth(PaxApp.global.user.isBizAuth);
            PaxApp.prefs.setDoorman(PaxApp.global.user.doorman);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus unregistration must follow the registration made in initContent, or the bus
        // would keep a reference to this destroyed activity.
        ActivityReleaser.release();
        dismissProgress();
        EventBus.getDefault().unregister(this);
        paxApp.removeActivity(this);
        // When an activity opened from outside the app is the last one left, MainActivity1 is
        // started so closing it lands on the home screen rather than leaving the app.
        if (fromOutside && paxApp.getActivityCount() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
        for (WebView wv : recycledWebViews) {
            wv.destroy();
        }
    }

    public void addWebViewToRecycleList(WebView webView) {
        recycledWebViews.add(webView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17; older devices fall back to isFinishing.
        if (Build.VERSION.SDK_INT >= 17) {
            return super.isDestroyed();
        } else {
            return super.isFinishing();
        }
    }

    /**
     * 初始化设备信息
     */
    private void initDeviceInfo() {
        // cityId is a static field, so the empty check lets this block run once per process and
        // not once per screen.
        if (PassengerUtils.cityId.equals("")) {
            PassengerUtils.phoneNumber = DeviceUtils.getPhoneNumber(this);
            PassengerUtils.cityId = DeviceUtils.getCityId(this);
            PassengerUtils.cityName = DeviceUtils.getCityNamePrefix() + DeviceUtils.getCityNameSuffix();
            PassengerUtils.userName = DeviceUtils.getUserName();
            PassengerUtils.token = DeviceUtils.getToken(this);
            PassengerUtils.language = DeviceUtils.getLanguage(this);
            // After cityId is filled, which autoLogin needs before it sends anything.
            if (PaxApp.global.user == null) {
                autoLogin();
            }
        }
    }

    private void autoLogin() {
        // Reads the encrypted values that saveUser writes under the package-named preferences
        // file.
        String phone = getSharedPreferences(getPackageName(), 0).getString("phone", "");
        String token = getSharedPreferences(getPackageName(), 0).getString("token", "");
        String plainPhone = "";
        String plainToken = "";
        try {
            plainPhone = AesCipher.decrypt(PaxApp.global.signSecret, phone);
            plainToken = AesCipher.decrypt(PaxApp.global.signSecret, token);
        } catch (Exception e) {
            plainPhone = "";
        }

        // Relogin needs all three values: if decrypting throws, or a value was never stored, the
        // request is not sent.
        if (!"".equals(plainToken) && !"".equals(plainPhone) && !"".equals(PassengerUtils.cityId)) {
            PassengerApi.relogin(plainToken, plainPhone, new RequestCallback() {

                @Override
                public void onSuccess(Object objct) {
                    try {
                        JSONObject jsonObject = (JSONObject) objct;
                        String returnCode = jsonObject.getString("returnCode");
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<UserBean>() {
                        }.getType();
                        // Return codes "0", "136" and "117" are all saved the same way; any other
                        // code leaves the user null.
                        if ("0".equals(returnCode)) {
                            saveUser(objct, gson, type);
                        } else if (returnCode.equals("136")) {
                            saveUser(objct, gson, type);
                        } else if (returnCode.equals("117")) {
                            saveUser(objct, gson, type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String fail) {
                }

                private void saveUser(Object objct, Gson gson, java.lang.reflect.Type type) {
                    // The whole response object is parsed as a UserBean, which becomes the global
                    // user that other screens read.
                    UserBean users = gson.fromJson(objct.toString(), type);
                    PaxApp.global.user = users;
                    PassengerUtils.orderId = PaxApp.global.user.token;
                    // Listeners registered for loginAction learn about the new session from this
                    // broadcast.
                    sendBroadcast(new Intent(PassengerUtils.loginAction));
                    String phone = PaxApp.global.user.userName;
                    String token = PaxApp.global.user.token;
                    String cipherPhone = "";
                    String cipherToken = "";
                    try {
                        cipherPhone = AesCipher.encrypt(PaxApp.global.signSecret, phone);
                        cipherToken = AesCipher.encrypt(PaxApp.global.signSecret, token);
                    } catch (Exception e) {
                        cipherPhone = "";
                    }
                    PaxApp.prefs.setPhone(cipherPhone);
                    PaxApp.prefs.setToken(cipherToken);
                    PaxApp.prefs.setName(PaxApp.global.user.name);
                    PaxApp.prefs.setCustomerId(PaxApp.global.user.customerId);
                    PaxApp.prefs.setBizAuth(PaxApp.global.user.isBizAuth);
                    PaxApp.prefs.setDoorman(PaxApp.global.user.doorman);

                    List<String> hosts = PaxApp.global.user.socketHosts;
                    if (TextUtils.isEmpty(PaxApp.prefs.getHost()) && hosts != null && hosts.size() > 0) {
                        String hostStr = hosts.get(0);
                        String[] parts = hostStr.split(":");
                        if (parts.length > 0) {
                            PaxApp.prefs.setHost(parts[0]);
                            if (parts.length > 1) {
                                PaxApp.prefs.setPort(parts[1]);
                            }
                        }
                    }

                    // This file is the one autoLogin reads from, so these writes let the next cold
                    // start log in without user input; commit writes synchronously.
                    SharedPreferences preferences3 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor11 = preferences3.edit();
                    editor11.putString("phone", cipherPhone);
                    TalkingDataAppCpa.onLogin(PaxApp.global.user.userName);

                    editor11.putString("token", cipherToken);
                    editor11.commit();
                }
            });
        }
    }

    /**
     * Runs inside onCreate before the content view is set, so the view-based hooks have not run
     * yet.
     */
    protected void initComponents() {
        // Override this method, and do some preparation for onCreate event.
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        activityVisible = true;
        // The splash check runs at most once per foreground session, and only after the app was in
        // the background for more than 300000 ms, counted from the startTime that onStop records.
        if (!recommendShown) {
            recommendShown = true;
            if (System.currentTimeMillis() - PaxApp.global.startTime > 300000
                    && !appInForeground) {
                if (!getSharedPreferences(getPackageName(), 0).getString("recommendsplashpic", "")
                        .equals("")) {
                    // The splash opens only when the current time lies strictly between lastTime
                    // and interval and a splash picture has been saved; at or outside either bound
                    // nothing is started.
                    if (System.currentTimeMillis() <= PaxApp.global.lastTime
                            || System.currentTimeMillis() >= PaxApp.global.interval) {
                    } else {
                        startActivity(new Intent(context, RecommendSplashActivity.class).putExtra("isBackground", true));
                    }
                }
                // Set back here so the check does not pass again until the next onStop finds the
                // app in the background.
                appInForeground = true;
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
        activityVisible = false;
        // When the whole app has left the foreground, the next return starts a new session: the
        // splash check is re-armed, the background start time is recorded, the dialog flag is
        // reset and location updates stop.
        appInForeground = isAppOnForeground();
        if (!appInForeground) {
            recommendShown = false;
            PaxApp.global.startTime = System.currentTimeMillis();
            PassengerUtils.hasShownDialog = false;
            context.stopService(new Intent(context, LocationService.class));
        }
        // Shared with onStart, which measures idle time from this value.
        PaxApp.prefs.setLastActiveTime(System.currentTimeMillis());
    }

    /**
     * Scans running processes for one whose name equals the package name and whose importance is
     * IMPORTANCE_FOREGROUND; a null process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Resources getResources() {
        // Each call applies a freshly defaulted Configuration to the returned Resources before the
        // caller reads them; a failure is only logged and the Resources are still returned.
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
     * Order matters: views are found before listeners attach to them, and data loads before event
     * wiring.
     */
    private void initContent() {
        try {
            EventBus.getDefault().register(this);
            initDeviceInfo();
            initViews();
            initListeners();
            initData();
            initEvents();
        } catch (Exception e) {
            // If any step throws, device info and a relogin are still tried, so a failing subclass
            // hook does not also leave the session unrestored.
            initDeviceInfo();
            if (PaxApp.global.user == null) {
                autoLogin();
            }
            e.printStackTrace();
        }
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initEvents() {
    }

    protected void initData() {
    }

    /**
     * An existing dialog is reused, dismissed first if already showing and then shown again; one
     * is only created when none exists or the activity is finishing, and with a null context
     * nothing is shown.
     */
    public void showProgress() {
        if (progressDialog != null && !isFinishing()) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        } else {
            if (context != null) {
                progressDialog = DialogUtil.createLoadingDialog(context);
            }
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Event Bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void forceOffline(ForceOfflineData data) {
        // Every live activity receives this event, and the shared forcedOffline flag lets only the
        // first one act on it.
        if (data != null && !PaxApp.global.forcedOffline) {
            PaxApp.global.forcedOffline = true;

            // Asks subscribers to close the trip drawer before the force-off screen opens.
            EventBus.getDefault().post(new MyTripCloseDrawer(true));

            startActivity(new Intent(context, ForceOffActivity.class));

            // socket close
            PaxApp.global.getSocketClient().disconnect();

            // Clears the saved preferences and the package-named phone and token entries, so
            // autoLogin finds nothing on the next start.
            PaxApp.prefs.clear();
            PrefsUtil.remove("phone", context);
            PrefsUtil.remove("token", context);
            PaxApp.global.user = null;
            sendBroadcast(new Intent(PassengerUtils.logoutAction));
        }
    }
}
