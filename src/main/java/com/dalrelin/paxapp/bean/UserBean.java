/*
 * Parses a user profile, mostly into string fields, with doorman, orderCount and pushStatus as
 * ints and socketHosts as a list of strings. Each key is read with an explicit fallback, so a
 * missing key takes a chosen default rather than the library's.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean {
    public String customerId;
    public String idNumber;
    public String clientType;
    public String token;
    public String passWord;
    public String userName;
    public String status;
    public String sex;
    public String isBizAuth;
    public String name;
    public String cityId;
    public String cityName;
    public String userUrl;
    public String carCount;
    public String carMileage;
    /**
     * These starting "" values show only on a bean that parseJson has not filled, because the
     * parser sets every one of them again.
     */
    public String className = "";
    public String classBigImage = "";
    public String classSmallImage = "";
    public String userLvValidity = "";
    public String userLvValue = "";
    public String userLv;
    public String register = "";
    public int doorman;
    public int orderCount;
    public String specialTime;
    public int pushStatus;
    public List<String> socketHosts;

    public static UserBean parseJson(String json) throws JSONException {
        return JsonUtil.parseBean(json, UserBean.class, new JsonUtil.BeanParser<UserBean>() {
            @Override
            public void parse(UserBean result, JSONObject obj) throws JSONException {

                // Some fields get non-empty defaults when their key is absent: carCount "0", sex
                // "1", status "1" and cityId "0". So a missing cityId reads as "0", not "".
                result.carCount = obj.optString("carCount", "0");
                result.sex = obj.optString("sex", "1");
                result.status = obj.optString("status", "1");
                result.cityId = obj.optString("cityId", "0");
                result.userUrl = obj.optString("userUrl", "");
                result.cityName = obj.optString("cityName", "");
                result.userLv = obj.optString("userLv", "");
                result.passWord = obj.optString("passWord", "");
                result.customerId = obj.optString("customerId", "");
                result.token = obj.optString("token", "");
                result.name = obj.optString("name", "");
                result.userName = obj.optString("userName", "");
                result.carMileage = obj.optString("carMileage", "");
                result.idNumber = obj.optString("idNumber", "");
                result.clientType = obj.optString("clientType", "");
                // isBizAuth defaults to "0", while the class and level fields below default to "".
                result.isBizAuth = obj.optString("isBizAuth", "0");
                result.className = obj.optString("className", "");
                result.classBigImage = obj.optString("classBigImage", "");
                result.classSmallImage = obj.optString("classSmallImage", "");
                result.userLvValidity = obj.optString("userLvValidity", "");
                result.userLvValue = obj.optString("userLvValue", "");
                result.doorman = obj.optInt("doorman", 0);
                result.orderCount = obj.optInt("orderCount", 0);
                result.specialTime = obj.optString("specialTime", "");
                // pushStatus defaults to 1, while doorman and orderCount default to 0, so a
                // profile without this key gets 1.
                result.pushStatus = obj.optInt("pushStatus", 1);
                // register defaults to "1" here, not the "" the field starts with.
                result.register = obj.optString("register", "1");
                // socketHosts is read as text and handed to JsonUtil.parseArray with String.class
                // to build the list.
                result.socketHosts = JsonUtil.parseArray(obj.optString("socketHosts"),String.class);

            }
        });
    }

}
