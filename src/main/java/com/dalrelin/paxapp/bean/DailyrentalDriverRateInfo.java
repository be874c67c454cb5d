package com.dalrelin.paxapp.bean;

/** A driver of a chartered order that can be rated. */
public class DailyrentalDriverRateInfo {
    public String orderNo;
    public String driverName;
    public String licensePlates;
}
