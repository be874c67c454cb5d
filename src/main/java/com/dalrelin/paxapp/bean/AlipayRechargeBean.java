/*
 * Holds the reply to a recharge request made through Alipay: a return code, an order id and a
 * callback URL, all kept as strings.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayRechargeBean {
    public String returnCode;
    public String alipayOrderId;
    public String callbackUrl;

    /**
     * Reads three string keys from the JSON object through JsonUtil.parseBean; optString turns a
     * missing key into an empty string, so no field is left null.
     */
    public static AlipayRechargeBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, AlipayRechargeBean.class, new JsonUtil.BeanParser<AlipayRechargeBean>() {
            @Override
            public void parse(AlipayRechargeBean bean, JSONObject jsonObject) throws JSONException {
                bean.returnCode = jsonObject.optString("returnCode");
                bean.alipayOrderId = jsonObject.optString("alipayOrderId");
                bean.callbackUrl = jsonObject.optString("callbackUrl");
            }
        });
    }
}
