/*
 * Parses a reply holding a city id and a list of special messages, each with a date, description,
 * image URL, name, link and integer type. The return code and each message's five text fields are
 * required through getString, whereas cityId, the special array and specialType are read with opt
 * methods.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListBean {

    public String returnCode;
    public int cityId;
    public List<SpecialBean> special;

    public static MessageListBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, MessageListBean.class, new JsonUtil.BeanParser<MessageListBean>() {
            @Override
            public void parse(MessageListBean bean, JSONObject jsonObject) throws JSONException {
                // cityId is read before the required returnCode, but a missing returnCode still
                // aborts the parse with JSONException.
                bean.cityId = jsonObject.optInt("cityId");
                bean.returnCode = jsonObject.getString("returnCode");
                // special is optional: the array's JSON text goes to parseList, which calls
                // SpecialBean.parseJson for each element.
                bean.special = JsonUtil.parseList(jsonObject.optString("special"), new JsonUtil.ItemParser<SpecialBean>() {
                    @Override
                    public SpecialBean parse(String json) throws JSONException {
                        return SpecialBean.parseJson(json);
                    }
                });
            }
        });
    }



    public static class SpecialBean {

        /**
         * createDate is stored as the raw string; no date parsing happens here.
         */
        public String createDate;
        public String description;
        public String imageUrl;
        public String specialName;
        public String specialUrl;
        public int specialType;

        /**
         * A message lacking any of createDate, description, imageUrl, specialName or specialUrl
         * throws JSONException; only specialType may be absent, and then it becomes 0.
         */
        public static SpecialBean parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, SpecialBean.class, new JsonUtil.BeanParser<SpecialBean>() {
                @Override
                public void parse(SpecialBean bean, JSONObject jsonObject) throws JSONException {
                    bean.createDate = jsonObject.getString("createDate");
                    bean.description = jsonObject.getString("description");
                    bean.imageUrl = jsonObject.getString("imageUrl");
                    bean.specialName = jsonObject.getString("specialName");
                    bean.specialUrl = jsonObject.getString("specialUrl");
                    bean.specialType = jsonObject.optInt("specialType");
                }
            });
        }
    }
}
