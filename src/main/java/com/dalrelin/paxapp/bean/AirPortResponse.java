/*
 * Holds a flight lookup reply: a return code, a message and a list of flights with plane number,
 * times, airport codes, and the airport with its location and city.
 */
package com.dalrelin.paxapp.bean;

import java.util.List;

/** Flight lookup answer. */
public class AirPortResponse {
    public String returnCode;
    public String msg;
    public List<FlightMapListEntity> flightMapList;

    public static class FlightMapListEntity {
        public String planeNumber;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String planDate;
        public String arrDate;
        public String depCode;
        public String arrCode;
        public String state;
        public String airportId;
        public String airportName;
        /**
         * Coordinates are kept as text.
         */
        public String locationLa;
        public String locationLo;
        public String cityName;
    }
}
