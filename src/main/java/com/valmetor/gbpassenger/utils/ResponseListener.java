/*
 * Contract for delivering a result, parsing a raw response and reporting an error.
 */
package com.valmetor.gbpassenger.utils;

/**
 *  http 请求结果回调
 */
public interface ResponseListener<T> {
    void onResponse(int requestCode, T response, String errorStatus);

    T parseNetworkResponse(int status, String response);

    void onError(int status, String error);
}
