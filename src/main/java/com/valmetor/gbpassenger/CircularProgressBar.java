/*
 * In a square whose side is the smaller of width and height, draws a grey full ring, then a
 * coloured arc over it starting at twelve o'clock, then the title in the centre. Each setter
 * stores its value and asks for a redraw, so the values can be set in any order.
 */
package com.valmetor.gbpassenger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise from the top as progress goes to max, with a title in its middle. */
public class CircularProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private int progress;
    private String title = "";

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(0xff333333);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        ringPaint.setStrokeWidth(stroke);
        // The ring is inset by half the stroke so the thick line stays inside the square; at 120
        // px the stroke is 10 and the ring spans 5 to 115.
        ring.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setColor(0xffdddddd);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(0xffc8161d);
        // The sweep is progress's share of 360 degrees, so 25 of 100 gives 90. A max of zero or
        // less draws no arc.
        canvas.drawArc(ring, -90, max > 0 ? 360f * progress / max : 0, false, ringPaint);
        titlePaint.setTextSize(size / 4);
        // Moving the baseline by half of ascent plus descent centres the text's height on the
        // middle.
        canvas.drawText(title, size / 2, size / 2 - (titlePaint.descent() + titlePaint.ascent()) / 2, titlePaint);
    }
}
