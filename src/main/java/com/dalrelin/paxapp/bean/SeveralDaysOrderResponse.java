/*
 * Plain fields of the server's reply; every value, counts and hours included, arrives as a string.
 */
package com.dalrelin.paxapp.bean;

/** Answer to placing a multi-day order. */
public class SeveralDaysOrderResponse {
    public String returnCode;
    public String multiOrderId;
    public String multiOrderNo;
    public String msg;
    public String authorizeQuota;
    public String cancelCount;
    public String restrictedHours;
}
