package com.dalrelin.paxapp.bean;

/** Messages of a trip. */
public class MyOrderTripAllMsg {
    public static class TravelListBean {
        public String newsTime;
        public String message;
    }
}
