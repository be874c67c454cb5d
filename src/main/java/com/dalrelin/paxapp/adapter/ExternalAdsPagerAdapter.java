/*
 * Creates one full-size ImageView per ad entry when the pager asks for a page and removes it when
 * the page is discarded. Each page object is the ImageView itself, which is why isViewFromObject
 * compares by identity.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmetor.gbpassenger.activity.CustomWebView;
import com.dalrelin.paxapp.bean.ExternalAdsBean;
import com.dalrelin.paxapp.image.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * Pager of ad images. Tapping an image opens its infoUrl in CustomWebView, if it has one.
 */
public class ExternalAdsPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<ExternalAdsBean.DataBean> mList;

    public ExternalAdsPagerAdapter(Context context, List<ExternalAdsBean.DataBean> list) {

        mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Any exception while removing the page is printed and swallowed, so paging carries on.
        try {
            container.removeView((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ExternalAdsBean.DataBean mData = mList.get(position);

        ImageView imageView = new ImageView(mContext);
        // FIT_XY stretches the image to fill the page whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Loads resolutionUrl into the page, passing a fixed drawable resource id as the default
        // image.
        ImageLoader.displayImage(mContext, mData.resolutionUrl, 2130837675, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // With a null or empty infoUrl the tap does nothing; both branches close the click
                // trace, so enter and exit stay paired.
                if (TextUtils.isEmpty(mData.infoUrl)) {
                    NBSEventTraceEngine.onClickEventExit();
                } else {
                    CustomWebView.show(mContext, mData.infoUrl, false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            }
        });
        // The view is added to the container before being returned, because destroyItem later
        // removes that same object from it.
        container.addView(imageView);
        return imageView;
    }
}
