/*
 * Supplies ad banner pages for a CarouselViewPager. Each page is a rounded-corner image that Glide
 * loads from the ad's imgSrc, and when the ad has an href, a click opens it in CustomWebView. The
 * constructor hands the view pager to the CarouselPagerAdapter base, and this class supplies the
 * ad count, builds each page in instantiateRealItem and removes it in destroyView.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.activity.CustomWebView;
import com.dalrelin.paxapp.bean.AdImaListEntity;
import com.dalrelin.paxapp.view.CarouselViewPager;
import com.dalrelin.paxapp.view.RoundRectImageView;
import com.dalrelin.paxapp.view.gildeTransform.GlideRoundTransform;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class CarouselHomeAdPagerAdapter extends CarouselPagerAdapter {

    private List<AdImaListEntity> mAdList;

    private Context mContext;

    public CarouselHomeAdPagerAdapter(CarouselViewPager mViewPager, List<AdImaListEntity> adList, Context context) {
        super(mViewPager);
        mAdList = adList;
        mContext = context;
    }

    @Override
    public int getCountOfVisual() {
        // The ad count, and every position given to instantiateRealItem must lie between 0 and
        // this size minus 1, because it indexes mAdList directly.
        return mAdList.size();
    }

    @Override
    public Object instantiateRealItem(ViewGroup container, int position) {
        // final so that the click listener can capture the ad.
        final AdImaListEntity ad = mAdList.get(position);
        // 广播图片绘制样式
        RoundRectImageView adView = new RoundRectImageView(mContext);
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // load ad picture
        Glide.with(mContext)
                .load(ad.imgSrc)
                .placeholder(R.drawable.ic_advertisment)
                .error(R.drawable.ic_advertisment)
                .transform(new BitmapTransformation[]{new GlideRoundTransform(mContext, 6)})
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(true)
                .into(adView);

        // An ad without an href gets no click listener.
        if (!TextUtils.isEmpty(ad.href)) {
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    CustomWebView.show(mContext, ad.href,
                            TextUtils.isEmpty(ad.title) ? "活动说明" : ad.title, false);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        // The page must be added to the container and also returned, because destroyView later
        // receives this same object to remove.
        container.addView(adView);
        return adView;
    }

    @Override
    public void destroyView(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateRealItem added.
        container.removeView((View) object);
    }
}
