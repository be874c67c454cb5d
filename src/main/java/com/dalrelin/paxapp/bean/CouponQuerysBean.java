package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /coupons/queryCouponsList. */
public class CouponQuerysBean {
    public List<ListBean> list;

    public static class ListBean {
        /** 1 money off; otherwise a discount in tenths (85 = 8.5). */
        public int couponsType;
        public int amount;
        public int status;
        public String sourceName;
        /** "yyyy-MM-dd". */
        public String activateDate;
        public String expiresDate;
        public List<String> remarkArray;
    }
}
