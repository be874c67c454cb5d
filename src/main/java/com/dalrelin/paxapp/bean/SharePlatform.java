/*
 * Mutable description of one share target, used to build a list of share choices; each setter
 * stores its argument unchanged and each getter returns it as stored.
 */
package com.dalrelin.paxapp.bean;

/** A share target: server id ("1".."3"), icon, shown name and ShareSDK platform name. */
public class SharePlatform {
    /**
     * Kept as a string so it matches the server's id values directly.
     */
    private String id;
    private int picId;
    private String platName;
    private String platEgName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public String getPlatName() {
        return platName;
    }

    public void setPlatName(String platName) {
        this.platName = platName;
    }

    public String getPlatEgName() {
        return platEgName;
    }

    public void setPlatEgName(String platEgName) {
        this.platEgName = platEgName;
    }
}
