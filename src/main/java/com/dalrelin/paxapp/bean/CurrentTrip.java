/*
 * Holds the current-trip reply as two separate lists. Single trips are keyed by orderId and
 * orderNo and carry their driver and addresses. Multi-day orders are keyed by multiOrderId and
 * carry the rider, the dates and two progress counts.
 */
package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /passenger/myTrip/getCurrentTripList_V3_0: single trips and multi-day orders. */
public class CurrentTrip {
    public String returnCode;
    public List<CurrentTripListEntity> currentTripList;
    public List<MultiTripListEntity> multi;

    public static class CurrentTripListEntity {
        public String orderId;
        public String orderNo;
        public String serviceType;
        public String status;
        public String bookingTime;
        public String bookingStartAddr;
        public String bookingEndAddr;
        public String driverId;
    }

    public static class MultiTripListEntity {
        public String multiOrderId;
        public String serviceTypeId;
        /**
         * The days as one text value, with the daily start time held separately in bookingTime.
         */
        public String bookingDateStr;
        /** "HH:mm:ss". */
        public String bookingTime;
        public String bookingStartAddr;
        public String bookingEndAddr;
        /** Epoch milliseconds as a digit string. */
        public String createDate;
        public String riderName;
        public String riderPhone;
        /**
         * Kept as text next to orderTotalNum; neither count is parsed here.
         */
        public String finish_order_num;
        public String orderTotalNum;
    }
}
