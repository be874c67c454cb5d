package com.dalrelin.paxapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that turns to the next page every few seconds while its owner is resumed. The owner
 * reports its state through setLifeCycle: 0 resumed, 1 paused, 2 destroyed.
 */
public class CarouselViewPager extends ViewPager {

    private static final long INTERVAL = 4000;
    private int lifeCycle = 1;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (lifeCycle == 0 && getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            schedule();
        }
    };

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifeCycle(int lifeCycle) {
        this.lifeCycle = lifeCycle;
        schedule();
    }

    private void schedule() {
        removeCallbacks(turnPage);
        if (lifeCycle == 0) {
            postDelayed(turnPage, INTERVAL);
        }
    }
}
