package com.dalrelin.paxapp.bean;

/** Answer of unbinding the credit card; returnTextMessage is always shown. */
public class UnWrapResponse {
    public String returnCode;
    public String returnTextMessage;
}
