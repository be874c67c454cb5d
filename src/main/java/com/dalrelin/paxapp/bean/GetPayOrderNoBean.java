/*
 * Holds the reply that carries a payment order number, together with a return code and message
 * text.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPayOrderNoBean {
    public String returnCode;
    public String msg;
    public String payOrderNo;

    /**
     * All three keys are read with optString, so a reply lacking payOrderNo still parses and
     * leaves an empty string in that field.
     */
    public static GetPayOrderNoBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, GetPayOrderNoBean.class, new JsonUtil.BeanParser<GetPayOrderNoBean>() {
            @Override
            public void parse(GetPayOrderNoBean bean, JSONObject jsonObject) throws JSONException {
                bean.returnCode = jsonObject.optString("returnCode");
                bean.msg = jsonObject.optString("msg");
                bean.payOrderNo = jsonObject.optString("payOrderNo");
            }
        });
    }
}
