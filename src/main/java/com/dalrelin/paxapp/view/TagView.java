package com.dalrelin.paxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text of one tag in a {@link TagListView}. */
public class TagView extends TextView {

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
