package com.dalrelin.paxapp.bean;

import java.io.Serializable;
import java.util.List;

/** Coupons usable for an order. */
public class AvailableCouponBean {
    public String returnCode;
    public List<CouponEntity> list;

    public static class CouponEntity implements Serializable {
        public String couponsId;
        public String amount;
        /** 1 money off; otherwise a discount in tenths. */
        public int couponsType;
        public String sourceName;
        /** "yyyy-MM-dd". */
        public String activateDate;
        public String expiresDate;
        public List<String> remarkArray;
        /** "不限" when there is no bound. */
        public String minScope;
        public String maxScope;
        public String memo;
        public String status;
    }
}
