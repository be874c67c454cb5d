package com.dalrelin.paxapp.bean.data;

/** EventBus event: the daily-rental package picked, serviceType "6" full day or "7" half day. */
public class SelectCombo {
    public String serviceType;
    public String title;
}
