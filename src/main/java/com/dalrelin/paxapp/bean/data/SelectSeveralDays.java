package com.dalrelin.paxapp.bean.data;

import java.util.List;

/** EventBus event: the days picked for a multi-day order (serviceType "10"), as epoch times. */
public class SelectSeveralDays {
    public String serviceType;
    public List<Long> list;

    public SelectSeveralDays(List<Long> list, String serviceType) {
        this.list = list;
        this.serviceType = serviceType;
    }
}
