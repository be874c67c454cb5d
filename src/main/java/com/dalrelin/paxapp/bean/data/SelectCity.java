package com.dalrelin.paxapp.bean.data;

import com.dalrelin.paxapp.bean.CityBean;

/** EventBus event: a city picked for the order of the given serviceType. */
public class SelectCity {
    public String serviceType;
    public CityBean.CityEntity cityEntity;

    public SelectCity(String serviceType, CityBean.CityEntity cityEntity) {
        this.serviceType = serviceType;
        this.cityEntity = cityEntity;
    }
}
