package com.valmetor.gbpassenger.dailyrental.entity;

import java.io.Serializable;

/** A past daily-rental order, as the detail screen gets and shows it. */
public class DailyRentalHistoryOrder implements Serializable {
    public String statusname;
    public String orderNo;
    public String bookingName;
    public String contactName;
    public String contactPhone;
    public String bookingStartTime;
    public String bookingEndTime;
    public String pnum;
    public String groupcount;
    public String bookingStartAddr;
    public String bookingEndAddr;
    public String amount;
}
