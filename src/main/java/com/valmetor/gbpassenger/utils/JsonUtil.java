package com.valmetor.gbpassenger.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class JsonUtil {

    private final static Gson gson = new Gson();
    private final static JsonParser jsonParser = new JsonParser() ;
    /**
     * Value is empty judgment.
     *
     * @param jsonValue The value of the object will be judged. Will be trimmed
     *                  before judgment.
     * @return Whether the {@code jsonValue} is null, empty, "null", "{}" or "[]".
     */
    public static boolean isBlankJson(String jsonValue) {
        if (jsonValue == null) {
            return true;
        }
        jsonValue = jsonValue.trim();
        return "".equals(jsonValue)
                || "null".equalsIgnoreCase(jsonValue)
                || "{}".equalsIgnoreCase(jsonValue)
                || "[]".equals(jsonValue);
    }

    /**
     * Parse a json array into a java list will never contains null item.<br>
     * the {@code json} was judged by {@link JsonUtil#isBlankJson(String)}
     *
     * @see ItemParser
     */
    public static <Bean> ArrayList<Bean> parseList(String json, ItemParser<Bean> itemParser)
            throws JSONException {
        if (isBlankJson(json)) {
            return null;
        }
        JSONArray jsonArray = NBSJSONArrayInstrumentation.init(json);
        if (jsonArray.length() == 0) {
            return null;
        }

        ArrayList<Bean> result = new ArrayList<Bean>(jsonArray.length());
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            json = jsonArray.optString(i);
            if (isBlankJson(json)) {
                continue;
            }
            Bean bean = itemParser.parse(json);
            if (bean != null) {
                result.add(bean);
            }
        }
        return result;
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJsonSafe(String json, Class<T> classOfT){
        T t = null;
        try {
            t = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    public static <T> T fromJson(String json, Class<T> classOfT){
        T t = null;
        try {
            t = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
        }
        return t;
    }

    public static JsonArray parseObject(String text) {
        JsonArray json = null;
        try {
            JsonElement element = jsonParser.parse(text);
            json = element.getAsJsonArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static <T> List<T> parseArray(String json, Class<T> classOfT) {
        List<T> list = new ArrayList<>();
        JsonArray g = parseObject(json);
        try {
            if (g != null) {
                for (JsonElement it : g) {
                    list.add(gson.fromJson(it, classOfT));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Parser of json item.
     *
     * @see JsonUtil#parseList(String, ItemParser)
     */
    public static interface ItemParser<T> {
        /**
         * Parse a single json item into a Bean.<br>
         * The item will not be blank.
         *
         * @param item The jsonString of the Bean.
         * @return The generated bean will be insert to the ArrayList.
         */
        T parse(String item) throws JSONException;

    }


    /**
     * Parse a json string into a javaBean, and it will be lenient
     * for the field typed reference(like {@link String}). Returns null when
     * the original method(newInstance()) fails.<br>
     * the {@code json} was judged by {@link JsonUtil#isBlankJson(String)}
     */
    public static <Bean> Bean parseBean(String json, Class<Bean> clz, BeanParser<Bean> beanParser)
            throws JSONException {
        if (isBlankJson(json)) {
            return null;
        }
        Bean bean;
        try {
            bean = clz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        beanParser.parse(bean, new LenientJsonObject(json));
        return bean;
    }

    /**
     * Parser of json string into a bean, will be lenient for the field typed
     * reference(like {@link String}).
     *
     * @see JsonUtil#parseBean(String, Class, BeanParser)
     */
    public static interface BeanParser<Bean> {

        void parse(Bean bean, JSONObject jsonObject) throws JSONException;

    }
}
