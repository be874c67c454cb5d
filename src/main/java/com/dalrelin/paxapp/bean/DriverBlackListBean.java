/*
 * Parses a reply holding a list of blacklisted drivers, each with id, name, image, car type, plate
 * and score as strings. Unlike most beans in this package, every key is read with getString, so a
 * reply missing any of them, at the top level or in a driver entry, makes the parse throw
 * JSONException instead of returning a partly filled bean.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverBlackListBean {

    public String returnCode;
    public List<BlackDriverListBean> blackDriverList;

    public static DriverBlackListBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, DriverBlackListBean.class, new JsonUtil.BeanParser<DriverBlackListBean>() {
            @Override
            public void parse(DriverBlackListBean bean, JSONObject jsonObject) throws JSONException {
                bean.returnCode = jsonObject.getString("returnCode");
                // The array goes to parseList as JSON text; each element becomes a
                // BlackDriverListBean through its own parseJson.
                bean.blackDriverList = JsonUtil.parseList(jsonObject.getString("blackDriverList"), new JsonUtil.ItemParser<BlackDriverListBean>() {
                    @Override
                    public BlackDriverListBean parse(String json) throws JSONException {
                        return BlackDriverListBean.parseJson(json);
                    }
                });
            }
        });
    }

    public static class BlackDriverListBean {

        public String driverId;
        public String driverName;
        public String driverImage;
        public String carType;
        public String licensePlates;
        /**
         * score is kept as the string the server sent; no numeric parsing happens here.
         */
        public String score;

        /**
         * If any of the six keys is absent from an entry, getString throws JSONException for that
         * entry.
         */
        public static BlackDriverListBean parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, BlackDriverListBean.class, new JsonUtil.BeanParser<BlackDriverListBean>() {
                @Override
                public void parse(BlackDriverListBean bean, JSONObject jsonObject) throws JSONException {
                    bean.driverId = jsonObject.getString("driverId");
                    bean.driverName = jsonObject.getString("driverName");
                    bean.driverImage = jsonObject.getString("driverImage");
                    bean.carType = jsonObject.getString("carType");
                    bean.licensePlates = jsonObject.getString("licensePlates");
                    bean.score = jsonObject.getString("score");
                }
            });
        }


    }
}
