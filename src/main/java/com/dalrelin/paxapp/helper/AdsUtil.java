package com.dalrelin.paxapp.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalrelin.paxapp.home.MainActivity1;
import com.valmetor.gbpassenger.R;

/** Builds the home page ad popup. */
public class AdsUtil {

    /**
     * A full-screen popup around the ad carousel (pager vp_main_ad, dots indicator). A tap on its
     * backdrop or on "关闭" goes to closeListener; the ads in the pager take their own taps. The
     * popup takes no focus, so the back key still reaches the activity.
     */
    public static PopupWindow createHomePageAds(MainActivity1 activity, View.OnClickListener closeListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_home_ads, null);
        contentView.setOnClickListener(closeListener);
        contentView.findViewById(R.id.tv_close_home_ads).setOnClickListener(closeListener);
        return new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
    }
}
