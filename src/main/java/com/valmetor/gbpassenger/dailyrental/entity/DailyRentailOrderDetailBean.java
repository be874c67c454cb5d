package com.valmetor.gbpassenger.dailyrental.entity;

/** Reply to the daily-rental detail query. */
public class DailyRentailOrderDetailBean {
    public boolean success;
    public DailyRentalHistoryOrder order;
}
