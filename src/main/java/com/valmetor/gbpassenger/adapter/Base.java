package com.valmetor.gbpassenger.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/** A list adapter over mList; subclasses build the rows in getView. */
public abstract class Base<T> extends BaseAdapter {

    protected List<T> mList;

    public Base(List<T> list) {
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
