/*
 * Carries an order's ids, driver, rider, amount, flight data and connecting-flight booking as
 * strings. Five fields (orderId, orderNo, serviceTypeId, driverId, riderName) can be changed
 * through name_$eq setters; all the rest are read-only. Serializable lets screens pass the whole
 * order along.
 */
package com.valmetor.gbpassenger.domain.bean;

import java.io.Serializable;

/** An order as the pending and trip screens pass it on (Scala-shaped accessors). */
public class TheOrder implements Serializable {
    private String orderId;
    private String orderNo;
    private String serviceTypeId;
    private String driverId;
    private String driverName;
    private String licensePlates;
    private String riderName;
    private String amount;
    private String bookingDate;
    private String serviceCityId;
    private String flightState;
    private String depCode;
    private String arrCode;
    /** "1" when a connecting flight follows. */
    private String connectingFlightFlag;
    /**
     * The connecting-flight fields below are only meaningful together with connectingFlightFlag;
     * dates and GPS points are kept as raw text.
     */
    private String connectingFlightNo;
    private String connectingFlightDepartDate;
    private String connectingFlightArrDate;
    private String connectingFlightBookingDate;
    private String connectingFlightBookingStartAddr;
    private String connectingFlightBookingEndAddr;
    private String connectingFlightBookingStartGpsPoint;
    private String connectingFlightBookingEndGpsPoint;

    public String orderId() { return orderId; }
    /**
     * In Scala, an assignment such as order.orderId = v compiles to a call of orderId_$eq(v), so
     * Scala callers can assign to these five fields directly.
     */
    public void orderId_$eq(String v) { orderId = v; }
    public String orderNo() { return orderNo; }
    public void orderNo_$eq(String v) { orderNo = v; }
    public String serviceTypeId() { return serviceTypeId; }
    public void serviceTypeId_$eq(String v) { serviceTypeId = v; }
    public String driverId() { return driverId; }
    public void driverId_$eq(String v) { driverId = v; }
    public String riderName() { return riderName; }
    public void riderName_$eq(String v) { riderName = v; }
    /**
     * From here on the fields have getters only, so code outside this class cannot change them.
     */
    public String driverName() { return driverName; }
    public String licensePlates() { return licensePlates; }
    public String amount() { return amount; }
    public String bookingDate() { return bookingDate; }
    public String serviceCityId() { return serviceCityId; }
    public String flightState() { return flightState; }
    public String depCode() { return depCode; }
    public String arrCode() { return arrCode; }
    public String connectingFlightFlag() { return connectingFlightFlag; }
    public String connectingFlightNo() { return connectingFlightNo; }
    public String connectingFlightDepartDate() { return connectingFlightDepartDate; }
    public String connectingFlightArrDate() { return connectingFlightArrDate; }
    public String connectingFlightBookingDate() { return connectingFlightBookingDate; }
    public String connectingFlightBookingStartAddr() { return connectingFlightBookingStartAddr; }
    public String connectingFlightBookingEndAddr() { return connectingFlightBookingEndAddr; }
    public String connectingFlightBookingStartGpsPoint() { return connectingFlightBookingStartGpsPoint; }
    public String connectingFlightBookingEndGpsPoint() { return connectingFlightBookingEndGpsPoint; }
}
