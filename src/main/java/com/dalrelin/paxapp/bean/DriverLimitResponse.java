package com.dalrelin.paxapp.bean;

/** Answer of the assigned-driver check: "0" ok, "200" toast msg, "201" recharge or bind a card. */
public class DriverLimitResponse {
    public String returnCode;
    public String msg;
}
