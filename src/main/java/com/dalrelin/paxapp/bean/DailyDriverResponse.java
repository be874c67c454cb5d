package com.dalrelin.paxapp.bean;

import java.util.List;

/** Drivers found for a daily-rental order (history or search). */
public class DailyDriverResponse {
    public String returnCode;
    public List<DailyDriverInfo> driverList;
}
