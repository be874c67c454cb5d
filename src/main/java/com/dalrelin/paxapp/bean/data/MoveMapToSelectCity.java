package com.dalrelin.paxapp.bean.data;

/** EventBus event: move the map to the picked city's centre. */
public class MoveMapToSelectCity {
    public String latitude;
    public String longitude;
}
