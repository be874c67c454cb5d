/*
 * Parses an order response through JsonUtil.parseBean, copying each key into a string field with
 * optString.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OverseasAlipayOrderBean {

    public String returnCode;
    public String orderNo;
    public String payAmount;
    public String subject;
    public String body;
    public String callbackUrl;

    public static OverseasAlipayOrderBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, OverseasAlipayOrderBean.class, new JsonUtil.BeanParser<OverseasAlipayOrderBean>() {
            @Override
            public void parse(OverseasAlipayOrderBean result, JSONObject obj) throws JSONException {

                // All six fields are kept as text, payAmount included, and a missing key becomes
                // "" rather than null.
                result.returnCode = obj.optString("returnCode");
                result.orderNo = obj.optString("orderNo");
                result.payAmount = obj.optString("payAmount");
                result.subject = obj.optString("subject");
                result.body = obj.optString("body");
                result.callbackUrl = obj.optString("callbackUrl");

            }
        });
    }

}
