/*
 * Parses a recharge result, reading returnCode and msg as text and payResult as an int.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeResultBean {

    public String returnCode;
    public String msg;
    public int payResult;

    public static RechargeResultBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, RechargeResultBean.class, new JsonUtil.BeanParser<RechargeResultBean>() {
            @Override
            public void parse(RechargeResultBean result, JSONObject obj) throws JSONException {

                result.returnCode = obj.optString("returnCode");
                result.msg = obj.optString("msg");
                // payResult is 0 when the key is missing or not a number, so a 0 also covers an
                // absent result.
                result.payResult = obj.optInt("payResult");
            }
        });
    }

}
