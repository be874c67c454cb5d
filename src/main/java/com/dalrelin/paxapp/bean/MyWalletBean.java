/*
 * Holds the wallet summary reply: a numeric balance and count, text labels paired with URLs for
 * balance, credit, invitation, coupon and real-name entries, time strings, and integer status
 * flags. parseJson reads every key with opt methods, so any of them may be absent.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletBean {

    public String returnCode;
    public int allCount;
    /**
     * amount is a double, so a value such as 12.5 keeps its fraction, unlike the string amounts in
     * other beans here.
     */
    public double amount;
    /**
     * creditStatus is a string, whereas realStatus and switchStatus are integers.
     */
    public String creditStatus;
    public String balanceName;
    public String balanceUrl;
    public String creditName;
    public String creditUrl;
    public String invitationName;
    public String invitationUrl;
    public String couponName;
    public String couponUrl;
    public String specialTime;
    public String activeTime;
    public String realName;
    public String realNameUrl;
    public int realStatus;
    public int switchStatus;

    public static MyWalletBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, MyWalletBean.class, new JsonUtil.BeanParser<MyWalletBean>() {
            @Override
            public void parse(MyWalletBean bean, JSONObject jsonObject) throws JSONException {
                bean.creditStatus = jsonObject.optString("creditStatus");
                // optDouble yields NaN when amount is missing or not numeric, and every comparison
                // against NaN is false, so check Double.isNaN before display or arithmetic.
                bean.amount = jsonObject.optDouble("amount");
                bean.returnCode = jsonObject.optString("returnCode");
                // Missing allCount, realStatus and switchStatus all become 0 through optInt.
                bean.allCount = jsonObject.optInt("allCount");
                bean.balanceName = jsonObject.optString("balanceName");
                bean.balanceUrl = jsonObject.optString("balanceUrl");
                bean.creditName = jsonObject.optString("creditName");
                bean.creditUrl = jsonObject.optString("creditUrl");
                bean.invitationName = jsonObject.optString("invitationName");
                bean.invitationUrl = jsonObject.optString("invitationUrl");
                bean.couponName = jsonObject.optString("couponName");
                bean.couponUrl = jsonObject.optString("couponUrl");
                bean.specialTime = jsonObject.optString("specialTime");
                bean.activeTime = jsonObject.optString("activeTime");
                bean.realName = jsonObject.optString("realName");
                bean.realNameUrl = jsonObject.optString("realNameUrl");
                bean.realStatus = jsonObject.optInt("realStatus");
                bean.switchStatus = jsonObject.optInt("switchStatus");
            }
        });
    }

}
