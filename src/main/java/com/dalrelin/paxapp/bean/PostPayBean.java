/*
 * Parses a post-trip payment summary. The outer callback copies the amounts and trip figures as
 * strings, then passes the payInfo array as text to JsonUtil.parseList, which builds each entry
 * with PayInfoBean.parseJson.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPayBean {

    public String returnCode;
    public String balance;
    public String minute;
    public String mileage;
    public String serviceType;
    public String totalAmount;
    public String couponAmount;
    public String prepaid;
    public String derate;
    public List<PayInfoBean> payInfo;

    public static PostPayBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, PostPayBean.class, new JsonUtil.BeanParser<PostPayBean>() {
            @Override
            public void parse(PostPayBean result, JSONObject obj) throws JSONException {

                result.returnCode = obj.optString("returnCode");
                // Balance, minutes, mileage and the amounts are kept as the server's text. Nothing
                // is converted to a number here, so formatting and arithmetic are left to the
                // caller.
                result.balance = obj.optString("balance");
                result.minute = obj.optString("minute");
                result.mileage = obj.optString("mileage");
                result.serviceType = obj.optString("serviceType");
                result.totalAmount = obj.optString("totalAmount");
                result.couponAmount = obj.optString("couponAmount");
                result.prepaid = obj.optString("prepaid");
                result.derate = obj.optString("derate");

                // optString turns the payInfo array into its JSON text, or gives "" when the key
                // is absent.
                result.payInfo = JsonUtil.parseList(obj.optString("payInfo"), new JsonUtil.ItemParser<PayInfoBean>() {
                    @Override
                    public PayInfoBean parse(String json) throws JSONException {
                        return PayInfoBean.parseJson(json);
                    }
                });

            }
        });
    }

    public static class PayInfoBean {

        /**
         * payType is the only field read from each payInfo entry.
         */
        public String payType;

        public static PayInfoBean parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, PayInfoBean.class, new JsonUtil.BeanParser<PayInfoBean>() {
                @Override
                public void parse(PayInfoBean result, JSONObject obj) throws JSONException {

                    result.payType = obj.optString("payType");

                }
            });
        }

    }

}
