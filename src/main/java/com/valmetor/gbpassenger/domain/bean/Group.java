/*
 * Gives read-only access to a car group's id, name and PriceRule list. pricings() hands back the
 * stored list itself, so changes made through it change the group.
 */
package com.valmetor.gbpassenger.domain.bean;

import java.io.Serializable;
import java.util.List;

/** A car group with its price rules. */
public class Group implements Serializable {
    private String groupId;
    private String groupName;
    private List<PriceRule> pricings;

    public String groupId() { return groupId; }
    public String groupName() { return groupName; }
    public List<PriceRule> pricings() { return pricings; }
}
