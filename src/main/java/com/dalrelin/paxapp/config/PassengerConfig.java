/*
 * Wraps a preference store, fetched from PrefsHelper under the name _config and initialised with
 * the given path. Typed getters and setters cover socket address, login phone and token, user
 * flags, discount and recharge settings, payment order numbers and overseas links. Phone and token
 * are stored exactly as given but decrypted with PaxApp.signSecret on read, so callers store
 * encrypted values, and a failed decryption reads as empty. clearLoginData removes the
 * login-related keys and keeps the other settings.
 */
package com.dalrelin.paxapp.config;

import android.content.Context;
import android.text.TextUtils;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.utils.AesCipher;
import com.valmetor.gbpassenger.utils.PrefsHelper;

public class PassengerConfig {

    private Context context;
    /**
     * Fetched under the fixed name _config after init has been called with this instance's path.
     */
    private PrefsHelper prefs;

    public PassengerConfig(Context context) {
        this(context, "passenger_config");
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public PassengerConfig(Context context, String path) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        // init runs on every construction, before the helper is kept in prefs.
        PrefsHelper.getInstance("_config").init(context, path);
        prefs = PrefsHelper.getInstance("_config");
    }

    public void setSocketAddress(String value) {
        prefs.putString("socket_add", value);
    }

    public String getSocketAddress() {
        return prefs.getString("socket_add", "");
    }

    public void setSocketPort(String value) {
        prefs.putString("socket_port", value);
    }

    public String getSocketPort() {
        return prefs.getString("socket_port", "");
    }

    public void setPhone(String value) {
        prefs.putString("phone", value);
    }

    public String getPhone() {
        String phone = prefs.getString("phone", "");
        try {
            // Any exception from decryption, including one caused by a stored value that isn't
            // ciphertext, makes this return an empty string.
            return AesCipher.decrypt(PaxApp.instance.signSecret, phone);
        } catch (Exception e) {
            return "";
        }
    }

    public void setVersion(String value) {
        prefs.putString("version", value);
    }

    public String getVersion() {
        return prefs.getString("version", "");
    }

