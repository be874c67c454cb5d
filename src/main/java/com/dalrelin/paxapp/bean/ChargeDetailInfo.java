package com.dalrelin.paxapp.bean;

/** A recharge record; type 0 is a recharge, any other a gift. */
public class ChargeDetailInfo {
    public String rechargeAmount;
    public String rechargeTime;
    public String rechargeWay;
    public int type;
}
