/*
 * Parses a settings response in two levels. The outer parser reads returnCode and passes the
 * sysParams object as JSON text to SysParamsBean.parseJson, which copies its string fields.
 */
package com.dalrelin.paxapp.bean;

import com.google.gson.annotations.SerializedName;
import com.valmetor.gbpassenger.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSettingBean {

    public String returnCode;
    public SysParamsBean sysParams;

    public static class SysParamsBean {
        public String paramCategory;
        /**
         * switch is a Java keyword, so the field is named switchX. The annotation maps it to the
         * "switch" key for Gson, and the hand-written parser below reads that key itself.
         */
        @SerializedName("switch")
        public String switchX;
        public String abroadOrderListPageUrl;
        public String abroadOrderPageUrl;
        public String abroadKeyMsg;

        public static SysParamsBean parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, SysParamsBean.class, new JsonUtil.BeanParser<SysParamsBean>() {
                @Override
                public void parse(SysParamsBean result, JSONObject obj) throws JSONException {
                    result.paramCategory = obj.optString("paramCategory");
                    // Reads the JSON key "switch" into switchX; the annotation plays no part on
                    // this path.
                    result.switchX = obj.optString("switch");
                    result.abroadOrderPageUrl = obj.optString("abroadOrderPageUrl");
                    result.abroadOrderListPageUrl = obj.optString("abroadOrderListPageUrl");
                    result.abroadKeyMsg = obj.optString("abroadKeyMsg");
                }
            });
        }

    }


    public static ResponseSettingBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, ResponseSettingBean.class, new JsonUtil.BeanParser<ResponseSettingBean>() {
            @Override
            public void parse(ResponseSettingBean result, JSONObject obj) throws JSONException {
                result.returnCode = obj.optString("returnCode");
                // optString gives the nested object as JSON text, or "" if sysParams is absent,
                // and that text is then parsed on its own.
                result.sysParams = SysParamsBean.parseJson(obj.optString("sysParams"));
            }
        });
    }

}
