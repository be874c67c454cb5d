package com.dalrelin.paxapp.view;

import java.util.Calendar;
import java.util.HashMap;

/** Calendar arithmetic of the day picker; weeks start on Sunday. */
public class DateUtil {

    /** The days picked for a multi-day order, keyed by CustomDate.toString(); shared by all cards. */
    public static HashMap<String, CalendarCard.Cell> map = new HashMap<String, CalendarCard.Cell>();

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The current month, 1..12. */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Days of a month; month 0 is December of the year before and 13 January of the next. */
    public static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The column of the first day of the month: 0 Sunday .. 6 Saturday. */
    public static int getWeekDayFromDate(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** Rows the month needs on a card. */
    public static int getWeekCounts(int year, int month) {
        return (getWeekDayFromDate(year, month) + getMonthDays(year, month) + 6) / 7;
    }

    public static boolean isCurrentMonth(CustomDate date) {
        return date.year == getYear() && date.month == getMonth();
    }
}
