package com.dalrelin.paxapp.bean.data;

import java.util.Calendar;

/** EventBus event: the booking time picked for the order of the given serviceType. */
public class NormalSelectTime {
    public String serviceType;
    public Calendar calendar;
}
