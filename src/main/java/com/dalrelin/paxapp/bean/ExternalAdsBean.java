/*
 * Parses an advertising and recharge-offer reply: top-level amounts, a default item index, an
 * activity agreement name and link, a list of recharge values and a list of ad entries. parseJson
 * reads the scalars with opt methods and hands the two nested arrays, as JSON text, to
 * JsonUtil.parseList, which uses an Integer converter for rechargeList and DataBean.parseJson for
 * data.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalAdsBean {

    public String amount;
    public int cashBackAmount;
    public String returnCode;
    public int defaultItem;
    public String activityPactUrl;
    public int successfulPage;
    public String activityPactName;
    public List<Integer> rechargeList;
    public List<DataBean> data;

    public static ExternalAdsBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, ExternalAdsBean.class, new JsonUtil.BeanParser<ExternalAdsBean>() {
            @Override
            public void parse(ExternalAdsBean bean, JSONObject jsonObject) throws JSONException {
                bean.amount = jsonObject.optString("amount");
                bean.cashBackAmount = jsonObject.optInt("cashBackAmount");
                bean.returnCode = jsonObject.optString("returnCode");
                // defaultItem falls back to 1 when absent or non-numeric, unlike the other
                // integers here, which fall back to 0.
                bean.defaultItem = jsonObject.optInt("defaultItem",1);
                bean.activityPactUrl = jsonObject.optString("activityPactUrl");
                bean.successfulPage = jsonObject.optInt("successfulPage");
                bean.activityPactName = jsonObject.optString("activityPactName");

                // Each element's text goes through Integer.valueOf, so the text "50" becomes 50,
                // while "50.5" throws NumberFormatException, which is not a JSONException.
                bean.rechargeList = JsonUtil.parseList(jsonObject.optString("rechargeList"), new JsonUtil.ItemParser<Integer>() {
                    @Override
                    public Integer parse(String json) throws JSONException {
                        return Integer.valueOf(json);
                    }
                });
                bean.data = JsonUtil.parseList(jsonObject.optString("data"), new JsonUtil.ItemParser<DataBean>() {
                    @Override
                    public DataBean parse(String json) throws JSONException {
                        return DataBean.parseJson(json);
                    }
                });
            }
        });
    }

    /**
     * One ad entry: a date range, a city, an info type and URL, a level, a phone type and a
     * resolution given as width, height and URL strings.
     */
    public static class DataBean {

        public String beginDate;
        public int cityId;
        public String cityName;
        public String endDate;
        public int infoType;
        public String infoUrl;
        public String level;
        public int phoneType;
        public String resolutionHeight;
        public String resolutionUrl;
        public String resolutionWidth;
        /**
         * adWords and settleStr are not assigned by DataBean.parseJson, so parsed entries hold
         * null in both unless other code sets them.
         */
        public Object adWords;
        public String settleStr;

        /**
         * Every key is optional: missing strings become empty and missing or non-numeric integers
         * become 0.
         */
        public static DataBean parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, DataBean.class, new JsonUtil.BeanParser<DataBean>() {
                @Override
                public void parse(DataBean bean, JSONObject jsonObject) throws JSONException {
                    bean.beginDate = jsonObject.optString("beginDate");
                    bean.cityId = jsonObject.optInt("cityId");
                    bean.cityName = jsonObject.optString("cityName");
                    bean.endDate = jsonObject.optString("endDate");
                    bean.infoType = jsonObject.optInt("infoType");
                    bean.infoUrl = jsonObject.optString("infoUrl");
                    bean.level = jsonObject.optString("level");
                    bean.phoneType = jsonObject.optInt("phoneType");
                    bean.resolutionHeight = jsonObject.optString("resolutionHeight");
                    bean.resolutionUrl = jsonObject.optString("resolutionUrl");
                    bean.resolutionWidth = jsonObject.optString("resolutionWidth");
                }
            });
        }

    }


}
