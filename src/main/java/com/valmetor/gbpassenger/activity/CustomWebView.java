package com.valmetor.gbpassenger.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.valmetor.gbpassenger.R;

/** Shows a web page: extra "url", titled by extra "rjaTitle". */
public class CustomWebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_custom_web_view);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_web_title)).setText(getIntent().getStringExtra("rjaTitle"));
        WebView webView = (WebView) findViewById(R.id.wv_custom);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
