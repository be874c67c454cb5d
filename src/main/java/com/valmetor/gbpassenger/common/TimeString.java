package com.valmetor.gbpassenger.common;

import com.dalrelin.paxapp.helper.ConvertUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times of orders and messages as text, and back. */
public class TimeString {

    /** e.g. "2024-05-20 14:30". */
    public static String getMessageTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** The time in Chinese characters, e.g. "5月20日 14:30". */
    public static String getMessageHanZiTime(long millis) {
        return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** A server time (epoch seconds as text) as a number; 0 when it is not a number. */
    public static long getMessageToTime(String time) {
        return ConvertUtils.convert2Long(time);
    }
}
