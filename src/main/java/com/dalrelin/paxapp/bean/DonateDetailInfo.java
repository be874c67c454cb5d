/*
 * Four text fields of one presented coupon: amount, name, date and source.
 */
package com.dalrelin.paxapp.bean;

/** A presented coupon. */
public class DonateDetailInfo {
    public String amount;
    public String name;
    public String presentedDate;
    public String sourceName;
}
