/*
 * Pages through recharge advertisements in a ViewPager. instantiateItem builds one full-size
 * ImageView per page, loads the ad image into it, adds it to the container and returns the view
 * itself as the page key. isViewFromObject matches views by identity and destroyItem removes them.
 * Tapping an ad opens its infoUrl in the in-app web view when one is set.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmetor.gbpassenger.activity.CustomWebView;
import com.dalrelin.paxapp.bean.RechargeAdsBean;
import com.dalrelin.paxapp.image.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class RechargeAdsPagerAdapter extends PagerAdapter {


    private Context mContext;
    private List<RechargeAdsBean.DataBean> mList;

    public RechargeAdsPagerAdapter(Context context, List<RechargeAdsBean.DataBean> datas) {
        mContext = context;
        mList = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the page view undoes the addView done in instantiateItem. Any exception is
        // printed rather than rethrown.
        try{
            container.removeView((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //拿到实例
        final RechargeAdsBean.DataBean mData = mList.get(position);
        ImageView adImage = new ImageView(mContext);
        // FIT_XY stretches the image to fill the whole page and ignores its aspect ratio.
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        adImage.setLayoutParams(lp);
        //加载图片
        ImageLoader.loadWithPlaceholder(mContext, mData.resolutionUrl, 2130837675, adImage);
        //点击
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // A null or empty infoUrl makes the ad do nothing when tapped. The trace exit call
                // runs on both paths.
                if(TextUtils.isEmpty(mData.infoUrl)){
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else{
                    CustomWebView.show(mContext, mData.infoUrl,false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            }
        });
        // The same view is added and returned, so it is the object that destroyItem later receives
        // and removes.
        container.addView(adImage);
        return adImage;
    }
}
