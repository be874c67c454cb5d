/*
 * JSONObject whose string getters treat the text "null", in any case, as absent. The base class
 * returns that text for JSON null, so here optString yields an empty string and getString yields
 * null instead.
 */
package com.valmetor.gbpassenger.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LenientJsonObject extends JSONObject {
    private boolean nullAsEmpty = true;

    public LenientJsonObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public String optString(String key) {
        return nullToDefault(super.optString(key), "");
    }

    @Override
    public String optString(String key, String fallback) {
        // The caller's fallback is used only for a missing key; a "null" value still becomes an
        // empty string.
        return nullToDefault(super.optString(key, fallback), "");
    }

    private String nullToDefault(String str, String fallback) {
        if (nullAsEmpty && "null".equalsIgnoreCase(str)) {
            return fallback;
        }
        return str;
    }

    @Override
    public String getString(String key) throws JSONException {
        return nullToDefault(super.getString(key), null);
    }
}
