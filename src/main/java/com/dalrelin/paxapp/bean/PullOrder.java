package com.dalrelin.paxapp.bean;

import java.util.List;

/** Poll answer for a chartered order: "111" waiting, "154" enough drivers, "164" cancelled. */
public class PullOrder {
    public String returnCode;
    /** Seconds to wait, as an integer string. */
    public String waitTimes;
    public String remainingTimes;
    public String driversCount;
    /** "1": other drivers may take the order. */
    public String otherDrivers;
    public List<GroupsEntity> groups;
    public List<HadGroupsEntity> hadGroups;

    public static class GroupsEntity {
        public int groupCount;
        public String driverGroupName;
    }

    public static class HadGroupsEntity {
        public int groupCount;
        public String driverGroupId;
        public String driverGroupName;
    }
}
