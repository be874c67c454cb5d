package com.dalrelin.paxapp.bean;

/** Answer to placing a chartered (daily rental) order. */
public class DailyRentalOrderToPoll {
    public String returnCode;
    public int mainOrderId;
    public String mainOrderNo;
    public String msg;
    public String authorizeQuota;
    public String cancelCount;
    public String restrictedHours;
}
