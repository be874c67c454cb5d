/*
 * An image view that works out one measured side from the other using a width-to-height ratio.
 * When exactly one dimension is fixed by the parent, the other is computed from it and made exact.
 * The ratio comes from the styled attribute when the two-argument constructor is used, or from
 * setRatio, and it stays 0 otherwise. Measuring with any other mix of modes, or with a zero ratio,
 * throws.
 */
package com.dalrelin.paxapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valmetor.gbpassenger.R;

public class RatioImageView extends ImageView {

    private float ratio;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // Reads index 0 of the RatioImageView styleable, and a missing attribute leaves the ratio
        // at 0.
        ratio = typedArray.getFloat(0, 0f);
        typedArray.recycle();
    }

    public RatioImageView(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0) {
            // 宽度确定，高度不确定的情况
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSize / ratio + 0.5f), MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY & ratio != 0) {
            // 高度确定，宽度不确定的情况
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightSize * ratio + 0.5f), MeasureSpec.EXACTLY);
        } else {
            throw new RuntimeException("无法设定宽高比");
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置宽高比，宽度除以高度
     *
     * @param ratio ratio
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
