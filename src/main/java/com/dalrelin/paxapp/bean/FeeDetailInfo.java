/*
 * Represents one line of a fare breakdown, holding a description, a value string, a highlight flag
 * and a nested list of sub-lines built by SubFeeDetailInfo.parseJson. EstimatedInfo.parseJson
 * creates these for its detail list.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeDetailInfo implements Serializable{
    public String desc;
    public String para;
    public String isRed;
    public List<SubFeeDetailInfo> subDetail;

    public static FeeDetailInfo parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, FeeDetailInfo.class, new JsonUtil.BeanParser<FeeDetailInfo>() {
            @Override
            public void parse(FeeDetailInfo bean, JSONObject jsonObject) throws JSONException {
                bean.desc = jsonObject.optString("desc","");
                // para falls back to "0" while desc and isRed fall back to an empty string, so a
                // line with no para still holds "0".
                bean.para = jsonObject.optString("para","0");
                bean.isRed = jsonObject.optString("isRed","");
                // Each breakdown line may carry its own subDetail array, nesting the breakdown one
                // level deeper.
                bean.subDetail = JsonUtil.parseList(jsonObject.optString("subDetail"), new JsonUtil.ItemParser<SubFeeDetailInfo>() {
                    @Override
                    public SubFeeDetailInfo parse(String json) throws JSONException {
                        return SubFeeDetailInfo.parseJson(json);
                    }
                });
            }
        });
    }
}
