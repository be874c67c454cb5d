package com.dalrelin.paxapp.bean;

import java.io.Serializable;

public class DailyDriverInfo implements Serializable {
    public String driverId;
    public String driverName;
    public String driverLicense;
    public String driverGroupId;
    public String driverGroupName;
    public String photoSrct;
    public String modelDetail;
    /** Whether the driver is picked in the selection lists. */
    public boolean driverTag;
}
