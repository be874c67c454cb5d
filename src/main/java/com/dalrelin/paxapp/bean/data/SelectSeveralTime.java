package com.dalrelin.paxapp.bean.data;

/** EventBus event: the daily start time picked for a multi-day order (serviceType "10"). */
public class SelectSeveralTime {
    public String serviceType;
    public String time;
}
