package com.dalrelin.paxapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * A scrolling row of text tabs with one selected tab. A tap reports the position to the
 * OnTabClickListener and selects the tab at once, except at the positions given to addNosmooth,
 * whose owner selects them later through handlePageSelected.
 */
public class SmartTabLayout extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private final LinearLayout tabStrip;
    private final Set<Integer> noSmoothPositions = new HashSet<Integer>();
    private OnTabClickListener onTabClickListener;
    /** Kept across addTextTab, so a selection made before the tabs exist shows once they do. */
    private int selectedPosition = -1;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the tabs with one text tab per name; the selected position stays selected. */
    public void addTextTab(String[] names) {
        tabStrip.removeAllViews();
        noSmoothPositions.clear();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (int i = 0; i < names.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(Color.parseColor("#333333"));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!noSmoothPositions.contains(position)) {
                        handlePageSelected(position, true);
                    }
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClicked(position);
                    }
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        handlePageSelected(selectedPosition, false);
    }

    /** A negative position (an absent group) is ignored. */
    public void addNosmooth(int position) {
        if (position >= 0) {
            noSmoothPositions.add(position);
        }
    }

    /**
     * Marks the tab at position as selected and scrolls it into view. A negative position (an
     * absent group) is ignored; a position past the tabs waits for addTextTab.
     */
    public void handlePageSelected(int position, boolean smooth) {
        if (position < 0) {
            return;
        }
        selectedPosition = position;
        if (position >= tabStrip.getChildCount()) {
            return;
        }
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(Color.parseColor(i == position ? "#ff7a00" : "#333333"));
        }
        View tab = tabStrip.getChildAt(position);
        int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }
}
