package com.dalrelin.paxapp.busbean;

/** Answer of the bus cancel check: isSend 1 shows content before cancelling. */
public class CancelAdvanceBean {
    public int isSend;
    public String content;
}
