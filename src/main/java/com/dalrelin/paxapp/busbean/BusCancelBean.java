package com.dalrelin.paxapp.busbean;

/** Detail of a cancelled bus order; points are "lng,lat". */
public class BusCancelBean {
    public String deductPrice;
    public String cancelReason;
    public String cancelDate;
    public String bookingStartAddr;
    public String bookingEndAddr;
    public String bookingStartPoint;
    public String bookingEndPoint;
}
