/*
 * Runs the passenger home screen: it fetches the service groups from the server, shows them as a
 * tab strip, and swaps one child fragment per group into a container below it. A tab click maps
 * the strip position to a group id and then to a HomeTab. selectTab then either shows the tab at
 * once or first asks the server (daily charter, taxi link), or opens the overseas web page
 * instead. showTab is the one place that changes currentTab and currentFragment. Besides the tabs,
 * it drives a home advertising popup with a carousel, an all-services grid overlay, and a login
 * broadcast handler that resets the tabs and may show trip or account dialogs. initListener uses
 * mainActivity and the views, so it relies on loadData and initViews having run first.
 */
package com.dalrelin.paxapp.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.DriverRateActivity;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.activity.MySelfTripActivity;
import com.dalrelin.paxapp.activity.OrderPayActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.adapter.CarouselHomeAdPagerAdapter;
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.dalrelin.paxapp.adapter.NavigationGroupAdapter;
import com.dalrelin.paxapp.base.RootFragment;
import com.dalrelin.paxapp.bean.AdImaListEntity;
import com.dalrelin.paxapp.bean.CurrentTripCountBean;
import com.dalrelin.paxapp.bean.NavigationGroupListBean;
import com.dalrelin.paxapp.bean.QueryAdsResponse;
import com.dalrelin.paxapp.bean.ResponseSettingBean;
import com.dalrelin.paxapp.bean.data.CurrentRedMessage;
import com.dalrelin.paxapp.bean.data.HtmlJumpLink;
import com.dalrelin.paxapp.bean.data.Relogion;
import com.dalrelin.paxapp.helper.AdsUtil;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.IntentUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.helper.TDHelper;
import com.dalrelin.paxapp.push.WebSchemeRedirect;
import com.dalrelin.paxapp.view.CarouselViewPager;
import com.dalrelin.paxapp.view.MessageCountView;
import com.dalrelin.paxapp.view.SmartTabLayout;
import com.dalrelin.paxapp.view.indicators.IndicatorDotView;
import com.dalrelin.paxapp.webView.OverseasWebViewActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick below serves every clickable view registered here and dispatches on the view id.
 */
@NBSInstrumented
public class HomeFragment extends RootFragment implements View.OnClickListener {

    /*---------------------- Member Fields ----------------------*/
    public HomeTab currentTab;
    /**
     * Child fragment now shown in R.id.fragment_container. It stays null until the first showTab,
     * and showTab hides it before showing the next one.
     */
    private Fragment currentFragment;
    private int screenWidth;
    /**
     * Set in loadData by casting the host activity, so the host must be a MainActivity1.
     * Receivers, dialogs and the tab click statistics all go through it.
     */
    private MainActivity1 mainActivity;
    private SmartTabLayout tabLayout;
    private CarouselViewPager adViewPager;
    private IndicatorDotView adIndicator;
    private ImageView carouselImage;
    /**
     * Built once by initAdPopup; its content view holds adViewPager and adIndicator, so those are
     * null until that call.
     */
    private PopupWindow adPopup;
    private MessageCountView messageCountView;//消息数字视图

    /*---------------------- 所有服务视图 ----------------------*/
    private ImageView switchAllServiceButton;
    private ImageView popAllServiceCloseButton;
    private GridView allServiceGrid;
    private LinearLayout allServiceLayout;
    private View navigationOtherView;

    /**
     * True while the all-services grid overlay is visible; showAdPopup and the close clicks hide
     * the overlay and clear it.
     */
    private boolean allServiceShown = false;

    /**
     * Parallel to navigationGroups: index i is both the strip position and the list index of the
     * same group.
     */
    private String[] groupNames;
    private List<NavigationGroupListBean.navigationgroupBean> navigationGroups;
    //==============================海外服务变量==================================
    /**
     * 海外开关未开启时，点击海外入口展示的提示语
     */
    private String overseasMessage;
    /**
     * Holds the latest one-button dialog so onDestroy can dismiss it if it is still showing; each
     * new dialog replaces the reference.
     */
    private DialogUtil.PassengerDialog dialog;
    //====================================================
    /*---------------------- 常量 ----------------------*/
    private static final String SAVE_CURRENT_PAGE = "SAVE_CURRENT_PAGE";

    /**
     * Maps server group ids (code) to the child fragment class shown for that group. The codes
     * come from navigationgroupBean.groupId, while the ordinal, not the code, is what gets saved
     * across recreation.
     */
    public enum HomeTab {
        NORMAL(1, NormalServFragment1.class),
        AIRPORT(2, ServForAirPortFragment.class),
        SEVERALDAYS(3, SeveralDaysServFragment1.class),
        BUS(4, DailyServFragment1.class),
        TAIX(5, TaixServFragemnt.class),
        OVERSEAS(6, OverseasFragment.class),
        BLANK(10, BlankFragment.class);
        public final int code;
        public final Class<? extends Fragment> fragmentClass;
        /**
         * Code-to-tab lookup. get returns null for an unknown id, and a null tab falls through
         * selectTab to showTab, which ignores it. For example, a groupId of 7 makes a click do
         * nothing.
         */
        public static final SparseArray<HomeTab> tabsByCode = new SparseArray<HomeTab>();

