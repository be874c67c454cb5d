package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /coupons/queryCouponConsumerDetail; an empty list marks the last page. */
public class ConsumeDetailResponse {
    public String returnCode;
    public List<ConsumeDetailInfo> list;
}
