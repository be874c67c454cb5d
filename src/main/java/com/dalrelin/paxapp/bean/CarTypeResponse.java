/*
 * A car-type list reply: a return code plus the chartered car groups as CarType entries.
 */
package com.dalrelin.paxapp.bean;

import com.valmetor.gbpassenger.dailyrental.entity.CarType;

import java.util.List;

public class CarTypeResponse {
    public String returnCode;
    public List<CarType> charteredgroup;
}
