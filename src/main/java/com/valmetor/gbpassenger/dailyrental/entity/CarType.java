package com.valmetor.gbpassenger.dailyrental.entity;

import java.io.Serializable;

/** A car group. count, fee, feeTotal and tagSelect are set by the app, not the server. */
public class CarType implements Serializable {
    public String groupId;
    public String groupName;
    public String imgUrl;
    public String selectedImgUrl;
    /** Hint text; "" when none. */
    public String memo;
    /** "1" marks the preselected group. */
    public String defaultSelection;
    public int count;
    public String fee;
    public String feeTotal;
    public boolean tagSelect;
}
