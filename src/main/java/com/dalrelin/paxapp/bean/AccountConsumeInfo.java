package com.dalrelin.paxapp.bean;

/** A consumption record of the account. */
public class AccountConsumeInfo {
    public String consumeTime;
    public String orderNo;
    public String consumeAmount;
}
