/*
 * Parses a response holding returnCode and a markedWords string. Both are read with optString, so
 * a missing key gives "" rather than null.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeKeywordsBean {

    public String returnCode;
    public String markedWords;

    public static RechargeKeywordsBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, RechargeKeywordsBean.class, new JsonUtil.BeanParser<RechargeKeywordsBean>() {
            @Override
            public void parse(RechargeKeywordsBean result, JSONObject obj) throws JSONException {

                result.returnCode = obj.optString("returnCode");
                result.markedWords = obj.optString("markedWords");

            }
        });
    }

}
