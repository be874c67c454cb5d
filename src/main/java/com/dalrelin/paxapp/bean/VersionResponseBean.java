package com.dalrelin.paxapp.bean;

/** Update check: forcedUpdate "0" optional, "1" forced. */
public class VersionResponseBean {
    public String returnCode;
    public String forcedUpdate;
    public String memo;
    public String downloadUrl;
}
