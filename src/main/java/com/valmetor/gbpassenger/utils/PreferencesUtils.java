/*
 * Saves and reads two strings in the private "car_info" preferences under the keys "actTime" and
 * "actShow". Each getter returns "" when nothing has been saved yet.
 */
package com.valmetor.gbpassenger.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *         保存用户配置偏好
 */
public class PreferencesUtils {
    /**
     * Pairs with getActiveTime and overwrites any earlier value. commit writes to disk
     * synchronously on the calling thread.
     */
    public static void setActiveTime(Context c, String time) {
        SharedPreferences sp = c.getSharedPreferences("car_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString("actTime", time);
        edt.commit();
    }

    /**
     * 获取上次中奖动画弹出时间
     */
    public static String getActiveTime(Context c) {
        final SharedPreferences sp = c.getSharedPreferences("car_info", Context.MODE_PRIVATE);
        return sp.getString("actTime", "");
    }


    //未中奖动画弹出时间记录
    public static void setActiveShow(Context c, String time) {
        // Same file as actTime, so both values share one preferences store.
        SharedPreferences sp = c.getSharedPreferences("car_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString("actShow", time);
        edt.commit();
    }

    public static String getActiveShow(Context c) {
        final SharedPreferences sp = c.getSharedPreferences("car_info", Context.MODE_PRIVATE);
        return sp.getString("actShow", "");
    }

}
