/*
 * Draws the letters of b in equal bands from top to bottom and maps a touch's vertical position to
 * a band index. choose holds the band under the finger, or -1, and drives two things: the
 * highlight in onDraw and the change test. As a result, the listener and the toast hear of a
 * letter only when the finger enters a new band. Lifting or cancelling the touch clears choose and
 * hides the toast.
 */
package com.dalrelin.paxapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside the city list: letters stacked top to bottom; touching or sliding over
 * one shows it in the toast TextView and reports it to the listener.
 */
public class SideBar extends View {
    private String[] b = new String[0];
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textDialog;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setB(String[] b) {
        this.b = b;
        invalidate();
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (b.length == 0) return;
        // Each band is the integer share of the height. At 480 px with 24 letters, each band is 20
        // px, the text is 60% of the smaller of band height and width, and the baseline sits three
        // quarters down the band.
        int height = getHeight() / b.length;
        paint.setTextSize(Math.min(height, getWidth()) * 0.6f);
        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#C8161D") : Color.parseColor("#666666"));
            canvas.drawText(b[i], (getWidth() - paint.measureText(b[i])) / 2, height * i + height * 0.75f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The index scales y to the letter count: at height 480 with 24 letters, y 100 gives 5.
        // Touches above or below the view fall out of range and are dropped by the bounds check
        // below.
        int c = b.length == 0 ? -1 : (int) (event.getY() / getHeight() * b.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) textDialog.setVisibility(View.INVISIBLE);
        } else if (c != choose && c >= 0 && c < b.length) {
            choose = c;
            if (listener != null) listener.onTouchingLetterChanged(b[c]);
            if (textDialog != null) {
                textDialog.setText(b[c]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true claims the whole gesture, so the move and up events also arrive here.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
