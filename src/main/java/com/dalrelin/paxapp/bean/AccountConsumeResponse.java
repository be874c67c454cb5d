package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /getConsumptionDetil; an empty list marks the last page. */
public class AccountConsumeResponse {
    public String returnCode;
    public List<AccountConsumeInfo> orderList;
}
