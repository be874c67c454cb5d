/*
 * Builds one child per Tag: a frame holding the tag's text view, with a small check mark in its
 * bottom-right corner. The children are laid out left to right in wrapping rows. onMeasure and
 * onLayout walk the children with the same wrap rule and the same 8 dp gap between items and
 * between rows, so the measured size matches where the children are placed. The click listener
 * receives the text view, the mark and the Tag; the layout changes none of them itself.
 */
package com.dalrelin.paxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valmetor.gbpassenger.R;

import java.util.List;

/**
 * Shows tags in rows that wrap at the view's width. Each tag is a {@link TagView} with a check
 * mark in its corner, hidden until the tag is checked; a tap is handed to the
 * {@link OnTagClickListener}, which toggles the tag and its look.
 */
public class TagListView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, ImageView iv, Tag tag);
    }

    private OnTagClickListener onTagClickListener;
    /**
     * Space in pixels between neighbouring items and between rows.
     */
    private final int gap;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = dp(8);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** Replaces the shown tags with these, in this order. */
    public void setTags(List<Tag> tags) {
        removeAllViews();
        for (final Tag tag : tags) {
            FrameLayout item = new FrameLayout(getContext());
            final TagView tagView = new TagView(getContext());
            tagView.setText(tag.getTitle());
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tagView.setPadding(dp(12), dp(6), dp(12), dp(6));
            // Only the type "better" gets the better backgrounds. Any other type, null included,
            // gets the common ones, and the checked state picks which of each pair.
            boolean better = "better".equals(tag.getType());
            tagView.setBackgroundResource(tag.isChecked()
                    ? (better ? R.drawable.bg_tag_better_selected : R.drawable.bg_tag_common_selected)
                    : (better ? R.drawable.bg_tag_better : R.drawable.bg_tag_common));
            item.addView(tagView);
            final ImageView check = new ImageView(getContext());
            check.setImageResource(R.drawable.tag_checked);
            check.setVisibility(tag.isChecked() ? VISIBLE : INVISIBLE);
            item.addView(check, new FrameLayout.LayoutParams(dp(12), dp(12), Gravity.RIGHT | Gravity.BOTTOM));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, check, tag);
                    }
                }
            });
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width gives no wrap limit, so every child goes on one row.
        int limit = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : width - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A child that would pass the limit starts a new row unless it is first in its row, so
            // a tag wider than the limit gets a row of its own rather than an empty row above it.
            if (x > 0 && x + child.getMeasuredWidth() > limit) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            // x runs one gap past the last item, so the gap is taken off before the row width is
            // counted. With a 300 px limit, 120 px tags and a 16 px gap, the first two fit (x
            // reaches 272) and the third wraps, since 272 + 120 > 300.
            widest = Math.max(widest, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the earlier rows plus their gaps, held in y, plus the last row's height;
        // with no children it is just the padding.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions here start at the left padding and stop before the right padding, so this test
        // is the same as the one onMeasure runs from zero against the width less both paddings.
        int limit = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > limit) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
