/*
 * A serializable holder of the two package titles, full day and half day.
 */
package com.dalrelin.paxapp.bean;

import java.io.Serializable;

public class DailyCombo implements Serializable {
    public String allDayTitle;
    public String halfDayTitle;
}
