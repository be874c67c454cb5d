package com.dalrelin.paxapp.webView;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.activity.CustomWebView;

/** The overseas service page: the web page screen, titled "海外用车". */
public class OverseasWebViewActivity extends CustomWebView {

    /** Opens the overseas page at url. The page kind (1 from the home tab) changes nothing here. */
    public static void start(FragmentActivity activity, String url, int type) {
        activity.startActivity(new Intent(activity, OverseasWebViewActivity.class).putExtra("url", url)
                .putExtra("rjaTitle", activity.getString(R.string.home_overseas_title)));
    }
}
