/*
 * Shows each invoice content type as one line of the platform's simple_list_item_1 layout. A
 * recycled view is reused when given, and the item id is the position.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrelin.paxapp.bean.InvoiceContentInfo;

import java.util.List;

/**
 * Lists the invoice content types by name.
 */
public class InvoiceContentAdapter extends BaseAdapter {

    private List<InvoiceContentInfo> mList;
    private Context mContext;

    public InvoiceContentAdapter(Context context, List<InvoiceContentInfo> mList) {
        this.mList = mList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The root of simple_list_item_1 is a TextView, so the whole row is cast and its text
            // set to typeName on each bind.
            view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView) view).setText(mList.get(i).typeName);
        return view;
    }
}
