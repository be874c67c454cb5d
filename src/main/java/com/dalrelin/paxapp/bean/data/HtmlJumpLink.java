package com.dalrelin.paxapp.bean.data;

/** Answer of /h5link: the taxi page address (empty while taxi is under maintenance). */
public class HtmlJumpLink {
    public String taxiLink;
}
