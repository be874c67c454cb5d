/*
 * Parses a reply listing payment methods, each flagged with an integer pay status and an integer
 * recharge status. The outer parseJson reads the return code and hands the payment array, as JSON
 * text, to JsonUtil.parseList, which calls PaymentEntity.parseJson for each element.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAndPayToggle {

    public String returnCode;
    public List<PaymentEntity> payment;

    public static ChargeAndPayToggle parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, ChargeAndPayToggle.class, new JsonUtil.BeanParser<ChargeAndPayToggle>() {
            @Override
            public void parse(ChargeAndPayToggle bean, JSONObject jsonObject) throws JSONException {
                // Unlike most beans in this package, a missing returnCode falls back to "0" rather
                // than to an empty string.
                bean.returnCode = jsonObject.optString("returnCode","0");
                // optString turns the nested array back into its JSON text, which is the form
                // parseList takes.
                bean.payment = JsonUtil.parseList(jsonObject.optString("payment"), new JsonUtil.ItemParser<PaymentEntity>() {
                    @Override
                    public PaymentEntity parse(String json) throws JSONException {
                        return PaymentEntity.parseJson(json);
                    }
                });
            }
        });
    }

    public static class PaymentEntity {
        public String methordName;
        /**
         * payStatus and rechargeStatus come from optInt, so a missing or non-numeric value becomes
         * 0.
         */
        public int payStatus;
        public int rechargeStatus;
        public int imgId;// not read from the JSON
        public String chargeTitle;// not read from the JSON
        public static PaymentEntity parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, PaymentEntity.class, new JsonUtil.BeanParser<PaymentEntity>() {
                @Override
                public void parse(PaymentEntity bean, JSONObject jsonObject) throws JSONException {
                    bean.methordName = jsonObject.optString("methordName");
                    bean.payStatus = jsonObject.optInt("payStatus");
                    bean.rechargeStatus = jsonObject.optInt("rechargeStatus");
                    // Both display fields are assigned here, so every parsed entry carries 0 and
                    // an empty title whatever the payload holds.
                    bean.imgId = 0;
                    bean.chargeTitle = "";
                }
            });
        }
    }
}
