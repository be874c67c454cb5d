/*
 * A return code plus the trip's driver: numeric id, name and plate.
 */
package com.dalrelin.paxapp.bean;

/** Answer of /passenger/myTrip/driverInfo. */
public class DriverMsgBean {
    public String returnCode;
    public int driverId;
    public String driverName;
    public String licensePlates;
}
