package com.dalrelin.paxapp.busbean;

/** One bus order of an order group (bus API /passenger/order/info). */
public class BusWaitPayBean {
    public int orderId;
    public String driverName;
    public String licensePlates;
    public String busCarModel;
    public String bookingDate;
    public String factStartAddr;
    public int status;
    /** 0 while the order has not been rated. */
    public int evaluation;
    public double estimatedAmount;
    public double actualPayAmount;
}
