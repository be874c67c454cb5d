/*
 * Sends form posts to the bus service and hands the JSON results to a ResponseCallback. Each
 * signed request builds a new AsyncHttpClient that carries the user token, user id and device
 * headers, then adds a car-sign header computed over the same parameter map that getRequestParams
 * turns into form fields. checkOpen uses a bare client with no user headers and no signature. The
 * small getters read the standard response fields. All results arrive through the library's
 * asynchronous callbacks, and errors thrown while setting up a request are only printed.
 */
package com.valmetor.gbpassenger.utils;

import com.valmetor.gbpassenger.PaxApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusHttpRequestHelper {

    /**
     * 获取http请求
     */
    private static AsyncHttpClient getDalreLinHttpClient() {
        // A new client on every call, so the headers never carry over between requests.
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            // 10000 ms timeout.
            client.setTimeout(10000);
            // The same token value is sent under both car-ticket and car-token.
            client.addHeader("car-ticket", PaxApp.instance.user.token);
            client.addHeader("car-token", PaxApp.instance.user.token);
            client.addHeader("car-userId", PaxApp.instance.user.customerId);
            client.addHeader("car-platform", Constants.APP_PF);
            client.addHeader("car-channel", PaxApp.channelId);
            // Request time is fixed when the client is built, just before the post.
            client.addHeader("car-request-time", System.currentTimeMillis() + "");
            client.addHeader("car-version", Constants.APP_VERSION);
            client.addHeader("car-imei", Constants.APP_IMEI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Posts the map as form params to BUS_URL_BASE plus url. The car-sign header is computed over
     * the same map with APP_KEY, so the signed values and the sent values both come from one map.
     * onFailure receives an empty string for JSON error bodies and the raw text otherwise. If
     * anything throws before posting, it is printed and callBack is never called.
     */
    public static void request(String url, Map<String, String> map, final ResponseCallback callBack) {
        final String tUrl = Constants.BUS_URL_BASE + url;
        try {
            String sign = SignUtil.sign(map, Constants.APP_KEY);
            AsyncHttpClient client = getDalreLinHttpClient();
            client.addHeader("car-sign", sign);
            client.post(tUrl, getRequestParams(map), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    callBack.onSuccess(response);
                    System.out.println(tUrl + "onSuccess->>" + response.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callBack.onFailure("");
                    System.out.println(tUrl + "onFailed->>1" + statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    callBack.onFailure(responseString);
                    System.out.println(tUrl + "onFailed->>2" + statusCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于在开通城市中检测是否已开通的接口
     */
    public static void checkOpen(String url, final ResponseCallback callBack) {
        // Every "/webservice" in the base URL is removed, so this endpoint sits beside the web
        // service path rather than under it.
        final String base1 = Constants.URL_BASE.replaceAll("/webservice", "");
        final String tUrl = base1 + url;
        try {
            // No token, user id or car-sign headers, and no body parameters.
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("car-platform", Constants.APP_PF);
            client.addHeader("car-channel", PaxApp.channelId);
            client.addHeader("car-request-time", System.currentTimeMillis() + "");
            client.addHeader("car-version", Constants.APP_VERSION);
            client.addHeader("car-imei", Constants.APP_IMEI);
            client.post(tUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    callBack.onSuccess(response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    callBack.onFailure("");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Both failure paths report an empty string, so the error body is never passed
                    // on.
                    callBack.onFailure("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every entry as a form field. A null map throws from keySet; inside request that
     * exception is caught and printed, so the callback never runs.
     */
    public static RequestParams getRequestParams(Map<String, String> map) {
        RequestParams params = new RequestParams();
        Set<String> set = map.keySet();
        for (String s : set) {
            try {
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                // A null value makes matcher throw, so that entry is printed and left out of the
                // params while the other entries are kept.
                p.matcher(map.get(s));
                params.put(s, map.get(s));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    public static int getResponseCode(JSONObject obj) {
        // optInt gives 0 when the field is missing or not a number.
        return obj.optInt("responseCode");
    }

    public static String getResponseMessage(JSONObject obj) {
        // optString gives "" when the field is missing.
        return obj.optString("responseMessage");
    }

    public static JSONArray getData(JSONObject obj) {
        // optJSONArray gives null when "data" is missing or is not an array.
        return obj.optJSONArray("data");
    }

    /**
     * 提前预约订单取消接口
     */
    public static void cancelOrderAdvance(String orderId, final ResponseCallback callBack) {
        String url = "/passenger/cancel/order/send";
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        // Passes success through unchanged but replaces any failure text with an empty string.
        request(url, map, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                callBack.onSuccess(obj);
            }

            @Override
            public void onFailure(String fail) {
                callBack.onFailure("");
            }
        });
    }
}
