/*
 * Holds a discount reply with a return code, a prompt text, a rate and a promptOpen flag, all as
 * strings.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiscountResponse {
    /**
     * Starts as an empty string, but parseJson overwrites it, with "0" when the key is missing.
     */
    public String returnCode = "";
    public String prompt;
    public String rate;
    public String promptOpen;

    public static GetDiscountResponse parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, GetDiscountResponse.class, new JsonUtil.BeanParser<GetDiscountResponse>() {
            @Override
            public void parse(GetDiscountResponse bean, JSONObject jsonObject) throws JSONException {
                bean.returnCode = jsonObject.optString("returnCode","0");
                bean.prompt = jsonObject.optString("prompt","");
                bean.rate = jsonObject.optString("rate","");
                // promptOpen falls back to "2" when absent; rate stays a string and is not parsed
                // as a number here.
                bean.promptOpen = jsonObject.optString("promptOpen","2");

            }
        });
    }
}
