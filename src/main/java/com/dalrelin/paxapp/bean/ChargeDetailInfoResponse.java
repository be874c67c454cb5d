package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /getAccountDetil; an empty list marks the last page. */
public class ChargeDetailInfoResponse {
    public String returnCode;
    public List<ChargeDetailInfo> detilList;
}