    public void setUserId(String value) {
        prefs.putString("user_id", value);
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public void setToken(String value) {
        prefs.putString("token", value);
    }

    public String getToken() {
        String token = prefs.getString("token", "");
        try {
            // Same rule as getPhone: if decryption throws, the token reads as empty, and
            // isLoggedIn then reports false.
            return AesCipher.decrypt(PaxApp.instance.signSecret, token);
        } catch (Exception e) {
            return "";
        }
    }

    /** A user counts as logged in while a token is stored. */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public void setBizAuth(String value) {
        // Stored as a boolean, and only the exact string "1" gives true; null, "0" or "true" all
        // store false.
        prefs.putBoolean("is_biz_auth", TextUtils.equals("1", value));
    }

    public boolean getBizAuth() {
        return prefs.getBoolean("is_biz_auth", false);
    }

    public void setDoorMan(int value) {
        // Only 1 stores true; any other value, such as 2, stores false.
        prefs.putBoolean("is_door_man", value == 1);
    }

    public boolean getDoorMan() {
        return prefs.getBoolean("is_door_man", false);
    }

    public void setDiscountMessage(String value) {
        prefs.putString("discount_message", value);
    }

    public String getDiscountMessage() {
        return prefs.getString("discount_message", "");
    }

    public void setDiscountRate(String value) {
        prefs.putString("discount_rate", value);
    }

    public String getDiscountRate() {
        return prefs.getString("discount_rate", "");
    }

    public void setDiscountSwitch(int value) {
        // Same rule as setDoorMan: only 1 turns the switch on.
        prefs.putBoolean("discount_switch", value == 1);
    }

    public boolean getDiscountSwitch() {
        return prefs.getBoolean("discount_switch", false);
    }

    public void setUserName(String value) {
        prefs.putString("User_name", value);
    }

    public String getUserName() {
        return prefs.getString("User_name", "");
    }

    public void setActTime(String value) {
        prefs.putString("actTime", value);
    }

    public String getActTime() {
        return prefs.getString("actTime", "");
    }

    public void setActShow(String value) {
        prefs.putString("actShow", value);
    }

    public String getActShow() {
        return prefs.getString("actShow", "");
    }

    public void setExit(boolean value) {
        prefs.putBoolean("is_exit", value);
    }

    public Boolean getExit() {
        // Returns a boxed Boolean, which is never null here because the read has a false default.
        return prefs.getBoolean("is_exit", false);
    }

    public void setDailySwitch(boolean value) {
        prefs.putBoolean("daily_switch", value);
    }

    public void setMainStopTime(long time) {
        prefs.putLong("main_stop_time", time);
    }

    public long getMainStopTime() {
        // 0 when never stamped; BaseActivity stamps it on every start and every stop.
        return prefs.getLong("main_stop_time", 0L);
    }

    public void setHeartTime(int time) {
        prefs.putInt("heart_time", time);
    }

    public int getHeartTime() {
        // Defaults to 3000 when nothing is stored.
        return prefs.getInt("heart_time", 3000);
    }

    public void setRechargeBtn1(int value) {
        prefs.putInt("recharge_btn1", value);
    }

    public int getRechargeBtn1() {
        // The six recharge buttons default to 100, 300, 500, 1000, 2000 and 5000 when nothing is
        // stored.
        return prefs.getInt("recharge_btn1", 100);
    }

    public void setRechargeBtn2(int value) {
        prefs.putInt("recharge_btn2", value);
    }

    public int getRechargeBtn2() {
        return prefs.getInt("recharge_btn2", 300);
    }

    public void setRechargeBtn3(int value) {
        prefs.putInt("recharge_btn3", value);
    }

    public int getRechargeBtn3() {
        return prefs.getInt("recharge_btn3", 500);
    }

    public void setRechargeBtn4(int value) {
        prefs.putInt("recharge_btn4", value);
    }

    public int getRechargeBtn4() {
        return prefs.getInt("recharge_btn4", 1000);
    }

    public void setRechargeBtn5(int value) {
        prefs.putInt("recharge_btn5", value);
    }

    public int getRechargeBtn5() {
        return prefs.getInt("recharge_btn5", 2000);
    }

    public void setRechargeBtn6(int value) {
        prefs.putInt("recharge_btn6", value);
    }

    public int getRechargeBtn6() {
        return prefs.getInt("recharge_btn6", 5000);
    }

    public void setWxOrderNo(String orderNo) {
        prefs.putString("wx_order_no", orderNo);
    }

    public String getWxOrderNo() {
        // Each payment order number reads as empty until it is set.
        return prefs.getString("wx_order_no", "");
    }

    public void setUnOrderNo(String orderNo) {
        prefs.putString("un_order_no", orderNo);
    }

    public String getUnOrderNo() {
        return prefs.getString("un_order_no", "");
    }

    public void setJdOrderNo(String orderNo) {
        prefs.putString("jd_order_no", orderNo);
    }

    public String getJdOrderNo() {
        return prefs.getString("jd_order_no", "");
    }

    public void setWxSucPage(int value) {
        prefs.putInt("wx_suc_page", value);
    }

    public int getWxSucPage() {
        return prefs.getInt("wx_suc_page", 0);
    }

    public String getOverseasUrl() {
        return prefs.getString("overseas_url", "");
    }

    public void setOverseasUrl(String value) {
        prefs.putString("overseas_url", value);
    }

    public String getOverseasListUrl() {
        return prefs.getString("overseas_list_url", "");
    }

    public void setOverseasListUrl(String value) {
        prefs.putString("overseas_list_url", value);
    }

    public String getOverseasSwitch() {
        // Defaults to the string "0", not to empty; clearLoginData removes it, so after a logout
        // it reads "0" again.
        return prefs.getString("overseas_switch", "0");
    }

    public void setOverseasSwitch(String value) {
        prefs.putString("overseas_switch", value);
    }


    public void setMessageFlag(boolean value) {
        prefs.putBoolean("message_flag", value);
    }

    public String getMessageCityMap() {
        return prefs.getString("message_city_map", "");
    }

    public void setMapConfigFilePath(String path) {
        prefs.putString("map_config_file_path", path);
    }

    public String getMapConfigFilePath() {
        return prefs.getString("map_config_file_path", "");
    }

    /**
     * Removes the login keys together with the three overseas entries. Afterwards getBizAuth and
     * getDoorMan return false and getOverseasSwitch returns "0". Socket, discount, recharge and
     * payment order keys are kept.
     */
    public void clearLoginData() {
        prefs.remove("phone");
        prefs.remove("token");
        prefs.remove("is_biz_auth");
        prefs.remove("is_door_man");
        prefs.remove("user_id");
        prefs.remove("User_name");
        prefs.remove("overseas_switch");
        prefs.remove("overseas_url");
        prefs.remove("overseas_list_url");
    }

}
