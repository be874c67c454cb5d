package com.dalrelin.paxapp.busbean;

/** A bus cancel reason; selected is set by the app. */
public class BusCancelReasonBean {
    public int id;
    public String season;
    public boolean selected;
}
