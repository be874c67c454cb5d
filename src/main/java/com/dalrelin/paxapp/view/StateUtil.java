package com.dalrelin.paxapp.view;

/**
 * States of a CalendarCard cell, as CalendarCard.Cell.drawSelf draws them: "0" and "5" grey,
 * "1" and "4" black and pickable, "2" and "3" white (the neighbouring months' days), "6" "今天".
 */
public class StateUtil {
    public static final String PASS_DAY = "0";
    public static final String CURRENT_MONTH_DAY = "1";
    public static final String NEXT_MONTH_DAY = "2";
    public static final String PAST_MONTH_DAY = "3";
    public static final String UNREACH_DAY = "4";
    public static final String UNCHOOSE_DAY = "5";
    public static final String TODAY = "6";
}
