/*
 * Application subclass that builds process-wide state at startup and exposes it through public
 * fields. onCreate derives the service URLs from one server setting, reads version and channel
 * from the package, starts analytics and image loading, creates the two config stores, restores
 * phone and token, then starts the network watcher, socket client and long-connection service.
 * Lifecycle callbacks forward each resume and stop to ActivityTracker, while addActivity and
 * removeActivity keep a separate list that getActivityCount reports. The static instance points at
 * this object once onCreate has run.
 */
package com.valmetor.gbpassenger;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.valmetor.gbpassenger.domain.bean.HotTime;
import com.dalrelin.paxapp.bean.AdImaListEntity;
import com.dalrelin.paxapp.bean.CityBean;
import com.dalrelin.paxapp.bean.DailyDriverInfo;
import com.dalrelin.paxapp.bean.FavorAddressBean;
import com.dalrelin.paxapp.bean.QueryAdsResponse;
import com.dalrelin.paxapp.bean.UserBean;
import com.dalrelin.paxapp.config.LocationConfig;
import com.dalrelin.paxapp.config.PassengerConfig;
import com.dalrelin.paxapp.service.LongConnService;
import com.dalrelin.paxapp.socket.SocketService;
import com.dalrelin.paxapp.socket.util.NetStatusWatcher;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaxApp extends Application {
    /**
     * Assigned at the start of onCreate; null until the framework calls it.
     */
    public static PaxApp instance=null;
    public LatLng currentLatLng;
    public LatLng lastLatLng;
    public AMapLocation currentLocation;
    public String cityName = "";
    public String chooseCityName = "";
    public boolean initialized = false;
    public String deviceToken = "";
    public long startTime = 0;
    public long lastTime = 0;
    public long interval = 1;
    public String phone = "";
    public  String userId = "";
    public  String city = "";
    public  String orderId = "";
    public String lastKeyword = "";
    public Map<String, CityBean.CityEntity> cityByName = new HashMap<String, CityBean.CityEntity>();
    public Map<String, CityBean.CityEntity> cityByCode = new HashMap<String, CityBean.CityEntity>();
    public ArrayList<CityBean.CityEntity> hotCities = new ArrayList<CityBean.CityEntity>();
    public ArrayList<CityBean.CityEntity> allCities = new ArrayList<CityBean.CityEntity>();
    public Map<String, CityBean.CityEntity> cityByPinyin = new HashMap<String, CityBean.CityEntity>();
    public Map<String, CityBean.CityEntity> cityById = new HashMap<String, CityBean.CityEntity>();
    public Map<String, CityBean.CityEntity> getBusCityNameMap = new HashMap<String, CityBean.CityEntity>();
    public Map<String, CityBean.CityEntity> getBusCityIdMap = new HashMap<String, CityBean.CityEntity>();
    public String busChooseCityName = "";

    public static String versionName = "";
    /**
     * Replaced in onCreate by the TD_CHANNEL_ID manifest meta-data; if that key is absent,
     * Bundle.getString returns null and null is what both analytics inits receive.
     */
    public static String channelId = "AnZhi_1";
    public UserBean user = null;
    public String nickname = "";
    public String token = "";
    public FavorAddressBean favorAddress = null;

    public ArrayList<AdImaListEntity> adImages = new ArrayList<AdImaListEntity>(); //图片库

    public ArrayList<QueryAdsResponse.PollAds> pollAds = new ArrayList<QueryAdsResponse.PollAds>(); //轮询队列的配置
    public static int retryCount = 0;

    public Boolean flagA=true;
    public Boolean flagB=false;
    public Boolean flagC=false;
    public static List<DailyDriverInfo> dailyDriverInfos = new ArrayList<>();
    public static ArrayList<HotTime> hotTimes = new ArrayList<HotTime>();
    private NetStatusWatcher netStatusWatcher;

    public String signSecret = "YOUR_SIGN_SECRET";

    public boolean isDebug = false;

    /**
     * Created in onCreate; static so code without a PaxApp reference can reach them, but null
     * until onCreate runs.
     */
    public static PassengerConfig session;
    public static LocationConfig store;

    public boolean isForeground = false;
    public boolean isInBackground = false;
    public boolean offlineForced = false;
    public boolean loginDialogShowing = false;

    public int netState = 1;

    public static String extra = "";

    /**
     * Created near the end of onCreate, so addActivity or getActivityCount before that point would
     * throw NullPointerException.
     */
    private ArrayList<Activity> activities;

    private SocketService socketClient;
    public boolean homeAdShowing = false;
    public String taxiLink;
    public static int savePickDriverNum = 0;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
        // be loaded on devices without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything started later in onCreate can already reach the application
        // through instance.
        instance=this;
        // The one server setting, read once: the system property gbpassenger.server, by default
        // the stand-in server on this machine.
        String server = System.getProperty("gbpassenger.server", "http://127.0.0.1:8080");
        // For a server value S, serviceUrl and URL_BASE become S/car-rest/webservice while
        // BUS_URL_BASE is S itself.
        PassengerUtils.serviceUrl = server + "/car-rest/webservice";
        Constants.URL_BASE = PassengerUtils.serviceUrl;
        Constants.BUS_URL_BASE = server;
        startTime = System.currentTimeMillis();
        // Registered before any activity is created, so ActivityTracker sees the very first
        // resume.
        registerLifecycleCallbacks();

        try {
            PackageManager manager;
            PackageInfo info = null;
            manager = this.getPackageManager();
            // Looks the package up by a fixed name; if that fails the stack trace is printed and
            // versionName stays empty, which is what session.setVersion then stores.
            info = manager.getPackageInfo("com.valmetor.gbpassenger", 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取自定义渠道号
        try {
            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Channel id comes from manifest meta-data and is used by both analytics SDKs below.
            channelId = appInfo.metaData.getString("TD_CHANNEL_ID");
            System.out.println("TDLOG->>PaxApp"+channelId);
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught; on it the default channel is kept and logged.
            System.out.println("TDLOG->>PaxApp"+channelId);
        }

        //======================================= TalkingData =======================================//
        TCAgent.LOG_ON = false;
        // Analytics must be initialized with the channel already resolved above, which is why this
        // follows the two package lookups.
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID",channelId);
        // Makes the analytics SDK report uncaught exceptions as well.
        TCAgent.setReportUncaughtExceptions(true);

        TalkingDataAppCpa.init(this, "YOUR_TALKINGDATA_CPA_APP_ID", channelId);
        //======================================= TalkingData =======================================//


        AppContextManager.getInstance().init(getApplicationContext());
        // Uses the library's default configuration; ImageLoader has to be initialized before any
        // image is displayed through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        //---------------------------------------------------------------------//
        store=new LocationConfig(getApplicationContext());
        // Location is switched off in the store on every process start.
        store.setLocationEnabled(false);
        //当前应用的版本号
        session = new PassengerConfig(getApplicationContext());

        // Every launch stores the current version, clears the exit flag, stamps the main stop time
        // with now and empties the discount message.
        session.setVersion(versionName);
        session.setExit(false);
        session.setMainStopTime(System.currentTimeMillis());
        session.setDiscountMessage("");
        //---------------------------------------------------------------------//
        // 数据恢复
        if (TextUtils.isEmpty(session.getPhone()) || TextUtils.isEmpty(session.getToken())) {
            // Runs when either phone or token is missing from the session; both are then
            // overwritten from the package-named preferences, and a missing key there yields an
            // empty string.
            String phone = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("phone","");
            String token = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("token","");
            session.setPhone(phone);
            session.setToken(token);
        }
        //---------------------------------------------------------------------//

        //读取网络状态的变化
        initNetStatusWatcher();
        // Called after the watcher is registered; initSocket only builds a client if none exists
        // yet.
        initSocket();

        //初始化activity栈
        activities = new ArrayList<>();
        // The long connection service starts the socket once a user is logged in.
        startService(new Intent(this, LongConnService.class));
    }

    /** How long a car marker takes to move to its next position: the time between two heartbeats. */
    public int getAnimatTime() {
        // Reads the heartbeat interval from session, so it depends on onCreate having created
        // session.
        return session.getHeartTime();
    }

    public String getRegId() {
        // Asks the push SDK on each call; nothing is cached here.
        return JPushInterface.getRegistrationID(this);
    }

    public SocketService getSocketClient() {
        return socketClient;
    }

    public void initSocket() {
        // Guard makes repeated calls reuse the one client created and initialized on the first
        // call.
        if(socketClient == null){
            socketClient = new SocketService();
            socketClient.init(getApplicationContext());
        }
    }

    /**
     * 监听网络状态的变化
     */
    public void initNetStatusWatcher() {
        // Each call builds and registers a new watcher and replaces the field, so onCreate is the
        // single place calling it.
        netStatusWatcher = new NetStatusWatcher();
        netStatusWatcher.register(this);
    }


    public NetStatusWatcher getNetStatusWatcher() {
        return netStatusWatcher;
    }

    /**
     * 判断应用程序是否在前台
     */
    public boolean isAppInForeground() {
        boolean result = false;
        // Scans running processes for one named exactly like this package with foreground
        // importance; a null process list gives false.
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // 获取应用程序包名
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) &&
                        appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /*
     * 添加Activity的引用进栈，方便管理
     */

    public void addActivity(Activity activity) {
        // No duplicate check: adding the same activity twice counts it twice.
        activities.add(activity);
    }

    /**
     * 移出Activity的引用
     */

    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        // remove(Object) drops only the first matching entry, so a duplicate added twice leaves
        // one copy behind.
        if (activities.indexOf(activity) != -1) {
            activities.remove(activity);
        }
    }

    /**
     * 统计当前正在运行的Activity个数
     */

    public int getActivityCount() {
        // Counts only activities passed to addActivity, not those seen by the lifecycle callbacks.
        return activities.size();
    }

    /**
     * registerActivityLifecycleCallbacks exists from API 14, which the annotation marks as the
     * target level.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume hands the activity to the tracker, raising its count and updating
                // the resumed reference.
                ActivityTracker.getInstance().onActivityChanged(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Each stop passes null, lowering the tracker's count while leaving the last
                // resumed reference in place.
                ActivityTracker.getInstance().onActivityChanged(null);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });
    }
}
