package com.dalrelin.paxapp.bean.data;

/** EventBus event: the order of the given serviceTypeId takes other drivers too. */
public class ChooseOtherDriver {
    public String serviceTypeId;
}
