package com.valmetor.gbpassenger.adapter;

import android.widget.BaseAdapter;

import com.valmetor.gbpassenger.swipe.SwipeItemProvider;
import com.valmetor.gbpassenger.utils.SwipeItemManager;

/**
 * A list adapter whose rows hold a SwipeLayout. getView binds each row through
 * mItemManger.bindView, which keeps at most one row open.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemProvider {

    protected SwipeItemManager mItemManger = new SwipeItemManager(this);

    @Override
    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }
}
