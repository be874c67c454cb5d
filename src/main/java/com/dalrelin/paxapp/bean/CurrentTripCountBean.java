/*
 * Holds a snapshot of the rider's current trips: a total count, personal and institution order
 * counts, and the id, number, status and text of one order. parseJson fills every field with
 * lenient opt reads, so no key is required.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentTripCountBean {

    public String returnCode;
    public int count;
    public int serviceTypeId;
    public int personalOrderCount;
    public int institutionOrderCount;
    public String orderId;
    public String orderNo;
    public int status;
    public String markedWords;
    public static CurrentTripCountBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, CurrentTripCountBean.class, new JsonUtil.BeanParser<CurrentTripCountBean>() {
            @Override
            public void parse(CurrentTripCountBean bean, JSONObject jsonObject) throws JSONException {
                bean.returnCode = jsonObject.optString("returnCode");
                // The explicit 0 fallbacks match optInt's own default; a count sent as the string
                // "3" is still converted to 3, while a non-numeric value gives 0.
                bean.count = jsonObject.optInt("count",0);
                bean.serviceTypeId = jsonObject.optInt("serviceTypeId",0);
                bean.personalOrderCount = jsonObject.optInt("personalOrderCount",0);
                bean.institutionOrderCount = jsonObject.optInt("institutionOrderCount",0);
                bean.orderId = jsonObject.optString("orderId");
                bean.orderNo = jsonObject.optString("orderNo");
                bean.status = jsonObject.optInt("status",0);
                bean.markedWords = jsonObject.optString("markedWords");
            }
        });
    }

}
