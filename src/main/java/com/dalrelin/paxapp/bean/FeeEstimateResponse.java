/*
 * Parses a fare estimate reply: return code, travel time and mileage as strings plus the estimated
 * array, whose elements become EstimatedInfo objects. It is Serializable, as are the nested
 * estimate and detail types it holds.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeEstimateResponse implements Serializable {
    public String returnCode;
    public String costTime;
    public String mileage;
    /**
     * The initializer gives an empty list to any instance parseJson has not filled; parseJson
     * replaces it with the list returned by parseList.
     */
    public List<EstimatedInfo> estimated = new ArrayList<>();

    public static FeeEstimateResponse parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, FeeEstimateResponse.class, new JsonUtil.BeanParser<FeeEstimateResponse>() {
            @Override
            public void parse(FeeEstimateResponse bean, JSONObject jsonObject) throws JSONException {
                // A missing returnCode becomes "0"; missing costTime and mileage become empty
                // strings.
                bean.returnCode = jsonObject.optString("returnCode","0");
                bean.costTime = jsonObject.optString("costTime","");
                bean.mileage = jsonObject.optString("mileage","");
                bean.estimated = JsonUtil.parseList(jsonObject.optString("estimated"), new JsonUtil.ItemParser<EstimatedInfo>() {
                    @Override
                    public EstimatedInfo parse(String json) throws JSONException {
                        return EstimatedInfo.parseJson(json);
                    }
                });
            }
        });
    }
}
