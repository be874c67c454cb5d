package com.dalrelin.paxapp.bean;

import java.util.List;

/** The day orders of a multi-day order. */
public class MultiTripsBean {
    public String returnCode;
    public List<InfoEntity> info;

    public static class InfoEntity {
        public int orderId;
        public String orderNo;
        /** 45 and above done, 40 and below current. */
        public int status;
        public int type;
        public String date;
        public String week;
        public String time;
        /** "0" while not rated. */
        public String appraisalTag;
    }
}
