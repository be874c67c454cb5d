package com.dalrelin.paxapp.bean;

/** One home carousel ad. */
public class AdImaListEntity {
    public String imgSrc;
    public String href;
    public String title;
}
