package com.dalrelin.paxapp.bean.data;

import com.dalrelin.paxapp.bean.CityBean;

/** EventBus event: a city picked for an airport order; airServiceType 1 pickup page, 0 drop-off page. */
public class SelectCityAirPort {
    public int airServiceType;
    public CityBean.CityEntity cityEntity;

    public SelectCityAirPort(int airServiceType, CityBean.CityEntity cityEntity) {
        this.airServiceType = airServiceType;
        this.cityEntity = cityEntity;
    }
}
