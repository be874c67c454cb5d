package com.dalrelin.paxapp.bean;

/** Answer of /feedBack/saveFeedBack. */
public class CustomerFeedBackResponse {
    public String returnCode;
}
