package com.dalrelin.paxapp.bean;

import java.io.Serializable;

/** Poll answer for a multi-day order: "0" driver assigned, "110" processing, "111" dispatching. */
public class MultiPullOrderInfo implements Serializable {
    public String returnCode;
    public String groupName;
    public String driverName;
    public String driverPhone;
    public String licensePlates;
}
