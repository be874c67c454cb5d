package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /coupons/queryCouponPresentedDetail; an empty list marks the last page. */
public class DonateDetailResponse {
    public String returnCode;
    public List<DonateDetailInfo> list;
}
