/*
 * Plain data holder of public mutable fields, with no logic or validation; unset fields keep Java
 * defaults of zero or null.
 */
package com.dalrelin.paxapp.busbean;

public class BusCarPrice {

    public int totalPrice;
    public int carModelId;
    public int carNum;
    public String busCarModel;
    public int estimatedAmount;

}
