package com.dalrelin.paxapp.busbean;

import java.io.Serializable;

/** A bus car type with the number of cars chosen; isSelect is set by the app. */
public class BusCarTypeBean implements Serializable {
    public int id;
    public int selectNum;
    public boolean isSelect;
}
