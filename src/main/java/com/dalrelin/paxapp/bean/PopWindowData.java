package com.dalrelin.paxapp.bean;

/** One row of a simple pop-up list: text and an icon (imgurl, else img); disabled rows take no clicks. */
public class PopWindowData {
    public String text;
    public String imgurl;
    public String img;
    public boolean enable;
}
