package com.dalrelin.paxapp.activity;

import android.app.Activity;

import com.valmetor.gbpassenger.activity.MyOrderTrip;

/**
 * Code 212 (the user already has a booked order) opens that order, which is the trip screen
 * MyOrderTrip.
 */
public final class OrderBookingActivity {
    private OrderBookingActivity() {
    }

    public static void start(Activity activity, String orderNo, String orderId, boolean isBusiness) {
        MyOrderTrip.start(activity, orderNo, orderId, isBusiness);
    }
}
