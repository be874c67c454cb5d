/*
 * Parses a recharge advertisement list. returnCode is copied directly, and the data array is
 * handed as JSON text to JsonUtil.parseList, which calls DataBean.parseJson on each element. Each
 * DataBean holds one entry with its city, date range, link, level and image resolution fields.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeAdsBean {

    public String returnCode;
    public List<DataBean> data;

    public static RechargeAdsBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, RechargeAdsBean.class, new JsonUtil.BeanParser<RechargeAdsBean>() {
            @Override
            public void parse(RechargeAdsBean result, JSONObject obj) throws JSONException {

                result.returnCode = obj.optString("returnCode");

                // optString gives the array's JSON text, or "" when data is missing.
                result.data = JsonUtil.parseList(obj.optString("data"), new JsonUtil.ItemParser<DataBean>() {
                    @Override
                    public DataBean parse(String json) throws JSONException {
                        return DataBean.parseJson(json);
                    }
                });

            }
        });
    }

    public static class DataBean {

        /**
         * beginDate and endDate stay as the server's strings; nothing here checks or compares
         * them.
         */
        public String beginDate;
        public int cityId;
        public String cityName;
        public String endDate;
        public int infoType;
        public String infoUrl;
        public String level;
        public int phoneType;
        /**
         * resolutionHeight and resolutionWidth are strings, unlike cityId, infoType and phoneType,
         * which are parsed as ints.
         */
        public String resolutionHeight;
        public String resolutionUrl;
        public String resolutionWidth;

        public static DataBean parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, DataBean.class, new JsonUtil.BeanParser<DataBean>() {
                @Override
                public void parse(DataBean result, JSONObject obj) throws JSONException {

                    result.beginDate = obj.optString("beginDate");
                    // cityId, infoType and phoneType read as 0 when the key is absent or not a
                    // number.
                    result.cityId = obj.optInt("cityId");
                    result.cityName = obj.optString("cityName");
                    result.endDate = obj.optString("endDate");
                    result.infoType = obj.optInt("infoType");
                    result.infoUrl = obj.optString("infoUrl");
                    result.level = obj.optString("level");
                    result.phoneType = obj.optInt("phoneType");
                    result.resolutionHeight = obj.optString("resolutionHeight");
                    result.resolutionUrl = obj.optString("resolutionUrl");
                    result.resolutionWidth = obj.optString("resolutionWidth");

                }
            });
        }

    }

}
