package com.dalrelin.paxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The message badge: the number of unread messages when there are any, otherwise a dot while
 * setMessageVisibility(true) holds, otherwise nothing.
 */
public class MessageCountView extends TextView {

    private int count;
    private boolean messageVisible;

    public MessageCountView(Context context) {
        super(context);
    }

    public MessageCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCount() {
        return count;
    }

    public void setMessageCount(int count) {
        this.count = count;
        show();
    }

    public void setMessageVisibility(boolean visible) {
        messageVisible = visible;
        show();
    }

    private void show() {
        setText(count > 0 ? String.valueOf(count) : messageVisible ? "●" : "");
    }
}
