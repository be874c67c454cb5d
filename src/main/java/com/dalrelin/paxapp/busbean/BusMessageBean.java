package com.dalrelin.paxapp.busbean;

/** A hint message of a bus order. */
public class BusMessageBean {
    public String createDate;
    public String messageContent;
}
