/*
 * Parses one fee detail line holding a description and a parameter string. It is Serializable, so
 * it can be passed through Java serialization.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubFeeDetailInfo implements Serializable {
    public String subDesc;
    public String subPara;

    public static SubFeeDetailInfo parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, SubFeeDetailInfo.class, new JsonUtil.BeanParser<SubFeeDetailInfo>() {
            @Override
            public void parse(SubFeeDetailInfo result, JSONObject obj) throws JSONException {
                // Both fields fall back to "", so a missing key gives an empty string.
                result.subDesc = obj.optString("subDesc", "");
                result.subPara = obj.optString("subPara", "");
            }
        });
    }
}
