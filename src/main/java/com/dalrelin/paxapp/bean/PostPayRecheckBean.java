/*
 * Parses a payment recheck response: three text fields are read with optString and status with
 * optInt.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPayRecheckBean {

    public String returnCode;
    public String balance;
    public String orderNo;
    public int status;

    public static PostPayRecheckBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, PostPayRecheckBean.class, new JsonUtil.BeanParser<PostPayRecheckBean>() {
            @Override
            public void parse(PostPayRecheckBean result, JSONObject obj) throws JSONException {

                result.returnCode = obj.optString("returnCode");
                result.balance = obj.optString("balance");
                result.orderNo = obj.optString("orderNo");
                // optInt gives 0 when status is missing or not a number, so here a 0 cannot be
                // told apart from an absent value.
                result.status = obj.optInt("status");

            }
        });
    }

}