        static {
            // Runs after every constant is constructed, so each of the seven codes is present; a
            // duplicate code would keep only the later tab.
            for (HomeTab tab : values()) {
                tabsByCode.put(tab.code, tab);
            }
        }

        HomeTab(int code, Class<? extends Fragment> fragmentClass) {
            this.code = code;
            this.fragmentClass = fragmentClass;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide every view id that initViews and initListener look up, including
        // fragment_container for the child tabs.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tabLayout = (SmartTabLayout) findView(R.id.tab);
        carouselImage = (ImageView) findView(R.id.shou_ad_img_carousel);
        messageCountView = (MessageCountView) findView(R.id.message_count);

        switchAllServiceButton = (ImageView) findView(R.id.switch_all_service);
        popAllServiceCloseButton = (ImageView) findView(R.id.pop_all_service_close);
        allServiceGrid = (GridView) findView(R.id.gv_pop_all_service);
        allServiceLayout = (LinearLayout) findView(R.id.all_service);
        navigationOtherView = findView(R.id.navigation_other);

        // The overlay starts hidden and only showAllServices makes it visible.
        allServiceLayout.setVisibility(View.GONE);
        popAllServiceCloseButton.setOnClickListener(this);
        switchAllServiceButton.setOnClickListener(this);
        navigationOtherView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Must be assigned before initAdPopup and setupCarousel, which pass it on or return early
        // when it is null.
        mainActivity = (MainActivity1) getActivity();
        // The group request is asynchronous, so the tabs appear later; the ad steps run meanwhile.
        loadNavigationGroups();
        // initAdPopup has to come before showCarouselAds and showAdPopup, because both use the
        // popup and its pager.
        initAdPopup();
        showCarouselAds();
        showAdPopup();
        // Fills overseasMessage and the overseas session values that selectTab reads for the
        // OVERSEAS tab.
        loadSystemSettings();
    }

    private void loadNavigationGroups() {
                                                                                                           //查询服务分类
        PassengerApi.getNavigationGroup(new JsonResponseParser<NavigationGroupListBean>() {
            @Override
            public void onResponse(int errorCode, NavigationGroupListBean response, String message) {
                handleNavigationGroups(errorCode, response, message);
            }

            @Override
            protected NavigationGroupListBean parseResponse(String message) throws JSONException {
                                                 //解析服务分类Json
                return  parseNavigationGroups(message);
            }

            public void handleNavigationGroups(int errorCode, NavigationGroupListBean response, String message) {


                // With no groups, the BLANK tab (code 10) is shown and the all-services button is
                // hidden, since there is nothing to list.
                if (response == null || response.navigationgroup == null || response.navigationgroup.size() == 0) {
                    showTab(HomeTab.tabsByCode.get(10));
                    switchAllServiceButton.setVisibility(View.GONE);
                } else {
                    // Keeps the server list as the single source for positions; later lookups
                    // index into it by strip position.
                    navigationGroups = response.navigationgroup;
                    int count = navigationGroups.size();
                    groupNames = new String[count];
                    for(int i = 0; i < count; i++) {
                        groupNames[i] = navigationGroups.get(i).groupName;
                    }
                    switchAllServiceButton.setVisibility(View.VISIBLE);
                    // The all-services button appears only with six or more groups. For example,
                    // five groups hide it, and six show it.
                    if (count < 6) {
                        switchAllServiceButton.setVisibility(View.GONE);
                    }
                    // Builds the strip from groupNames, so the names must be filled first.
                    setupTabs();
                }
            }

            protected NavigationGroupListBean parseNavigationGroups(String responseString) throws JSONException {
                return NavigationGroupListBean.parseJson(responseString);
            }

        });
    }

    public void setupTabs() {
        // Tab positions follow the server order. indexOfGroup gives -1 for a group that is not in
        // the list, and that -1 is passed to addNosmooth unchanged.
        tabLayout.addTextTab(groupNames);
        tabLayout.addNosmooth(indexOfGroup(HomeTab.BUS.code));
        tabLayout.addNosmooth(indexOfGroup(HomeTab.OVERSEAS.code));
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {

            @Override
            public void onTabClicked(int position) {

                //记录postion code
                int groupCode = navigationGroups.get(position).groupId;
                //设置主页标签统计
                TDHelper.onEvent(mainActivity, TDHelper.getPageType(position));
                //根据groupId显示对应标签页
                HomeTab tab = HomeTab.tabsByCode.get(groupCode);

                // The strip itself is not moved here; selectTab or its server callbacks call
                // handlePageSelected where they allow the switch.
                selectTab(tab);
            }
        });
    }

