package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /passenger/cancelReason/queryList. */
public class CancelReason {
    public String returnCode;
    public List<ListEntity> list;

    public static class ListEntity {
        public int reasonId;
        public String reason;
        /** Set by the app. */
        public boolean selected;
    }
}
