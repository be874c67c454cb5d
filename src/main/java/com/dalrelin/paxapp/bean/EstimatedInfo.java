/*
 * Represents one fare estimate for a vehicle group, with amounts and fees as strings and a list of
 * FeeDetailInfo lines parsed from the nested detail array. Identity for equals and hashCode rests
 * on groupId alone, so estimates for the same group compare equal even when their amounts differ.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EstimatedInfo implements Serializable {
    public String groupId;
    public String groupName;
    public String amount;
    public String estimatedId;
    public String designatedDriverFee;
    public String couponAmount;
    public String extraFree;
    public List<FeeDetailInfo> detail;

    public static EstimatedInfo parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, EstimatedInfo.class, new JsonUtil.BeanParser<EstimatedInfo>() {
            @Override
            public void parse(EstimatedInfo bean, JSONObject jsonObject) throws JSONException {
                // Missing amount, estimatedId and extraFree fall back to "0" and the other strings
                // to an empty string, so no string field is left null after parsing.
                bean.amount = jsonObject.optString("amount", "0");
                bean.groupId = jsonObject.optString("groupId", "");
                bean.groupName = jsonObject.optString("groupName", "");
                bean.estimatedId = jsonObject.optString("estimatedId", "0");
                bean.designatedDriverFee = jsonObject.optString("designatedDriverFee", "");
                bean.couponAmount = jsonObject.optString("couponAmount", "");
                bean.extraFree = jsonObject.optString("extraFree", "0");
                bean.detail = JsonUtil.parseList(jsonObject.optString("detail"), new JsonUtil.ItemParser<FeeDetailInfo>() {
                    @Override
                    public FeeDetailInfo parse(String json) throws JSONException {
                        return FeeDetailInfo.parseJson(json);
                    }
                });
            }
        });
    }

    /**
     * Compares only groupId: estimates with groupId "3" and amounts "12" and "15" are equal, so a
     * HashSet holding both keeps just one.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof EstimatedInfo) {
            return ((EstimatedInfo) o).groupId.equals(groupId);
        }
        return false;
    }

    /**
     * Hashes the same single field that equals compares, mapping a null groupId to 0.
     */
    @Override
    public int hashCode() {
        return groupId == null ? 0 : groupId.hashCode();
    }
}
