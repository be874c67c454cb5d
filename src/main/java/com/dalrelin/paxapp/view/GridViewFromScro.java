package com.dalrelin.paxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that sits inside a scrolling page: it measures to the full height of all its rows
 * instead of scrolling itself.
 */
public class GridViewFromScro extends GridView {

    public GridViewFromScro(Context context) {
        super(context);
    }

    public GridViewFromScro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
