package com.dalrelin.paxapp.view;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A calendar day; month runs 1..12 (a card may hold 0 or 13 for the days of the neighbouring
 * months). toString gives "yyyy-M-d", the key of the picked days in DateUtil.map.
 */
public class CustomDate implements Serializable {

    public int year;
    public int month;
    public int day;
    public int week;

    /** Today. */
    public CustomDate() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        week = c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The given day in the month of date. */
    public static CustomDate modifiDayForObject(CustomDate date, int day) {
        return new CustomDate(date.year, date.month, day);
    }

    /** The month heading of a card, e.g. "2024年5月". */
    public String yearMonth() {
        return year + "年" + month + "月";
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomDate)) {
            return false;
        }
        CustomDate other = (CustomDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }
}
