/*
 * An int return code plus a list of spots, each with a name, location text and distance.
 */
package com.dalrelin.paxapp.bean;

import java.util.List;

/** Recommended boarding points near a location. */
public class RecommendAddrResponse {
    public int returnCode;
    public List<SpotsBean> spotList;

    public static class SpotsBean {
        public String name;
        public String location;
        public int distance;
    }
}
