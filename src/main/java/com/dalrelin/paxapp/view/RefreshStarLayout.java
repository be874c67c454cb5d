/*
 * A row of star images that a touch fills up to the touched position, with the chosen index
 * reported through the RefreshStar callback. Each child gets an equal slice of the width, so the
 * touched x divided by that slice picks a zero-based star index. dispatchTouchEvent runs the star
 * logic first and caches the result, so the layout's own onTouchEvent, if reached again during
 * normal dispatch, does not run it twice.
 */
package com.dalrelin.paxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valmetor.gbpassenger.R;

public class RefreshStarLayout extends LinearLayout {

    /**
     * Set after every refill, and nothing here resets it.
     */
    public boolean isAddStart = false;//记录是否改变了 星星
    public int size;//第几个星星被选中
    // 记录按下的位置
    private float downX;
    /**
     * True only while super.dispatchTouchEvent runs, during which onTouchEvent returns touchResult
     * instead of handling the event again.
     */
    private boolean dispatching;
    private boolean touchResult;

    public void setRefreshStar(RefreshStar refreshStar) {
        this.refreshStar = refreshStar;
    }

    public RefreshStar refreshStar;

    public interface RefreshStar {
        void refresh(int position);
    }

    public RefreshStarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RefreshStarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshStarLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child sees the event, so the stars update even when a child consumes the
        // touch.
        touchResult = onTouchEvent(ev);
        dispatching = true;
        try {
            return super.dispatchTouchEvent(ev);
        } finally {
            dispatching = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dispatching) {
            return touchResult;
        }
        // Example: a width of 500 with 5 children gives 100px per star, so a touch at x=250
        // selects index 2 and fills three stars.
        double lw = (float) getWidth() / getChildCount();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            size = (int) (event.getX() / lw);
            if (size < 0) {
                size = 0;
            }
            System.out.println("->>ACTION_DOWN" + size);
            refreshStar(size);
            // The callback is called without a null check, so it must be set before any touch
            // arrives.
            refreshStar.refresh(size);
        }
        // 滑动事件
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            double x = event.getX();
            // Moves past the fifth slice are ignored. A move only counts once the finger is more
            // than 50px from where it went down, so small jitters do not change the rating.
            if (x / lw < 5) {
                size = (int) (x / lw);
                if (size < 0) {
                    size = 0;
                }
                if (Math.abs(downX - x) > 50) {
                    System.out.println("->>ACTION_MOVE" + size);
                    refreshStar(size);
                    refreshStar.refresh(size);
                }
            } else {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void refreshStar(int t) {
        // Always walks five children and casts each one to ImageView, so the layout needs at least
        // five ImageView children. Indexes up to t are filled and the rest are emptied.
        for (int i = 0; i < 5; i++) {
            if (i <= t) {
                ImageView childAt = (ImageView) getChildAt(i);
                childAt.setImageDrawable(getContext().getResources().getDrawable(R.drawable.full_star));
            } else {
                ImageView childAt = (ImageView) getChildAt(i);
                childAt.setImageDrawable(getContext().getResources().getDrawable(R.drawable.empty_star));
            }
        }
        isAddStart = true;
    }
}
