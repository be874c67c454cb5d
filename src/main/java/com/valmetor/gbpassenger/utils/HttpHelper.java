/*
 * Sends form-encoded POST requests with identity headers and a signature, and hands the JSON
 * replies to a ResponseCallback. post gets a fresh client from buildHeaders, signs the map with
 * the app key, converts the map through toParams, and routes the success and both failure
 * overloads to the callback. The static getters read the standard reply fields, and cancelOrder is
 * one call built on post.
 */
package com.valmetor.gbpassenger.utils;

import com.valmetor.gbpassenger.PaxApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * A new client is built for each request, so car-request-time is the send moment; the timeout
     * is 10 seconds. If a lookup throws, the error is printed and the client is returned holding
     * only the headers added before it.
     */
    private static AsyncHttpClient buildHeaders() {
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            client.setTimeout(10 * 1000);
            client.addHeader("car-ticket", PaxApp.instance.user.token);
            client.addHeader("car-token", PaxApp.instance.user.token);
            client.addHeader("car-userId", PaxApp.instance.user.customerId);
            client.addHeader("car-platform", PassengerUtils.platform);
            client.addHeader("car-channel", PaxApp.channelId);
            client.addHeader("car-request-time", System.currentTimeMillis() + "");
            client.addHeader("car-version", PassengerUtils.appVersion);
            client.addHeader("car-imei", PassengerUtils.phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     *
     * @param map params
     * @param callback http resonse callback
     */
    public static void post(final String url, Map<String, String> map, final ResponseCallback callback) {
        // The path is appended to the base URL, as in cancelOrder's
        // "/passenger/cancel/order/send".
        final String urlPath = PassengerUtils.debugServerUrl + url;
        try {
            // The signature covers the same map that becomes the form body, so the map must not
            // change between signing and sending.
            String sign = SignUtil.sign(map, PassengerUtils.appKey);
            AsyncHttpClient client = buildHeaders();
            client.addHeader("car-sign", sign);
            client.post(urlPath, toParams(map), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    callback.onSuccess(response);
                    System.out.println("" + urlPath + "onSuccess->>" + ((response instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(response) : response.toString()));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A failure whose body parsed as JSON reaches the caller as an empty string;
                    // only its status code is logged.
                    callback.onFailure("");
                    System.out.println("" + urlPath + "" + "onFailed->>1" + statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // A failure whose body is not JSON is passed through as raw text.
                    callback.onFailure(responseString);
                    System.out.println("" + urlPath + "" + "onFailed->>2" + statusCode);
                }


            });
        } catch (Exception e) {
            // An exception while signing or starting the request is only printed, and the callback
            // then receives neither method.
            e.printStackTrace();
        }
    }

    /**
     * @param params
     * @return http params
     */
    public static RequestParams toParams(Map<String, String> params) {
        RequestParams httpParams = new RequestParams();
        // Each entry is copied as a form field; an entry whose handling throws is printed and left
        // out, and the rest are still copied.
        for (String key : params.keySet()) {
            try {
                Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
                p.matcher(params.get(key));
                httpParams.put(key, params.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return httpParams;
    }

    /**
     * 获取返回码
     *
     * @param responeJSON
     * @return
     */
    public static int getResponseCode(JSONObject responeJSON) {
        // optInt yields 0 when the field is absent or not numeric, so a code of 0 looks the same
        // as a missing one.
        return responeJSON.optInt("responseCode");
    }

    /**
     * 获取返回值信息
     *
     * @param responeJSON
     * @return
     */
    public static String getResponseMessage(JSONObject responeJSON) {
        return responeJSON.optString("responseMessage");
    }

    public static JSONArray getData(JSONObject jObj) {
        // Returns null when "data" is missing or is not an array.
        return jObj.optJSONArray("data");
    }


    /**
     * 取消订单
     *
     * @param orderId
     * @param callback
     */
    public static void cancelOrder(String orderId, ResponseCallback callback) {
        final ResponseCallback tempCallback = callback;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        // On failure the server text is replaced by an empty string; on success the reply is
        // passed through untouched.
        post("/passenger/cancel/order/send", params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jObj) {
                tempCallback.onSuccess(jObj);
            }

            @Override
            public void onFailure(String error) {
                tempCallback.onFailure("");
            }
        });
    }


}
