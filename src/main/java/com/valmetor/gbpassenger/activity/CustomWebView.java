package com.valmetor.gbpassenger.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.valmetor.gbpassenger.R;

/** Shows a web page: extra "url", titled by extra "rjaTitle". */
public class CustomWebView extends BaseActivity {

    /** Opens url with the given title (none when null). Every caller passes false for the flag, which changes nothing. */
    public static void show(Context context, String url, String title, boolean flag) {
        context.startActivity(new Intent(context, CustomWebView.class).putExtra("url", url).putExtra("rjaTitle", title));
    }

    public static void show(Context context, String url, boolean flag) {
        show(context, url, null, flag);
    }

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
