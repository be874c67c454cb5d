/*
 * Answer code plus the user's common cities, reusing the city list's entry type.
 */
package com.dalrelin.paxapp.bean;

import java.util.List;

/** Answer of /passenger/getCommonCity. */
public class UsuallyCityBean {
    public String returnCode;
    public List<CityBean.CityEntity> commonCity;
}
