package com.dalrelin.paxapp.bean.data;

import com.dalrelin.paxapp.bean.AirPortResponse;

/** EventBus event: a flight picked; airServiceType 1 pickup page, 0 drop-off page. */
public class SelectAirLine {
    public int airServiceType;
    public AirPortResponse.FlightMapListEntity entity;
}
