/*
 * Holds the reply to a card recharge: a return code plus begin and end dates, all kept as raw
 * strings with no date parsing.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRechargeBean {

   public String returnCode;
   public String beginDate;
   public String endDate;

    /**
     * Each key is read with optString, so an absent beginDate or endDate yields an empty string
     * and the parse still succeeds.
     */
    public static CardRechargeBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, CardRechargeBean.class, new JsonUtil.BeanParser<CardRechargeBean>() {
            @Override
            public void parse(CardRechargeBean bean, JSONObject jsonObject) throws JSONException {
                bean.returnCode = jsonObject.optString("returnCode");
                bean.beginDate = jsonObject.optString("beginDate");
                bean.endDate = jsonObject.optString("endDate");
            }
        });
    }

}
