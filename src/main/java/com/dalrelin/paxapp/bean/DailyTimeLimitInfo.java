package com.dalrelin.paxapp.bean;

/** Booking lead time of chartered orders: time in hours, a decimal string. */
public class DailyTimeLimitInfo {
    public String returnCode;
    public String time;
}
