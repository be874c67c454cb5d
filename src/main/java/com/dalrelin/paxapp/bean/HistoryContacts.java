/*
 * Parses a list of previously used contacts, each with an integer id, a name and a phone number.
 * parseJson reads the return code and hands the data array, as JSON text, to JsonUtil.parseList,
 * which builds each entry with HistoryContactsInfo.parseJson.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryContacts {
   /**
    * Both fields are initialized so an instance not built by parseJson has an empty code and an
    * empty list.
    */
   public String returnCode = "";
   public List<HistoryContactsInfo> data = new ArrayList<>();

    public static HistoryContacts parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, HistoryContacts.class, new JsonUtil.BeanParser<HistoryContacts>() {
            @Override
            public void parse(HistoryContacts bean, JSONObject jsonObject) throws JSONException {
                // A missing returnCode falls back to "1" here, not to the "0" used by several
                // other beans in this package.
                bean.returnCode = jsonObject.optString("returnCode","1");
                bean.data = JsonUtil.parseList(jsonObject.optString("data"), new JsonUtil.ItemParser<HistoryContactsInfo>() {
                    @Override
                    public HistoryContactsInfo parse(String json) throws JSONException {
                        return HistoryContactsInfo.parseJson(json);
                    }
                });
            }
        });
    }

    public static class HistoryContactsInfo {
        public int id;
        public String psnName;
        public String psnPhone;

        public static HistoryContactsInfo parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, HistoryContactsInfo.class, new JsonUtil.BeanParser<HistoryContactsInfo>() {
                @Override
                public void parse(HistoryContactsInfo bean, JSONObject jsonObject) throws JSONException {
                    // Missing keys give id 0 and an empty name and phone, so no field of an entry
                    // is left null after parsing.
                    bean.id = jsonObject.optInt("id",0);
                    bean.psnName = jsonObject.optString("psnName","");
                    bean.psnPhone = jsonObject.optString("psnPhone","");
                }
            });
        }
    }
}
