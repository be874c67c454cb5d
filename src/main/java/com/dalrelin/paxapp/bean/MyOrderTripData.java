/*
 * The outer type only groups Order, which holds a trip's order ids and its driver's name, score,
 * photo, car model and plate as strings.
 */
package com.dalrelin.paxapp.bean;

public class MyOrderTripData {

    public static class Order {
        public String orderId;
        public String orderNo;
        public String driverId;
        public String driverName;
        public String driverScore;
        public String photoSrct;
        public String modelDetail;
        public String licensePlates;
    }
}
