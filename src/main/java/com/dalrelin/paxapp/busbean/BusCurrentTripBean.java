package com.dalrelin.paxapp.busbean;

import java.io.Serializable;

/** Bus trip lists (current and history); callers parse the entries of data.list. */
public class BusCurrentTripBean {
    public static class DataEntity {
        public static class ListEntity implements Serializable {
            public int orderId;
            public String orderNoGroup;
            /** 10 day, 20 half day. */
            public int serviceTypeId;
            public int status;
            public String bookingStartAddr;
            public String bookingDate;
            public String factStartAddr;
            public String updateDate;
            public String cancelTime;
            public double cancelorderPenalty;
            public double actualPayAmount;
            /** 0 while not rated. */
            public int evaluation;
        }
    }
}
