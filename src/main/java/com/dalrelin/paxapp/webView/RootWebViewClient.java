package com.dalrelin.paxapp.webView;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrelin.paxapp.push.WebSchemeRedirect;

/**
 * The app's page client: a link in the app's own scheme (WebSchemeRedirect.PATHPREFIX) opens the
 * screen it names from the activity instead of loading; any other link loads in the WebView.
 */
public class RootWebViewClient extends WebViewClient {

    protected final FragmentActivity activity;

    public RootWebViewClient(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(WebSchemeRedirect.PATHPREFIX)) {
            WebSchemeRedirect.handleWebClick(activity, Uri.parse(url), null, false);
            return true;
        }
        return false;
    }
}
