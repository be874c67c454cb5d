package com.dalrelin.paxapp.bean;

/** A coupon consumption record. */
public class ConsumeDetailInfo {
    public String consumeDate;
    public String orderNo;
    public String name;
    public String amount;
}
