package com.dalrelin.paxapp.bean;

/** Limits of multi-day orders: daily time window, days and orders allowed. */
public class SeveralDayOrderLimitResponse {
    public String returnCode;
    public String timeStart;
    public String timeEnd;
    public String daySize;
    public String orderSize;
}
