/*
 * Draws count circles centred across the width and fills the one at index selected with the
 * highlight colour. Both setters only store their values and ask for a redraw.
 */
package com.dalrelin.paxapp.view.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page, with the selected page's dot highlighted. */
public class IndicatorDotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selected;

    public IndicatorDotView(Context context) {
        super(context);
    }

    public IndicatorDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count, int selected) {
        this.count = count;
        this.selected = selected;
        invalidate();
    }

    public void setSelectPosition(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        // Dot size follows the view height: the diameter is half the height and centres are two
        // diameters apart. At 40 px high, the radius is 10 and the step is 40, so three dots in a
        // 200 px wide view sit at x 60, 100 and 140.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? Color.parseColor("#ff7a00") : Color.parseColor("#cccccc"));
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
