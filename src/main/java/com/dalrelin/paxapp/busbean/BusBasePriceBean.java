package com.dalrelin.paxapp.busbean;

import java.io.Serializable;

/** Base price of a bus car group for a service type. */
public class BusBasePriceBean implements Serializable {
    public int groupId;
    public int serviceId;
    public int basePrice;
    public int includeMileage;
    public int includeMinute;
}
