/*
 * Holds one daily-rental order as public mutable fields, with each text field starting empty and
 * the start date at zero.
 */
package com.valmetor.gbpassenger.dailyrental.entity;

public class DailyRentalOrder {
    public String contactname = "";//": 乘车人 ,
    public String contactphone = "";//": 乘车人手机号 ,
    public String orderType = "";//": 订单类型 ,
    public String serviceTypeId = "";//": 服务类型id ,
    public String bookingstartaddr = "";//": 出发地址 ,
    /**
     * Zero stays here until a start time is assigned; this class does not fix the unit.
     */
    public long bookingstartdate = 0;//": 日租 出发时间 ,
    public String bookingendaddr = "";//": 目的地地址 ,
    /**
     * Coordinates here and below are kept as text, so nothing checks that they parse or fall in
     * range.
     */
    public String bookingStartPointLo = "";//": 出发地经度 ,
    public String bookingStartPointLa = "";//": 出发地纬度 ,
    public String bookingEndPointLo = "";//": 目的地经度,
    public String bookingEndPointLa = "";//": 目的地纬度 ,
    public String receiveOtherDrivers = "";
    public String driverInfo = "";
    public String carGroups = "";//": 车组 ,
    public String estimatedAmount = "";//": 预估费用 ,
    public String bookingCurrentAddr = "";//": 当前所在地地址 ,
    public String bookingCurrentPointLo = "";//": 经度 ,
    public String bookingCurrentPointLa = "";//": 纬度
}
