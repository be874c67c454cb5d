/*
 * A finished bus order: amount paid, time and mileage as numbers, car model, dates, the booker's
 * phone, and booked and actual endpoints.
 */
package com.dalrelin.paxapp.busbean;

/** Bus order detail (bus API /passenger/order/detail); points are "lng,lat". */
public class BusOrderMsgBean {
    public double actualPayAmount;
    public double travelTime;
    public double travelMileage;
    public String busCarModel;
    public String createDate;
    public String bookingDate;
    public String bookingUserPhone;
    public String bookingStartAddr;
    public String bookingEndAddr;
    public String bookingStartPoint;
    public String bookingEndPoint;
    /**
     * Actual points, read with AMapUtil.convertToLatLng like the booked ones.
     */
    public String factStartPoint;
    public String factEndPoint;
}
