/*
 * Shows a recharge payment page in a WebView, picking one of two payment flows from the "showType"
 * intent extra. onCreate builds a map of device and app headers, derives the server root from the
 * base URL and sets up the WebView. It then reads the logged-in token and hands off to loadURl.
 * loadURl builds the flow's query string, registers a JavaScript bridge object and loads the page.
 * The page later calls that bridge to close the activity.
 */
package com.dalrelin.paxapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;

import java.util.HashMap;

public class AdWebViewActivity extends BaseActivity {

    private WebView wb_ad_recommend_show;
    private HashMap<String, String> header = new HashMap<>();
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad_web_view);
        super.onCreate(savedInstanceState);
        header.put("car-mi", Constants.APP_IMEI);
        header.put("car-pf", Constants.APP_PF);
        header.put("car-vs", Constants.APP_VERSION);
        header.put("car-mv", Constants.APP_MOBLE_VERSION);
        header.put("car-sv", Constants.APP_SYSTEM_VERSIOB);
        header.put("car-ps", PaxApp.channelId);
        String base_url = Constants.URL_BASE;
        // replaceAll removes every occurrence of "webservice", so each payment path is appended to
        // the server root instead of the web service path.
        base_url = base_url.replaceAll("webservice", "");
        String showType = getIntent().getStringExtra("showType");
        wb_ad_recommend_show = (WebView) findViewById(R.id.wb_ad_recommend_show);
        wb_ad_recommend_show.getSettings().setJavaScriptEnabled(true);//javascript是否启动
        wb_ad_recommend_show.setWebChromeClient(new WebChromeClient() {
        });
        //不启用多窗口，新窗口链接在当前页面打开
        wb_ad_recommend_show.getSettings().setSupportMultipleWindows(false);
        // Returning true after loading the link keeps every navigation inside this WebView instead
        // of handing it to a browser. These follow-up loads are made without the header map.
        wb_ad_recommend_show.setWebViewClient(new WebViewClient() {
            //所有连接点击为内部连接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wb_ad_recommend_show.getSettings().setUseWideViewPort(true);
        //已登录时取token
        if (PaxApp.instance.user.token != null) {
            token = PaxApp.instance.user.token;
        }
        loadURl(showType, base_url);

    }

    private void loadURl(String showType, String base_url) {
        // Any showType other than the two handled values loads nothing, leaving the WebView empty.
        switch (showType) {
            case "JDPay":
                String phone = getIntent().getStringExtra("phone");
                // A missing "payAmount" extra defaults to 0.
                int payAmount = getIntent().getIntExtra("payAmount", 0);
                String type = "android";
                String url_jd = base_url + "jdpay/wap/recharge?phone=" + phone + "&payAmount=" + payAmount + "&type=" + type + "&token=" + token + "&car-vs=" + Constants.APP_VERSION;
                JDPayInterface jdPayInterface = new JDPayInterface(this);
                //设置web和js结合
                wb_ad_recommend_show.addJavascriptInterface(jdPayInterface, "AndroidFunction");
                wb_ad_recommend_show.loadUrl(url_jd, header);
                break;
            case "YinLian":
                // The extra is scaled by 100. For example, a payAmount of 50 sends amount=5000.
                int amount = getIntent().getIntExtra("payAmount", 0) * 100;
                String url_yl = base_url + "unionPay/wap/unionRecharge?token=" + PaxApp.instance.user.token + "&version=" + Constants.APP_VERSION + "&amount=" + amount;
                UnionPayFunction unionPayFunction = new UnionPayFunction(this);
                // Here the page calls closeView on the global unionPayAction.
                wb_ad_recommend_show.addJavascriptInterface(unionPayFunction, "unionPayAction");
                wb_ad_recommend_show.loadUrl(url_yl, header);
                break;
        }

    }

    //银联充值
    public class UnionPayFunction {
        Context mContext;

        UnionPayFunction(Context c) {
            mContext = c;
        }

        /**
         * Only methods annotated this way are callable from page script on API 17 and later.
         */
        @JavascriptInterface
        public void closeView() {
            Log.e("TAG==", "js调用");
            finish();
        }
    }

    //京东充值
    public class JDPayInterface {
        Context mContext;

        JDPayInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void jsCallAndroid() {
            Log.e("TAG==", "js调用");
            finish();
        }
    }
}
