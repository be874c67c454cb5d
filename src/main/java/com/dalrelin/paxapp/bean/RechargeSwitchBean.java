/*
 * Parses recharge settings, reading returnCode, msg, realName and realNameUrl as strings and flag,
 * isBind, realStatus and switchStatus as ints.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSwitchBean {

    public String returnCode;
    public int flag;
    public int isBind;
    public String msg;
    public String realName;
    public String realNameUrl;
    public int realStatus;
    public int switchStatus;

    public static RechargeSwitchBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, RechargeSwitchBean.class, new JsonUtil.BeanParser<RechargeSwitchBean>() {
            @Override
            public void parse(RechargeSwitchBean result, JSONObject obj) throws JSONException {

                result.returnCode = obj.optString("returnCode");
                // Each int field falls back to 0 when its key is missing or not a number, so a 0
                // may mean the server sent 0 or sent nothing.
                result.flag = obj.optInt("flag");
                result.isBind = obj.optInt("isBind");
                result.msg = obj.optString("msg");
                // The string fields become "" rather than null when their key is absent.
                result.realName = obj.optString("realName");
                result.realNameUrl = obj.optString("realNameUrl");
                result.realStatus = obj.optInt("realStatus");
                result.switchStatus = obj.optInt("switchStatus");

            }
        });
    }

}
