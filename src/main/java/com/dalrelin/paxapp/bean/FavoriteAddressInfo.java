package com.dalrelin.paxapp.bean;

/** A saved address (an entry of /passenger/queryFrequentlyUsedAddrs). */
public class FavoriteAddressInfo {
    public String addrId;
    public String addrName;
    public String address;
    public String addressPointLo;
    public String addressPointLa;
    public String cityId;
    public String poiId;
    public String type;
    /** Set by the app: the row shows its delete button. */
    public boolean isShowDelete;
}
