package com.valmetor.gbpassenger.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.valmetor.gbpassenger.dailyrental.view.HorizontalListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Unit conversion, number formatting and sizing helpers for views.
 */
public class ViewUtils {

    /** dp to px with the system display density. */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Up to two decimals, trailing zeros dropped and no grouping, e.g. 500.5, 12, 3.25; the text
     * parses back as a number.
     */
    public static String getFormDouble(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String formatAmount(double amount) {
        return getFormDouble(amount);
    }

    public static String formatPrice(double price) {
        return getFormDouble(price);
    }

    /** The bitmap with its corners rounded. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = dip2px(6);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Height of a view at its natural size, e.g. a list header inflated without a parent. */
    public static int measureView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }

    /** Sets the list's height to its tallest item plus padding, and returns it. */
    public static int getTotalHeightofListView(HorizontalListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            height = Math.max(height, measureItem(adapter, i, listView)[1]);
        }
        height += listView.getPaddingTop() + listView.getPaddingBottom();
        listView.getLayoutParams().height = height;
        listView.requestLayout();
        return height;
    }

    public static void setListViewHeight(HorizontalListView listView) {
        getTotalHeightofListView(listView);
    }

    /** Sets the list's width to the sum of its items' widths plus padding. */
    public static void setListViewWidth(HorizontalListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int width = listView.getPaddingLeft() + listView.getPaddingRight();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            width += measureItem(adapter, i, listView)[0];
        }
        listView.getLayoutParams().width = width;
        listView.requestLayout();
    }

    /** {width, height} of a fresh item view: its fixed layout size or else its content, margins included. */
    private static int[] measureItem(ListAdapter adapter, int position, ViewGroup parent) {
        View item = adapter.getView(position, null, parent);
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        item.measure(itemSpec(lp == null ? -1 : lp.width), itemSpec(lp == null ? -1 : lp.height));
        int[] size = {item.getMeasuredWidth(), item.getMeasuredHeight()};
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) lp;
            size[0] += margins.leftMargin + margins.rightMargin;
            size[1] += margins.topMargin + margins.bottomMargin;
        }
        return size;
    }

    private static int itemSpec(int layoutSize) {
        return layoutSize >= 0 ? View.MeasureSpec.makeMeasureSpec(layoutSize, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
