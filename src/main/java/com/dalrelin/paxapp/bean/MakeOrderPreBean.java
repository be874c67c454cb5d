package com.dalrelin.paxapp.bean;

import java.io.Serializable;

/** Order parameters gathered by the order screens before placing an order. */
public class MakeOrderPreBean implements Serializable {
    public String serviceTypeId;
    public String cityId;
    public String startCityName;
    /** Epoch seconds, as text. */
    public String bookingDate;
    public String riderName;
    public String riderPhone;
    public String bookingStartAddr;
    public String bookingStartPointLo;
    public String bookingStartPointLa;
    public String bookingEndAddr;
    public String bookingEndPointLo;
    public String bookingEndPointLa;
    public String bookingCurrentAddr;
    public String bookingCurrentPointLo;
    public String bookingCurrentPointLa;
    public String payFlag;
    public String groupIds;
    public String estimatedAmount;
    public String estimatedId;
    public String bookingDriverId;
    public String bookingDrivers;
    public String isOtherDrivers;
    public String isOrderOthers;
    public String receiveSMS;
    public String airlineNum;
    public String airlineDate;
    public String airlineStatus;
    public String planDate;
    public String depCode;
    public String arrCode;
    public String connectingFlightFlag;
    /** Multi-day orders: the picked days as shown, the daily start time, deposit and driver fee. */
    public String bookingDateStr;
    public String bookingTime;
    public String orderDeposit;
    public String designatedDriverFee;
    public boolean isBussniss;
    public boolean isForOther;
    /** Airport service order. */
    public boolean tagServ;
}
