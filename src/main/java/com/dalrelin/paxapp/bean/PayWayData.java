package com.dalrelin.paxapp.bean;

/** A pay way offered for an order: id "-1" organisation, "0" booker or personal, "1" rider. */
public class PayWayData {
    public String id;
    public String name;

    public PayWayData(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
