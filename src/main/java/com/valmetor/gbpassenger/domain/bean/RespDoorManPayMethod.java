package com.valmetor.gbpassenger.domain.bean;

/** Answer to submitting the pay method of an order placed for someone else. */
public class RespDoorManPayMethod {
    private String returnCode;

    public String returnCode() { return returnCode; }
}
