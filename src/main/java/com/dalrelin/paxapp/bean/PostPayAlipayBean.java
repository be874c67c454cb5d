/*
 * Parses a post-pay response through JsonUtil.parseBean into four string fields, each read with
 * optString.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPayAlipayBean {

    public String returnCode;
    public String alipayOrderId;
    public String callbackUrl;
    public String returnMsg;

    public static PostPayAlipayBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, PostPayAlipayBean.class, new JsonUtil.BeanParser<PostPayAlipayBean>() {
            @Override
            public void parse(PostPayAlipayBean result, JSONObject obj) throws JSONException {

                // A missing key gives "", so code that checks returnCode or alipayOrderId sees an
                // empty string, not null.
                result.returnCode = obj.optString("returnCode");
                result.alipayOrderId = obj.optString("alipayOrderId");
                result.callbackUrl = obj.optString("callbackUrl");
                result.returnMsg = obj.optString("returnMsg");

            }
        });
    }

}
