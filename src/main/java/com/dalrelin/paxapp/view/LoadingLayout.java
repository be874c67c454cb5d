/*
 * A full-cover overlay with three states. startLoading shows it with the loading text and hides
 * the reload button. stopLoading takes it out of layout. failedLoading shows it again, this time
 * with the button. Callers attach their retry action through getReloadButton, because the overlay
 * sets no click handler on it.
 */
package com.dalrelin.paxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Covers a page while it loads: "加载中..." while loading, gone once loaded, and "加载失败" with a
 * reload button after a failure.
 */
public class LoadingLayout extends FrameLayout {

    private final TextView statusText;
    private final Button reloadButton;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The opaque background hides the page below, and being clickable makes the overlay take
        // taps so they never reach the views beneath it.
        setBackgroundColor(0xffffffff);
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        statusText = new TextView(context);
        statusText.setGravity(Gravity.CENTER);
        reloadButton = new Button(context);
        reloadButton.setText("重新加载");
        box.addView(statusText);
        box.addView(reloadButton);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A new overlay starts in the loading state: visible, with its button hidden.
        startLoading();
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        statusText.setText("加载中...");
        reloadButton.setVisibility(GONE);
    }

    public void stopLoading() {
        setVisibility(GONE);
    }

    public void failedLoading() {
        setVisibility(VISIBLE);
        statusText.setText("加载失败");
        reloadButton.setVisibility(VISIBLE);
    }

    public Button getReloadButton() {
        return reloadButton;
    }
}
