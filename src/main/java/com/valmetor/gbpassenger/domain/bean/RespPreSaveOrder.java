/*
 * Exposes the answer's fields through read-only accessors and has no setters. serviceType is an
 * int and defaults to 0 when absent. Every other field is a String, so cancelCount and
 * restrictedHours need parsing before any numeric use.
 */
package com.valmetor.gbpassenger.domain.bean;

/** Answer to placing an order before a car is selected. */
public class RespPreSaveOrder {
    private String returnCode;
    private String orderId;
    private String orderNo;
    private int serviceType;
    private String message;
    private String cancelCount;
    private String restrictedHours;

    public String returnCode() { return returnCode; }
    public String orderId() { return orderId; }
    public String orderNo() { return orderNo; }
    public int serviceType() { return serviceType; }
    public String message() { return message; }
    public String cancelCount() { return cancelCount; }
    public String restrictedHours() { return restrictedHours; }
}
