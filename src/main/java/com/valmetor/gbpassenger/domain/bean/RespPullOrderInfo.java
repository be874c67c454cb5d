package com.valmetor.gbpassenger.domain.bean;

/** Poll answer for a normal order: "0" driver assigned (order), "110" processing, "111" dispatching, "120" no driver. */
public class RespPullOrderInfo {
    private String returnCode;
    private String groupId;
    private TheOrder order;

    public String returnCode() { return returnCode; }
    public String groupId() { return groupId; }
    public TheOrder order() { return order; }
}
