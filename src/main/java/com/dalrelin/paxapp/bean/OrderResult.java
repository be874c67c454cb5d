/*
 * Carries the new order's id and number, two separate text fields named message and msg, and the
 * limit values as strings.
 */
package com.dalrelin.paxapp.bean;

/** Response to placing an order. */
public class OrderResult {
    public String returnCode;
    public String orderId;
    public String orderNo;
    public String serviceType;
    public String message;
    public String msg;
    public String authorizeQuota;
    public String cancelCount;
    public String restrictedHours;
    public String doormanAmount;
}
