/*
 * Shows a web page under a title chosen by the caller. The intent's "type" extra picks one of
 * three fixed titles, and the "url" extra is loaded into the WebView. JavaScript is enabled,
 * followed links stay inside the same view, and the left top-bar button closes the screen.
 */
package com.dalrelin.paxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;

public class BusWebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private TextView top_view_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_bus);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.top_view_btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mWebView = (WebView) findViewById(R.id.wb_bus_show);
        top_view_title = ((TextView) findViewById(R.id.top_view_title));
        // JavaScript is needed by the loaded pages. The page's own title is passed to the default
        // handler only, so the header text comes from the type.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // New-window links open in this view.
        mWebView.getSettings().setSupportMultipleWindows(false);
        // Loading the URL here and returning true keeps every followed link inside this WebView.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                // 在当前的webview中跳转到新的url
                return true;
            }
        };
        mWebView.setWebViewClient(webViewClient);

        // Lets pages use their viewport meta tag for layout width.
        mWebView.getSettings().setUseWideViewPort(true);

    }

    @Override
    public void initData() {
        super.initData();
        // Both extras come from the starting intent.
        String type = getIntent().getStringExtra("type");
        String url = getIntent().getStringExtra("url");
        loadURl(type,url);
    }

    private void loadURl(String type,String url) {
        // Only the three known type codes set a title and load the URL. Any other value leaves the
        // view empty.
        switch (type) {
            case "jgjh":
                top_view_title.setText("价格说明");
                mWebView.loadUrl(url);
                break;
            case "fyxq":
                top_view_title.setText("费用详情");
                mWebView.loadUrl(url);
                break;
            case "bstk":
                top_view_title.setText("巴士用户条款");
                mWebView.loadUrl(url);
                break;
        }

    }

    @Override
    public void initOthers() {
        super.initOthers();

    }


    @Override
    public void onClick(View view) {

    }
}
