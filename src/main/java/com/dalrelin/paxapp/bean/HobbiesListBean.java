/*
 * Parses a reply listing selectable hobbies, each with a name, a string id and an integer status.
 * The hobbies key is required: it is read with getString, so a reply without it throws
 * JSONException, while returnCode and the per-hobby fields are read leniently.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HobbiesListBean {

    public String returnCode;
    public List<HobbiesBean> hobbies;

    public static HobbiesListBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, HobbiesListBean.class, new JsonUtil.BeanParser<HobbiesListBean>() {
            @Override
            public void parse(HobbiesListBean bean, JSONObject jsonObject) throws JSONException {
                bean.returnCode = jsonObject.optString("returnCode");
                // parseList receives the array's JSON text and calls HobbiesBean.parseJson once
                // per element.
                bean.hobbies = JsonUtil.parseList(jsonObject.getString("hobbies"), new JsonUtil.ItemParser<HobbiesBean>() {
                    @Override
                    public HobbiesBean parse(String json) throws JSONException {
                        return HobbiesBean.parseJson(json);
                    }
                });
            }
        });
    }


    /**
     * One hobby entry; its id is kept as a string while status is an integer.
     */
    public static class HobbiesBean {

        public String name;
        public String id;
        public int status;

        /**
         * A missing name or id gives an empty string, and a missing or non-numeric status gives 0.
         */
        public static HobbiesBean parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, HobbiesBean.class, new JsonUtil.BeanParser<HobbiesBean>() {
                @Override
                public void parse(HobbiesBean bean, JSONObject jsonObject) throws JSONException {
                    bean.name = jsonObject.optString("name");
                    bean.id = jsonObject.optString("id");
                    bean.status = jsonObject.optInt("status");
                }
            });

        }
    }
}
