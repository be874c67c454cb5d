/*
 * Full detail of one trip: ids, rider and driver, amount paid and fees, time and mileage, booked
 * and actual endpoints, and any cancellation data.
 */
package com.dalrelin.paxapp.bean;

/** Answer of /passenger/myTrip/getTripInfo_V3_0; points are "lng,lat". */
public class TripDetailInfo {
    public String returnCode;
    public TripInfoEntity tripInfo;

    public static class TripInfoEntity {
        public String orderId;
        public String orderNo;
        public String riderName;
        public String driverId;
        /**
         * Amounts, time and mileage arrive as text; ConvertUtils turns null, empty or malformed
         * values into 0.
         */
        public String actualPayAmount;
        public String travelTime;
        public String travelMileage;
        public String carModelDetail;
        /**
         * Actual points share the "lng,lat" order of the booked ones and are read the same way.
         */
        public String factStartPoint;
        public String factEndPoint;
        public String bookingStartPoint;
        public String bookingEndPoint;
        public String bookingStartAddr;
        public String bookingEndAddr;
        public String cancelTime;
        public String cancelMemo;
        public String cancelOrderPenalty;
        public String designatedDriverFee;
    }
}
