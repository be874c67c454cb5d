package com.dalrelin.paxapp.bean.data;

/** EventBus event asking the trip drawer to close. */
public class MyTripCloseDrawer {
    public boolean close;

    public MyTripCloseDrawer(boolean close) {
        this.close = close;
    }
}
