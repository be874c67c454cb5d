package com.dalrelin.paxapp.bean.data;

import com.dalrelin.paxapp.bean.CityBean;

/** EventBus event: an airport picked; airServiceType 1 pickup page, 0 drop-off page. */
public class SelectAirPort {
    public int airServiceType;
    public CityBean.CityEntity.AirportsEntity airPort;
}
