/*
 * Adapts RequestCallback to JSON results: successes that are JSONObjects go to onJsonSuccess,
 * other objects are dropped, and failures are ignored unless overridden.
 */
package com.valmetor.gbpassenger.utils;

import org.json.JSONObject;

public abstract class JsonObjectCallback implements RequestCallback {

    @Override
    public void onSuccess(Object obj) {
        if(obj instanceof JSONObject) {
            onJsonSuccess((JSONObject)obj);
        }
    }

    @Override
    public void onFailed(String error) {
    }

    public abstract void onJsonSuccess(JSONObject json);
}
