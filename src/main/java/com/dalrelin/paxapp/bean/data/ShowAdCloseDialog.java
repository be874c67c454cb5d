package com.dalrelin.paxapp.bean.data;

/** EventBus event: close the open dialogs of the home pages when close is set. */
public class ShowAdCloseDialog {
    public boolean close;
}
