/*
 * Read-only share content from the server: title, description, link and icon, with its answer
 * code.
 */
package com.dalrelin.paxapp.bean;

/**
 * Fields have getters only; nothing in this class sets them.
 */
public class ShareInfoMsg {
    private String returnCode;
    private String title;
    private String desc;
    private String url;
    private String icon;

    public String getReturnCode() {
        return returnCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
