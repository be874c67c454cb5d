package com.dalrelin.paxapp.bean.data;

/** EventBus event: the count of current trips for the message badge, or a plain new-message flag. */
public class CurrentRedMessage {
    public int count;
    public boolean isMessage;

    public CurrentRedMessage(int count) {
        this.count = count;
    }
}
