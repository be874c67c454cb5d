package com.dalrelin.paxapp.bean;

public class BindingCardCountEntity {
    public String returnCode;
    public int count;

    /** Marks a failed request: returnCode "1" is the network-error code. */
    public void error() {
        returnCode = "1";
    }
}
