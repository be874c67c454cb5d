package com.dalrelin.paxapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CityBean {
    public String returnCode;
    public ArrayList<CityEntity> list;

    public static class CityEntity implements Serializable {
        public String cityId;
        public String cityName;
        /** Pinyin; its first letter gives the index letter. */
        public String citySpell;
        /** "0" when multi-day service is open in the city. */
        public String multiStatus;
        public List<AirportsEntity> airports;
        /** Set by the app. */
        public String letter;
        public boolean isCurrentCity;

        public static class AirportsEntity implements Serializable {
            public String airportId;
            public String airportName;
            public String airportCode;
            public String latitude;
            public String longitude;
            public String location;
            public String latitudeBD;
            public String longitudeBD;
            public String locationBD;
            /** Set by the app. */
            public boolean isSelect;
        }
    }
}
