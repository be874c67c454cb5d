package com.dalrelin.paxapp.bean;

/** An index letter of the city list; isSelect marks the current one. */
public class SelectLetterBean {
    public String spell;
    public boolean isSelect;
}
