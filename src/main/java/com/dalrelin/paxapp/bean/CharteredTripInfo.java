/*
 * Wraps a return code and one chartered trip's details: start and end address and point, cancel
 * time, cancellation penalty and memo, all as strings.
 */
package com.dalrelin.paxapp.bean;

/** Answer of /passenger/myTrip/getCharteredTripInfo_V3_0; points are "lng,lat". */
public class CharteredTripInfo {
    public String returnCode;
    public CharteredTripInfoVOEntity charteredTripInfoVO;

    public static class CharteredTripInfoVOEntity {
        public String bookingStartAddr;
        public String bookingEndAddr;
        public String bookingStartPoint;
        public String bookingEndPoint;
        public String cancelTime;
        public String cancelOrderPenalty;
        public String memo;
    }
}
