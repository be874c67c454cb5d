package com.dalrelin.paxapp.busbean;

import java.util.List;

/** Booking detail of a bus order group waiting for cars. */
public class BusPendingBean {
    public int status;
    public String bookingDate;
    public String bookingStartAddr;
    public String bookingEndAddr;
    public List<FactOrderListEntity> factOrderList;

    public static class FactOrderListEntity {
        public double busCarPrice;
        public int busCarNum;
    }
}
