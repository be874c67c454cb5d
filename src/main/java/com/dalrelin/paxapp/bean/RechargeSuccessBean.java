/*
 * Parses a recharge confirmation holding returnCode and three amounts, all kept as the strings
 * that optString returns.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSuccessBean {

    public String returnCode;
    public String rechargeAmount;
    public String enterAccountAmount;
    public String accountAmount;

    public static RechargeSuccessBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, RechargeSuccessBean.class, new JsonUtil.BeanParser<RechargeSuccessBean>() {
            @Override
            public void parse(RechargeSuccessBean result, JSONObject obj) throws JSONException {

                result.returnCode = obj.optString("returnCode");
                // The amounts stay as text; nothing in this code adds them up or checks that
                // rechargeAmount, enterAccountAmount and accountAmount agree.
                result.rechargeAmount = obj.optString("rechargeAmount");
                result.enterAccountAmount = obj.optString("enterAccountAmount");
                result.accountAmount = obj.optString("accountAmount");

            }
        });
    }

}
