package com.valmetor.gbpassenger.utils;

/**
 * 统一回调
 */
public interface RequestCallback {
    /**
     * 请求成功回调
     * @param data
     */
    void onSuccess(Object data);

    /**
     * 请求失败回调
     * @param msg
     */
    void onFailed(String msg);
}
