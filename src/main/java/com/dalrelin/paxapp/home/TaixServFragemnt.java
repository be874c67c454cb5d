/*
 * Hosts a web page in a home-screen fragment and bridges it to native screens. initViews sets up
 * the WebView and starts the loading indicator. loadData then fills the request headers, exposes
 * this object to page scripts as "appTaxi", registers for Relogion events and loads the page;
 * initListener routes page start, finish and error callbacks into the LoadingLayout state. Page
 * scripts call the @JavascriptInterface methods off the UI thread, so view work is posted to the
 * activity's UI thread. The token and location replies are sent only while the shown page's host
 * matches PaxApp.instance.taxiLink.
 */
package com.dalrelin.paxapp.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amap.api.maps.model.LatLng;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.dalrelin.paxapp.activity.NormalOrderPendingActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.bean.MakeOrderPreBean;
import com.dalrelin.paxapp.bean.data.Relogion;
import com.dalrelin.paxapp.helper.ConvertUtils;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.helper.Utility;
import com.dalrelin.paxapp.view.LoadingLayout;
import com.dalrelin.paxapp.webView.RootWebViewClient;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaixServFragemnt extends HomeChildFragment {

    private WebView webView;
    private String currentUrl;
    private LoadingLayout loadingLayout;
    private MainActivity1 mainActivity;
    /**
     * Sent with every loadUrl call; loadData fills it before it makes its own first load.
     */
    private HashMap<String, String> extraHeaders = new HashMap<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_taix_serv, container, false);
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other activity; mainActivity is later used
        // to post to the UI thread and to start NormalOrderPendingActivity.
        mainActivity = (MainActivity1) activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        webView = (WebView) findView(R.id.web);
        // On API 21 and up, compatibility mode lets an https page load some http sub-resources
        // instead of blocking them all.
        if (Build.VERSION.SDK_INT >= 21) webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);

        loadingLayout = (LoadingLayout) findView(R.id.loadingLayout);
        loadingLayout.startLoading();
    }

    private boolean isHomePageLoaded() {
        String pageUrl = webView.getUrl();
        String homeUrl = PaxApp.instance.taxiLink;
        if (pageUrl == null || homeUrl == null) {
            return false;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
        String homeHost = Uri.parse(homeUrl).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(homeHost);
    }

    protected void loadUrl() {
        // Dropping back/forward entries first keeps the page from navigating back into pages
        // loaded before this reload.
        webView.clearHistory();
        // The URL is rebuilt from taxiLink each time, so a reload after Relogion carries the
        // session's current token.
        currentUrl = PaxApp.instance.taxiLink;
        currentUrl = Utility.addParam(currentUrl, "channelId", "h5_zhuanche");
        currentUrl = Utility.addParam(currentUrl, "t", PaxApp.session.getToken());
        webView.loadUrl(currentUrl,extraHeaders);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Values are copied from the static fields at this moment; later changes reach the headers
        // only if loadData runs again.
        extraHeaders.put("car-mi", PassengerUtils.phoneNumber);
        extraHeaders.put("car-pf", PassengerUtils.platform);
        extraHeaders.put("car-vs", PassengerUtils.cityId);
        extraHeaders.put("car-mv", PassengerUtils.cityName);
        extraHeaders.put("car-sv", PassengerUtils.userName);
        extraHeaders.put("car-ps", PaxApp.channelId);

        webView.addJavascriptInterface(this, "appTaxi");
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        loadUrl();
    }


    @Override
    protected void initListener() {
        super.initListener();

        // onReceivedError skips super, so only handleReceivedError runs on a load error;
        // shouldOverrideUrlLoading just defers to RootWebViewClient.
        webView.setWebViewClient(new RootWebViewClient(getActivity()) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handlePageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handlePageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                handleReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        loadingLayout.getReloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter/exit calls bracket the handler for click-event tracing.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadingLayout.startLoading();
                loadUrl();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, which is needed because it touches
     * loadingLayout and the WebView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogion(Relogion relogion){
        loadingLayout.startLoading();
        loadUrl();
    }

    private boolean pageFinished;
    /**
     * Reset at each page start. Example: an error calls failedLoading, then onPageFinished still
     * fires; hasError is true, so stopLoading is skipped and the failed view stays.
     */
    private boolean hasError;
    protected void handlePageStarted(WebView view, String url, Bitmap favicon) {
        pageFinished = false;
        hasError = false;
    }

    protected void handlePageFinished(WebView view, String url) {
        pageFinished = true;
        if (!hasError) {
            loadingLayout.stopLoading();
        }
    }

    protected void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hasError = true;
        loadingLayout.failedLoading();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStart() {
        super.onStart();
        // The WebView is resumed and paused on start and stop, not on resume and pause, so it
        // keeps running while the fragment is visible but partly covered.
        webView.onResume();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        super.onResume();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        super.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStop() {
        super.onStop();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering comes before destroy; any exception from destroy is printed and ignored.
        EventBus.getDefault().unregister(this);
        try{
            webView.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @JavascriptInterface
    public void getErrorLoading(final String orderId, final String code, final String message) {
        // Only code "219" shows the dialog; any other code does nothing.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals("219", code)){
                    final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonTitleDialog(activity
                            , "提示", message
                            , "取消", "立即支付");
                    // The confirm button closes the dialog and opens PostPayActivity for the given
                    // orderId.
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            dialog.dismiss();
                            PostPayActivity.start(getActivity(), orderId);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        Intent intent=new Intent();
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phone));
        startActivity(intent);
    }


    @JavascriptInterface
    public void getLoading(final String orderType, final String estimateTime, final String latitude, final String longitude, final String cityId, final String type) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both coordinates go through ConvertUtils.convert2Double before the LatLng is
                // built.
                LatLng latLng = new LatLng(ConvertUtils.convert2Double(latitude), ConvertUtils.convert2Double(longitude));
                // A null type defaults to "1"; the order screen also gets false and a new empty
                // MakeOrderPreBean.
                NormalOrderPendingActivity.start(mainActivity, type == null ? "1" : type, orderType, estimateTime, false, cityId, latLng, new MakeOrderPreBean());
            }
        });
    }

    @JavascriptInterface
    public void getToken() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isHomePageLoaded()) {
                    return;
                }
                // The reply runs the page's getTokenCallBack function with the session token
                // inserted as a quoted string.
                webView.loadUrl("javascript:getTokenCallBack('" + PaxApp.session.getToken() + "')");
            }
        });
    }

    @JavascriptInterface
    public void taxiJSGetLocation() {
        try {
            final String cityCode = MyHelper.getCurCityId(PaxApp.store.getCity());
            String latitude = "";
            String longitude = "";
            if (PaxApp.store != null) {
                // A stored value of "0" is treated as unknown and sent as empty. Example: latitude
                // "31.2" with longitude "0" gives lbsInfo ",31.2".
                if (!TextUtils.equals("0", PaxApp.store.getLatitude())) {
                    latitude = PaxApp.store.getLatitude();
                }
                if (!TextUtils.equals("0", PaxApp.store.getLongitude())) {
                    longitude = PaxApp.store.getLongitude();
                }
            }
            // Longitude comes first in the pair.
            final String lbsInfo = longitude + "," + latitude;
            final String mpCityId = PaxApp.store.getCity(); // 手机定位城市
            // With no activity attached, no reply is sent.
            if (mainActivity != null) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHomePageLoaded()) {
                            return;
                        }
                        // The page's appCallBackLocation receives three quoted arguments:
                        // coordinates, cityCode and the raw store city.
                        webView.loadUrl("javascript:appCallBackLocation('" + lbsInfo + "','" + cityCode + "','" + mpCityId + "')");
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while reading the store is printed and swallowed, and no reply is
            // sent.
            e.printStackTrace();
        }
    }

}
