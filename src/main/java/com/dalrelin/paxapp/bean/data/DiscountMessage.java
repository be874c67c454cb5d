package com.dalrelin.paxapp.bean.data;

/** EventBus event: the stored discount text changed. */
public class DiscountMessage {
}
