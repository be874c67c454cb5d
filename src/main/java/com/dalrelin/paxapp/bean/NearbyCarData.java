/*
 * Turns a JSON payload into a nearby-car result. The outer parser reads the user fields and hands
 * the driverList text to JsonUtil.parseList, which calls DriverInfo.parseJson on each element.
 * Each level builds its object through JsonUtil.parseBean, using a callback that copies keys from
 * a JSONObject into public fields.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyCarData {

    public List<DriverInfo> driverList;

    public int userType;

    public int userId;

    public static NearbyCarData parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, NearbyCarData.class, new JsonUtil.BeanParser<NearbyCarData>() {
            @Override
            public void parse(NearbyCarData result, JSONObject obj) throws JSONException {
                // optInt gives 0 when the key is absent or is not a number, so a 0 here can also
                // mean the value was missing.
                result.userId = obj.optInt("userId");
                result.userType = obj.optInt("userType");
                // optString passes the array on as its JSON text, or "" if the key is absent, so
                // each element can be parsed again as its own string.
                result.driverList = JsonUtil.parseList(obj.optString("driverList"), new JsonUtil.ItemParser<DriverInfo>() {
                    @Override
                    public DriverInfo parse(String json) throws JSONException {
                        return DriverInfo.parseJson(json);
                    }
                });
            }
        });
    }

    public static class DriverInfo {
        /**
         * There are two coordinate pairs, lat/lon and gaode_lat/gaode_lon, each filled from its
         * own keys; neither pair is computed from the other.
         */
        public double lat;
        public double lon;
        public double gaode_lat;
        public double gaode_lon;
        public String imageUrl;
        public double bearing;
        public int driverId;
        public int serviceStatus;

        public static DriverInfo parseJson(String json) throws JSONException {
            return JsonUtil.parseBean(json, DriverInfo.class, new JsonUtil.BeanParser<DriverInfo>() {
                @Override
                public void parse(DriverInfo result, JSONObject obj) throws JSONException {
                    // optDouble gives NaN for a missing key, so an absent coordinate reads as NaN,
                    // not 0.
                    result.lat = obj.optDouble("lat");
                    result.lon = obj.optDouble("lon");
                    result.gaode_lat = obj.optDouble("gaode_lat");
                    result.gaode_lon = obj.optDouble("gaode_lon");
                    result.bearing = obj.optDouble("bearing");
                    result.driverId = obj.optInt("driverId");
                    result.imageUrl = obj.optString("imageUrl");
                    result.serviceStatus = obj.optInt("serviceStatus");
                }
            });
        }
    }
}
