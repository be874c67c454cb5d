/*
 * Gives swipe adapters their count, items and ids from mList, leaving row building and swipe
 * binding to subclasses; the list is held, not copied, so callers change it and then notify.
 */
package com.valmetor.gbpassenger.adapter;

import java.util.List;

/** A swipe adapter over mList. */
public abstract class SimpleBaseSwipeAdapter<T> extends BaseSwipeAdapter {

    protected List<T> mList;

    public SimpleBaseSwipeAdapter(List<T> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
