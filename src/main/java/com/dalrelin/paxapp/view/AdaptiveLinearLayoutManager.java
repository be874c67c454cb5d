package com.dalrelin.paxapp.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that sizes a wrap_content RecyclerView to its items, up to the space the
 * parent allows, as the lists in DialogUtil's bottom sheets need. It relies on the support
 * library's auto-measure, which lays the items out during measuring, so it also holds when the
 * RecyclerView has a fixed size set and before the first layout.
 */
public class AdaptiveLinearLayoutManager extends LinearLayoutManager {

    public AdaptiveLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
