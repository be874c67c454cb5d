/*
 * Each trip entry keeps both its booked and its actual start and end addresses. Its money fields,
 * the paid amount, driver fee, cancellation penalty and balance, are all strings.
 */
package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /passenger/myTrip/getHistoryTripList_V3_0. */
public class HistoryTrip {
    public String returnCode;
    public List<HistoryTripListEntity> historyTripList;

    public static class HistoryTripListEntity {
        public String orderId;
        public String orderNo;
        public String serviceType;
        public String status;
        public String bookingTime;
        public String updateTime;
        public String bookingStartAddr;
        public String bookingEndAddr;
        /**
         * The actual addresses sit beside the booked pair as separate fields.
         */
        public String factStartAddr;
        public String factEndAddr;
        public String driverId;
        public String actualPayAmount;
        public String designatedDriverFee;
        public String cancelOrderPenalty;
        /** "0" while not rated; the app sets "1" after rating. */
        public String appraisalTag;
        public String balance;
    }
}
