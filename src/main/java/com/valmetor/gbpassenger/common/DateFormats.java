package com.valmetor.gbpassenger.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats of epoch milliseconds as shown in the pages and sent to the server. */
public class DateFormats {

    /** Date sent to the server, e.g. "2024-05-20". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** Date shown in lists of picked days, e.g. "5月20日". */
    public static String formatDisplayDate(long millis) {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(millis));
    }

    /** Order time, e.g. "2024-05-20 14:30". */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** Full time with seconds, e.g. "2024-05-20 14:30:00". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
