/*
 * Booking-stage view of a trip: when it was booked and created, where it starts and ends, which
 * car model and group, and both phone numbers.
 */
package com.dalrelin.paxapp.bean;

/** Answer of /passenger/myTrip/getTripBooking_V3_0; points are "lng,lat". */
public class TripBooking {
    public String returnCode;
    public TripBookingEntity tripBooking;

    public static class TripBookingEntity {
        public String bookingDate;
        public String createDate;
        public String bookingStartAddr;
        public String bookingEndAddr;
        /**
         * Read with AMapUtil.convertToLatLng, which takes the longitude first.
         */
        public String bookingStartPoint;
        public String bookingEndPoint;
        public String carModelDetail;
        public String groupName;
        /** "1": the rider pays. */
        public String payFlag;
        public String riderPhone;
        public String userPhone;
    }
}
