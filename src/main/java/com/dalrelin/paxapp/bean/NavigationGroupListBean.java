/*
 * Parses a reply listing navigation groups, each with an image URL, an integer id, a name and an
 * integer sort value. parseJson reads the return code and passes the navigationgroup array, as
 * JSON text, to JsonUtil.parseList, which turns each element into a navigationgroupBean.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationGroupListBean {
    public String returnCode;
    public List<navigationgroupBean> navigationgroup;

    public static NavigationGroupListBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, NavigationGroupListBean.class, new JsonUtil.BeanParser<NavigationGroupListBean>() {
            @Override
            public void parse(NavigationGroupListBean bean, JSONObject jsonObject) throws JSONException {
                bean.returnCode = jsonObject.optString("returnCode");
                bean.navigationgroup = JsonUtil.parseList(jsonObject.optString("navigationgroup"), new JsonUtil.ItemParser<navigationgroupBean>() {
                    @Override
                    public navigationgroupBean parse(String json) throws JSONException {
                        return navigationgroupBean.parseJson(json);
                    }
                });
            }
        });
    }


    /**
     * One group entry; the type name starts with a lowercase letter, so references must spell it
     * exactly this way.
     */
    public static class navigationgroupBean {

        public String imgUrl;
        public int groupId;
        public String groupName;
        /**
         * groupSort is only stored; this parser applies no ordering, so the list keeps the order
         * parseList produces.
         */
        public int groupSort;

        /**
         * All four keys are optional: missing strings become empty and missing or non-numeric
         * integers become 0.
         */
        public static navigationgroupBean parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, navigationgroupBean.class, new JsonUtil.BeanParser<navigationgroupBean>() {
                @Override
                public void parse(navigationgroupBean bean, JSONObject jsonObject) throws JSONException {
                    bean.imgUrl = jsonObject.optString("imgUrl");
                    bean.groupId = jsonObject.optInt("groupId");
                    bean.groupName = jsonObject.optString("groupName");
                    bean.groupSort = jsonObject.optInt("groupSort");
                }
            });
        }


    }
}
