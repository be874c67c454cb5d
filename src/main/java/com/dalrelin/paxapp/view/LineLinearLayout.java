/*
 * Draws a divider above each visible child except the first, after the children themselves are
 * drawn, so the lines sit on top of them and span the width inside the horizontal padding.
 */
package com.dalrelin.paxapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that draws a thin grey line between its visible children, as in the
 * stacked buttons of DialogUtil.createVerticalDialog.
 */
public class LineLinearLayout extends LinearLayout {

    private final Paint linePaint = new Paint();

    public LineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        linePaint.setColor(0xFFE5E5E5);
        // The line is half a density pixel wide but at least one pixel: density 3 gives 1.5 px,
        // density 1.5 gives 1 px.
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density / 2));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Set by the first child that is not GONE, so a line only ever separates two visible
        // children and GONE children get none.
        boolean above = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (above) {
                canvas.drawLine(getPaddingLeft(), child.getTop(), getWidth() - getPaddingRight(), child.getTop(), linePaint);
            }
            above = true;
        }
    }
}
