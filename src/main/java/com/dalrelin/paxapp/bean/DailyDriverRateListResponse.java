/*
 * A return code plus the drivers of chartered orders that can be rated.
 */
package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /passenger/chartered/appraisalShow_V3_0. */
public class DailyDriverRateListResponse {
    public String returnCode;
    public List<DailyrentalDriverRateInfo> listResult;
}
