package com.dalrelin.paxapp.activity;

import android.app.Activity;

/**
 * Paying a current order (the home screen's trip prompt, for orders not in service) is the post-pay
 * screen, which shows the order's bill by its number and chooses its coupon by its id.
 */
public final class OrderPayActivity {
    private OrderPayActivity() {
    }

    public static void start(Activity activity, String orderNo, String orderId, boolean isBusiness) {
        PostPayActivity.start(activity, orderNo, orderId);
    }
}
