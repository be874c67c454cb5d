package com.dalrelin.paxapp.bean.data;

/** EventBus event: the rider picked for the order of the given serviceType ("我" and isMe for the user). */
public class SelectContact {
    public String serviceType;
    public String name;
    public String phone;
    public boolean isMe;
}
