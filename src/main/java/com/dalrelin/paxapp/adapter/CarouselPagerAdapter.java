package com.dalrelin.paxapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalrelin.paxapp.view.CarouselViewPager;

/**
 * Pager adapter for an endless carousel: with more than one real page the pager gets many
 * positions, and each position shows real page position % getCountOfVisual().
 */
public abstract class CarouselPagerAdapter extends PagerAdapter {

    private static final int ROUNDS = 1000;

    protected final CarouselViewPager mViewPager;

    public CarouselPagerAdapter(CarouselViewPager viewPager) {
        mViewPager = viewPager;
    }

    /** The number of real pages. */
    public abstract int getCountOfVisual();

    /** Builds the view of real page position (0..getCountOfVisual() - 1) and adds it to container. */
    public abstract Object instantiateRealItem(ViewGroup container, int position);

    public abstract void destroyView(ViewGroup container, int position, Object object);

    @Override
    public int getCount() {
        int visual = getCountOfVisual();
        return visual > 1 ? visual * ROUNDS : visual;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateRealItem(container, position % getCountOfVisual());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyView(container, position % getCountOfVisual(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
