package com.dalrelin.paxapp.bean;

/** A daily-rental package: full day or half day. */
public class ComboBean {
    public String title;
    public String explain;
}