    /**
     * BUS, TAIX and OVERSEAS are gated: the first two wait for a server reply before showing, and
     * OVERSEAS never shows a child tab. Every other tab, or null, goes straight to showTab.
     */
    private void selectTab(final HomeTab tab) {

        if (tab == HomeTab.BUS) {
                                                                                    //查询包天服务状态
            PassengerApi.getDailyCharter(new JsonResponseParser<JSONObject>() {
                //适配
                @Override
                public void onResponse(int errorCode, JSONObject response, String message) {
                    handleDailyCharter(errorCode, response, message);
                }
                //解析
                @Override
                protected JSONObject parseResponse(String message) throws JSONException {
                    return parseDailyCharter(message);
                }

                protected JSONObject parseDailyCharter(String responseString) throws JSONException {
                    return new JSONObject(responseString);
                }
                //处理
                public void handleDailyCharter(int errorCode, JSONObject object, String message) {
                    // A null object means the reply gave no usable body, so a generic
                    // daily-charter notice is shown instead of the tab.
                    if (object == null) {
                        dialog = DialogUtil.createCommonOneButtonDialog(mainActivity, R.string.app_tip, R.string.check_daily, R.string.app_ok);
                        dialog.show();
                    } else {
                        // A missing "mark" defaults to 1, so only an explicit non-1 value opens
                        // the tab. For example, {"mark":0} shows BUS, while {} or {"mark":1} shows
                        // a dialog.
                        int flag = object.optInt("mark", 1);
                        String msg = object.optString("msg");
                        if (flag == 1) {
                            tabLayout.addNosmooth(indexOfGroup(HomeTab.BUS.code));
                            // The server "msg" replaces the built-in notice text when it is
                            // non-empty.
                            dialog = TextUtils.isEmpty(msg) ? DialogUtil.createCommonOneButtonDialog(mainActivity, R.string.app_tip, R.string.check_daily, R.string.app_ok) :
                                    DialogUtil.createCommonOneButtonDialog(mainActivity, R.string.app_tip, msg, R.string.app_ok);
                            dialog.show();
                        } else {
                            // The strip is moved to the BUS position before showTab so the
                            // highlighted tab matches the fragment shown.
                            tabLayout.handlePageSelected(indexOfGroup(HomeTab.BUS.code), false);
                            showTab(tab);
                        }
                    }
                }
                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    // The toast text comes from the error code through PassengerUtils, not from
                    // the server message.
                    MyHelper.showToastCenter(getActivity(),PassengerUtils.getErrorMessage(String.valueOf(errorCode)));
                }
            });
        } else if (tab == HomeTab.TAIX) {

                                                                                                     //获取H5链接
            PassengerApi.getH5Link(new JsonResponseParser<HtmlJumpLink>() {
                //适配
                @Override
                public void onResponse(int errorCode, HtmlJumpLink response, String message) {
                    handleH5Link(errorCode, response, message);
                }
                //解析
                @Override
                protected HtmlJumpLink parseResponse(String message) throws JSONException {
                    return parseH5Link(message);
                }

                protected HtmlJumpLink parseH5Link(String responseString) throws JSONException {
                    return null;
                }
                //处理
                public void handleH5Link(int errorCode, HtmlJumpLink response, String message) {
                    // The link is stored on the app instance before the TAIX tab is shown; an
                    // empty link shows the maintenance dialog and leaves the current tab in place.
                    if (!TextUtils.isEmpty(response.taxiLink)) {
                        PaxApp.instance.taxiLink = response.taxiLink;
                        tabLayout.handlePageSelected(indexOfGroup(HomeTab.TAIX.code), false);
                        showTab(tab);
                    } else {
                        dialog = DialogUtil.createCommonOneButtonDialog(mainActivity, R.string.app_tip, "出租车服务正在维护中...", R.string.app_ok);
                        dialog.show();
                    }
                }
                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    // Unlike the BUS request, this error path shows the raw server message.
                    MyHelper.showToastNomal(mainActivity, message);
                }
            });
        }
        // 海外开关开启时展示海外H5页面，否则展示海外提示语
        else if (tab == HomeTab.OVERSEAS) {
            // The switch and URL come from the session, where loadSystemSettings stores them. The
            // web page opens without changing the tab or currentTab.
            if ("1".equals(PaxApp.session.getOverseasSwitch())) {

                OverseasWebViewActivity.start(getActivity(), PaxApp.session.getOverseasUrl(),1);

            } else if (!TextUtils.isEmpty(overseasMessage)) {
                dialog = DialogUtil.createCommonOneButtonDialog(mainActivity, R.string.app_tip, overseasMessage, R.string.app_ok);
                dialog.show();
            }
        } else {
            showTab(tab);

        }
    }

    /**
     * Linear search for the strip position of a group id, or -1 when the id is absent. If the
     * groups are not loaded yet, it starts a reload, but because that request is asynchronous this
     * call still returns -1.
     */
    private int indexOfGroup(int code) {
        if(navigationGroups!=null){
            int count = navigationGroups.size();
            for(int i=0;i<count;i++){
                NavigationGroupListBean.navigationgroupBean group=navigationGroups.get(i);
                if(group.groupId==code){
                    return i;
                }
            }
            return -1;
        }else{
            loadNavigationGroups();
            return -1;
        }

    }

    private void initAdPopup() {
        // The popup's click listener routes every ad click to onAdClicked.
        adPopup = AdsUtil.createHomePageAds(mainActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });
        View contentView = adPopup.getContentView();
        // These two views belong to the popup, not the fragment layout, so they are looked up in
        // the popup content view.
        adViewPager = (CarouselViewPager) contentView.findViewById(R.id.vp_main_ad);
        adIndicator = (IndicatorDotView) contentView.findViewById(R.id.indicator);
    }


    /**
     * 展示广告
     */
    public void showCarouselAds() {
        // Uses the app-wide image list, which loadAds clears and refills; when the list is empty,
        // setupCarousel falls back to a single built-in image.
        final int size = PaxApp.instance.adImages.size();
        setupCarousel(PaxApp.instance.adImages);
    }

    public void showAdPopup() {
        // Hides the all-services overlay first so it is not left open behind the ad.
        if (allServiceShown) {
            allServiceLayout.setVisibility(View.GONE);
            allServiceShown = false;
        }
        // Showing is deferred through the view's message queue. If showAtLocation throws, the
        // exception is logged and carouselImage stays visible with homeAdShowing unchanged.
        carouselImage.post(new Runnable() {
            @Override
            public void run() {
                if (adPopup != null && !adPopup.isShowing()) {
                    try {
                        adPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        // While the popup is up, the small carousel image is hidden and the
                        // app-wide flag is raised; onAdClicked and dismissAdPopupIfShowing undo
                        // both.
                        carouselImage.setVisibility(View.INVISIBLE);
                        PaxApp.instance.homeAdShowing = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Closes the popup and restores the carousel image and flag. A logged-out user is sent to
     * login; a logged-in user gets the pending deep link from the activity intent, a location
     * broadcast, a bus-mark refresh and, while isDebug is false, a trip check.
     */
    public void onAdClicked() {
        if (adPopup.isShowing()) {
            adPopup.dismiss();
        }
        carouselImage.setVisibility(View.VISIBLE);
        PaxApp.instance.homeAdShowing = false;
        //如果用户未登录弹出登陆界面================================
        if (PaxApp.instance.user == null) {
            IntentUtil.redirect(mainActivity, LoginActivity.class, false, null);
        } else {
            //登陆后 判断是跳转
            Uri redirectUri = getActivity().getIntent().getData();
            if (redirectUri != null) {
                // The link comes from the host activity's launch intent data, so the same link is
                // handled again on each ad click while that intent is unchanged.
                WebSchemeRedirect.handleWebClick(getActivity(), redirectUri, null, true);
            }
            //已登录 发出广播
            Intent intent = new Intent("com.dalrelin.paxapp.location_login");
            // This goes through LocalBroadcastManager, so only receivers registered with that
            // manager get it, not the two registered on mainActivity in initListener.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            loadBusMark();

            if (!PaxApp.instance.isDebug) {
                // loadCurrentTrips sets isDebug to true, so through this path the trip check runs
                // at most once while the flag stays set.
                loadCurrentTrips();
            }


        }
        //===========================================================
    }


    /**
     * 登陆广播中调用此行程 信息查看接口，没有行程不显示对话框，有行程根据行程状态判断，显示对应对话框
     */
    private void loadCurrentTrips() {
        // The flag is raised before the request, so later ad clicks skip the check even if this
        // request fails or the user id is empty.
        PaxApp.instance.isDebug = true;
        // Without a session user id, no request is made.
        if (!TextUtils.isEmpty(PaxApp.session.getUserId())) {

                                                                                  //接口
            PassengerApi.getCurrentTripCount(new JsonResponseParser<CurrentTripCountBean>() {
                @Override
                public void onResponse(int errorCode, CurrentTripCountBean response, String message) {
                    handleCurrentTripCount(errorCode, response, message);
                }

                @Override
                protected CurrentTripCountBean parseResponse(String message) throws JSONException {
                                       //parseJson
                    return parseCurrentTripCount(message);
                }

                public void handleCurrentTripCount(int errorCode, final CurrentTripCountBean response, String message) {
                    // Only error code 0 updates the badge and shows the dialog; any other code
                    // leaves both untouched.
                    if (errorCode == 0) {
                        //通知更新消息数量
                        EventBus.getDefault().post(new CurrentRedMessage(response.count));
                        try {
                                                                    //弹出行程提示框
                            showCurrentTripDialog(response);
                        } catch (Exception e) {

                        }
                    }
                }


                //接口请求的bean解析返回类
                protected CurrentTripCountBean parseCurrentTripCount(String responseString) throws JSONException {
                    return CurrentTripCountBean.parseJson(responseString);
                }
            });
        }
    }

    /**
     * Shows a dialog only when trips exist, the server sent text and the user's doorman value is
     * not 1. With an order number, status picks the target: 44 goes to post-pay, 20 to 39 goes to
     * the trip page, an order number containing "B" goes to driver rating, and anything else goes
     * to order pay. For example, status 50 with orderNo "B12" opens DriverRateActivity.
     */
    private void showCurrentTripDialog(final CurrentTripCountBean response) {
        if (response.count != 0 && !TextUtils.isEmpty(response.markedWords) && PaxApp.instance.user.doorman != 1) {
            // The OK text starts empty and each branch below sets it.
            final DialogUtil.PassengerDialog tripDialog = DialogUtil.createCommonTitleDialog(mainActivity, "提示",
                    response.markedWords, "取消", "");
            if (!TextUtils.isEmpty(response.orderNo)) {
                if (response.status != 44) {
                    tripDialog.getOkButton().setText("查看");

                    if (response.status >= 20 &&
                            response.status < 40) {
                        tripDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyOrderTrip.start(mainActivity, response.orderNo, response.orderId, false);
                                tripDialog.dismiss();
                            }
                        });
                    } else if (response.orderNo.contains("B")) {
                        tripDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DriverRateActivity.start(mainActivity, response.orderNo, false);
                                tripDialog.dismiss();
                            }
                        });
                    } else {
                        tripDialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderPayActivity.start(mainActivity, response.orderNo, response.orderId, false);
                                tripDialog.dismiss();
                            }
                        });
                    }
                } else {
                    //以下是待支付的情况
                    tripDialog.getOkButton().setText("立即支付");
                    tripDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //后付费
                            PostPayActivity.start(mainActivity, response.orderNo, response.orderId);
                            tripDialog.dismiss();
                        }
                    });
                }
            } else {
                tripDialog.getOkButton().setText("查看");
                // Without an order number, only institution orders give MySelfTripActivity(false,
                // …); any other non-zero mix gives (true, …). When both counts are 0, no click
                // listener is set here.
                if (response.institutionOrderCount > 0 && response.personalOrderCount == 0) {
                    tripDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MySelfTripActivity.start(mainActivity, false, false);
                            tripDialog.dismiss();
                        }
                    });
                } else if (response.institutionOrderCount != 0 || response.personalOrderCount != 0) {
                    tripDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MySelfTripActivity.start(mainActivity, true, false);
                            tripDialog.dismiss();
                        }
                    });
                }
            }
            tripDialog.show();
        }
    }

    /**
     * Returns whether a popup was actually closed, so a caller can tell if the event was consumed.
     * Unlike onAdClicked, it records a statistics event and only redirects logged-out users.
     * adPopup must already exist, so initAdPopup must have run.
     */
    public boolean dismissAdPopupIfShowing() {
        if (adPopup.isShowing()) {
            adPopup.dismiss();
            TDHelper.onEvent(mainActivity, "关闭首页广告");
            carouselImage.setVisibility(View.VISIBLE);
            PaxApp.instance.homeAdShowing = false;
            if (PaxApp.instance.user == null) {
                IntentUtil.redirect(mainActivity, LoginActivity.class, false, null);
            }
            return true;
        }
        return false;
    }


    //首页广告
    private void setupCarousel(ArrayList<AdImaListEntity> images) {
        // Does nothing before loadData sets mainActivity.
        if (mainActivity != null) {
            if (images != null && images.size() > 0) {
                final CarouselHomeAdPagerAdapter adapter = new CarouselHomeAdPagerAdapter(adViewPager, images, getActivity());
                adViewPager.setAdapter(adapter);
                // The dots appear only when the adapter reports more than one page.
                adIndicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
                adIndicator.setCount(adapter.getCountOfVisual(), 0);
                adViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // Pager positions wrap modulo the visible image count. For example, with 3
                        // images, position 7 selects dot 1.
                        adIndicator.setSelectPosition(position % adapter.getCountOfVisual());
                    }
                });
            } else {
                // Builds a one-item list with a built-in drawable so the popup still has content
                // when no ads are loaded.
                ArrayList<AdImaListEntity> images2 = new ArrayList<>();
                AdImaListEntity entity = new AdImaListEntity();
                entity.imgSrc = "drawable://2130837783";
                images2.add(entity);
                final CarouselHomeAdPagerAdapter adapter = new CarouselHomeAdPagerAdapter(adViewPager, images2, getActivity());
                adViewPager.setAdapter(adapter);
                adIndicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
                adIndicator.setCount(adapter.getCountOfVisual(), 0);
                adViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        adIndicator.setSelectPosition(position % adapter.getCountOfVisual());
                    }
                });
            }
        }
    }


    /**
     * Replaces the app-wide image and poll ad lists with the parsed reply, then rebuilds the
     * carousel on the UI thread. Both outcomes hide the host's loading indicator if the fragment
     * is still attached to a MainActivity1.
     */
    public void loadAds(String cityId) {
        PassengerApi.queryAdByType(cityId, "1066", "1490", new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    Gson gson = new Gson();
                    final QueryAdsResponse res = gson.fromJson(response.toString(), new TypeToken<QueryAdsResponse>() {
                    }.getType());
                    // The lists are cleared and refilled in place, so other holders of the same
                    // list objects see the new ads.
                    PaxApp.instance.adImages.clear();
                    PaxApp.instance.adImages.addAll(res.imgList);
                    PaxApp.instance.pollAds.clear();
                    PaxApp.instance.pollAds.addAll(res.pollAds);
                    // When the fragment is detached, only the lists are updated; a later
                    // showCarouselAds builds the carousel from them.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //创建出对应的轮播广告图
                                setupCarousel(res.imgList);
                            }
                        });
                    }
                }
                if (getActivity() != null && isAdded() && getActivity() instanceof MainActivity1) {
                    ((MainActivity1) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailed(String msg) {
                if (getActivity() != null && isAdded() && getActivity() instanceof MainActivity1) {
                    ((MainActivity1) getActivity()).hideLoading();
                }
            }
        });
    }

    /**
     * Makes a new adapter over navigationGroups on each open, so the grid reflects the latest
     * group list.
     */
    private void showAllServices() {
        allServiceLayout.setVisibility(View.VISIBLE);
        allServiceShown = true;
        allServiceGrid.setAdapter(new NavigationGroupAdapter(getActivity(), navigationGroups));
        allServiceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions past the end of the group list are ignored and leave the overlay open.
                if (position > navigationGroups.size() - 1) {
                    return;
                } else {
                    allServiceLayout.setVisibility(View.GONE);
                    allServiceShown = false;
                    // BUS and OVERSEAS are not preselected in the strip, because selectTab decides
                    // for them: BUS moves the strip only after the server allows it, and OVERSEAS
                    // opens a page or dialog.
                    if (position != indexOfGroup(HomeTab.OVERSEAS.code) && position != indexOfGroup(HomeTab.BUS.code)) {

                        tabLayout.handlePageSelected(position, false);
                    }
                    //记录postion code
                    NavigationGroupListBean.navigationgroupBean group = navigationGroups.get(position);
                    //根据groupId显示对应标签页
                    HomeTab tab = HomeTab.tabsByCode.get(group.groupId);
                    selectTab(tab);
                }
            }
        });
    }

    /**
     * A null reply leaves the overseas session values and overseasMessage unchanged.
     */
    private void loadSystemSettings() {
                                                                                                  //查询系统设置
        PassengerApi.queryParams(new JsonResponseParser<ResponseSettingBean>() {

            @Override
            public void onResponse(int code, ResponseSettingBean responseSettingBean, String message) {
                handleSystemSettings(code, responseSettingBean, message);
            }

            @Override
            protected ResponseSettingBean parseResponse(String message) throws JSONException {
                                                 //解析返回值
                return parseSystemSettings(message);
            }

            public void handleSystemSettings(int code, ResponseSettingBean response, String message) {
                if (response != null) {
                    // Both overseas URLs and the switch are stored in the session, where selectTab
                    // reads the switch and the order page URL.
                    PaxApp.session.setOverseasListUrl(response.sysParams.abroadOrderListPageUrl);
                    PaxApp.session.setOverseasUrl(response.sysParams.abroadOrderPageUrl);
                    PaxApp.session.setOverseasSwitch(response.sysParams.switchX);
                    //海外入口提示语

                    overseasMessage = response.sysParams.abroadKeyMsg;
                }
            }

            protected ResponseSettingBean parseSystemSettings(String responseString) throws JSONException {
                              //返回值解析
                return ResponseSettingBean.parseJson(responseString);
            }

        });
    }

    /**
     * Handles the app login broadcast registered on mainActivity. It refreshes the host, resets to
     * the NORMAL tab, clears the cached service fragments, and then acts on returnCode: "0" sets
     * the socket and checks trips, "117" offers a call, and "136" offers a top-up. Other codes get
     * no extra step.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean login = intent.getBooleanExtra("login", false);
            String result = intent.getStringExtra("returnCode");
            mainActivity.refreshTitle();

            if (login) {

                // The host city id is taken from the stored city before the tabs are reset.
                String curCityId = MyHelper.getCurCityId(PaxApp.store.getCity());
                mainActivity.setCityId(curCityId);

                // Strip position 0 is selected together with NORMAL, so the first server group is
                // expected to be the normal service.
                if (currentTab != HomeTab.NORMAL) {

                    tabLayout.handlePageSelected(0, false);
                    showTab(HomeTab.NORMAL);
                }
                mainActivity.refreshSideMenu();
                mainActivity.refreshUserInfo();

                loadBusMark();
                // Runs after the reset to NORMAL, so the service fragments it removes are not the
                // one on screen.
                clearServiceFragments();

                if (result.equals("0")) {
                    try {
                        // Only the first host is used, split at ":". For example, "host:9000" sets
                        // address "host" and port "9000", while a value without a colon sets only
                        // the address. Errors are logged and the trip check still runs.
                        List<String> socketHosts = PaxApp.instance.user.socketHosts;
                        if (socketHosts != null && socketHosts.size() > 0) {
                            String[] debugSocket = socketHosts.get(0).split(":");
                            if (debugSocket.length > 0) {
                                PaxApp.session.setSocketAddress(debugSocket[0]);
                                if (debugSocket.length > 1) {
                                    PaxApp.session.setSocketPort(debugSocket[1]);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadCurrentTrips();
                } else if (result.equals("117")) {
                    // The dialog cannot be cancelled by back press. Its OK button opens the dialer
                    // with the support number, and if starting the dialer throws, a toast asks the
                    // user to allow calls.
                    final DialogUtil.PassengerDialog tipDialog = DialogUtil.createCommonTitleDialog(mainActivity, "提示", getString(R.string.alert_account_exception), "取消", "确定");
                    tipDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent callService = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:400-555-0100"));
                                startActivity(callService);
                            } catch (Exception e) {
                                MyHelper.showToastNomal(getActivity(), "您已经禁止本APP拨打电话，请到权限应用设置中的权限设置选择允许拨打电话");
                            }
                            tipDialog.dismiss();
                        }
                    });
                    tipDialog.setCancelable(false);
                    tipDialog.show();
                } else if (result.equals("136")) {
                    //余额不足
                    final DialogUtil.PassengerDialog tipDialog = DialogUtil.createCommonTitleDialog(mainActivity, "提示",
                            "您的账户余额不足，请充值!", "取消", "确定");
                    // OK opens AccountActivity for a top-up; cancel only closes the dialog.
                    tipDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), AccountActivity.class));
                            tipDialog.dismiss();
                        }
                    });
                    tipDialog.setCancelable(false);
                    tipDialog.show();
                }
            }

        }
    };

    /**
     * Login broadcasts arrive on PassengerUtils.loginAction through mainActivity.
     */
    private IntentFilter loginFilter = new IntentFilter(PassengerUtils.loginAction);

    /**
     * Registered with the logout action filter; on that broadcast it only refreshes the host
     * title.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mainActivity.refreshTitle();
        }
    };

    private IntentFilter locationFilter = new IntentFilter(PassengerUtils.logoutAction);

    /**
     * 当主页重新显示时
     */
    @Override
    public void onResume() {
        super.onResume();
        // Tells the carousel the lifecycle stage: 0 here, 1 in onPause and 2 in onDestroy.
        adViewPager.setLifeCycle(0);
        // Retries the group request whenever the tabs never loaded, for example after a failed
        // first request.
        if (navigationGroups == null || navigationGroups.size() == 0) {
            loadNavigationGroups();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        adViewPager.setLifeCycle(1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Subscribes onMessageReceived; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Both receivers are registered on mainActivity, where the app sends the login and logout
        // broadcasts, and must be unregistered on it in onDestroy.
        mainActivity.registerReceiver(loginReceiver, loginFilter);
        mainActivity.registerReceiver(locationReceiver, locationFilter);
        // The back button and the carousel image both dispatch through onClick.
        findView(R.id.btn_backspace).setOnClickListener(this);
        carouselImage.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(CurrentRedMessage msg) {
        // A message flag with an empty badge turns the dot on or off from the per-city map in the
        // session. A new count replaces the badge, and a drop to 0 falls back to the same per-city
        // dot. For example, a count going from 3 to 0 clears the number and then shows the dot
        // only if the map holds "true" for the current city.
        if (msg != null) {
            if (msg.isMessage && messageCountView.getCount() == 0) {
                Map<String, String> messageCityMap = MyHelper.transStringToMap(PaxApp.session.getMessageCityMap());
                messageCountView.setMessageVisibility("true".equals(messageCityMap.get(MyHelper.getCurCityId(PaxApp.store.getCity()))));
            } else if (!msg.isMessage && messageCountView.getCount() != msg.count) {
                messageCountView.setMessageCount(msg.count);
                if (msg.count == 0) {
                    Map<String, String> messageCityMap = MyHelper.transStringToMap(PaxApp.session.getMessageCityMap());
                    messageCountView.setMessageVisibility("true".equals(messageCityMap.get(MyHelper.getCurCityId(PaxApp.store.getCity()))));
                }
            }
        }

    }

    /**
     * Reads "msg", not "mark", as an int, with 0 when it is missing. Only 1 sets the session flag
     * true and calls addNosmooth on the BUS position; any other value clears the flag.
     */
    private void loadBusMark() {
                                                                                                //查询是否服务可用
        PassengerApi.getDailyCharter(new JsonResponseParser<JSONObject>() {

            @Override
            public void onResponse(int errorCode, JSONObject response, String message) {
                handleBusMark(errorCode, response, message);
            }

            @Override
            protected JSONObject parseResponse(String message) throws JSONException {
                return parseBusMark(message);
            }

            protected JSONObject parseBusMark(String responseString) throws JSONException {
                return new JSONObject(responseString);
            }

            public void handleBusMark(int errorCode, JSONObject response, String message) {
                if (response != null) {
                    int flag = response.optInt("msg");
                    PaxApp.session.setMessageFlag(flag == 1);
                    if (flag == 1) {
                        tabLayout.addNosmooth(indexOfGroup(HomeTab.BUS.code));
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Teardown follows setup in reverse: EventBus, then the carousel stage, then both
        // receivers on mainActivity, then any open popup and dialog.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // 停止广告轮播
        adViewPager.setLifeCycle(2);
        mainActivity.unregisterReceiver(loginReceiver);
        mainActivity.unregisterReceiver(locationReceiver);
        if (adPopup != null && adPopup.isShowing()) {
            adPopup.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each overlay-closing branch clears allServiceShown together with hiding the layout, so
        // the flag and the visibility stay in step.
        switch (v.getId()) {
            //展示广告
            case R.id.shou_ad_img_carousel:
                showAdPopup();
                break;
            //呼出设置菜单
            case R.id.btn_backspace:
                // The overlay is hidden before the side menu opens, so the menu is not drawn over
                // it.
                allServiceShown = true;
                allServiceLayout.setVisibility(View.GONE);
                allServiceShown = false;

                mainActivity.openSideMenu();
                break;
            case R.id.switch_all_service:
                showAllServices();
                break;
            case R.id.pop_all_service_close:
                allServiceLayout.setVisibility(View.GONE);
                allServiceShown = false;
                break;
            case R.id.navigation_other:
                allServiceLayout.setVisibility(View.GONE);
                allServiceShown = false;
                break;
            default:
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only after the groups have loaded, so recreation before that restores the default
        // tab.
        if (navigationGroups != null) {
            outState.putInt(SAVE_CURRENT_PAGE, currentTab.ordinal());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // A missing key reads as 0, the ordinal of NORMAL. For example, a saved 4 restores
            // TAIX.
            HomeTab tab = HomeTab.values()[savedInstanceState.getInt(SAVE_CURRENT_PAGE)];

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Hides every tagged child except the restored one, which the framework may have
            // re-added visible, and runs the transaction at once so showTab sees a settled state.
            for (HomeTab i : HomeTab.values()) {
                if (i != tab) {
                    Fragment fragment = fragmentManager.findFragmentByTag(getTabTag(i));
                    if (fragment != null) {
                        transaction.hide(fragment);
                    }
                }
            }
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();

            // After recreation currentTab is null, so showTab proceeds, finds the existing
            // fragment by tag and shows it rather than creating a new one.
            tabLayout.handlePageSelected(indexOfGroup(tab.code), false);
            showTab(tab);
        } else {
            tabLayout.handlePageSelected(0, false);
            showTab(HomeTab.NORMAL);
        }
    }

    /**
     * Selects strip position 0 and shows NORMAL; if NORMAL is already current, showTab does
     * nothing.
     */
    public void resetToNormal() {
        tabLayout.handlePageSelected(0, false);
        showTab(HomeTab.NORMAL);
    }

    public void showTab(HomeTab tab) {
        // A null tab or the tab already shown is ignored. Otherwise the current child is hidden,
        // and the target is reused by its tag or created and added.
        if (tab != null && currentTab != tab) {
            String tag = getTabTag(tab);

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.show(fragment);
            } else {
                // When the fragment is detached, it returns before committing, so neither
                // currentTab nor currentFragment changes.
                if (getActivity() == null) {
                    return;
                }
                fragment = Fragment.instantiate(getActivity(), tab.fragmentClass.getName());
                transaction.add(R.id.fragment_container, fragment, tag);
            }
            // State loss is allowed so the switch also works after state is saved, and pending
            // transactions run at once so the new child is attached before the host is told.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();

            // The host learns the new child first, so the old child then finds it is no longer
            // current and runs its hidden hook, and the new child finds it is and runs its selected
            // hook.
            mainActivity.onFragmentChanged(fragment);
            if (currentFragment instanceof HomeChildFragment) {
                ((HomeChildFragment) currentFragment).pageInVisable();
            }
            currentTab = tab;
            currentFragment = fragment;
            if (currentFragment instanceof HomeChildFragment) {
                ((HomeChildFragment) currentFragment).selectCurrentPage();
            }
        }
    }

    private String getTabTag(HomeTab tab) {
        // The tag is the fragment class name, which stays unique because every tab uses its own
        // class.
        return tab.fragmentClass.getName();
    }


    /**
     * Posts Relogion on EventBus and then removes the four service tabs so they are created fresh
     * after login. NORMAL, OVERSEAS and BLANK are kept.
     */
    private void clearServiceFragments() {
        EventBus.getDefault().post(new Relogion());
        removeFragment(HomeTab.AIRPORT);
        removeFragment(HomeTab.BUS);
        removeFragment(HomeTab.SEVERALDAYS);
        removeFragment(HomeTab.TAIX);
    }


    /**
     * The transaction is committed even when no fragment has the tag, in which case it is empty.
     */
    private void removeFragment(HomeTab tab) {
        String tag = getTabTag(tab);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the child on screen, so a result that arrives before any
        // showTab meets a null currentFragment.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }
}
