package com.dalrelin.paxapp.bean.data;

import com.dalrelin.paxapp.bean.DailyDriverInfo;

import java.util.List;

/** EventBus event: drivers picked for the order of the given serviceType. */
public class SelectDriver {
    public String serviceType;
    public List<DailyDriverInfo> dailyDriverInfos;
}
