package com.dalrelin.paxapp.bean.data;

import com.dalrelin.paxapp.bean.PoiInfoBean;

/** EventBus event: an address picked for the order of the given serviceType; downLoc for the destination. */
public class SelectPoiInfo {
    public String serviceType;
    public boolean downLoc;
    public PoiInfoBean poiInfo;
}
