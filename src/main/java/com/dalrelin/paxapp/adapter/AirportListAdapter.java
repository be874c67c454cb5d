/*
 * Binds airport entries to item_airport_list rows, showing each name and colouring it by the
 * entry's isSelect flag. A selection change shows only after the caller sets the flags and
 * notifies the adapter.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.CityBean.CityEntity.AirportsEntity;

import java.util.List;

/**
 * One row per airport (terminal); the row whose isSelect flag is set is shown in the app colour.
 */
public class AirportListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AirportsEntity> mList;

    public AirportListAdapter(Context context, List<AirportsEntity> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, but no holder is kept, so the name view is looked up on every bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_airport_list, parent, false);
        }
        TextView name = (TextView) view.findViewById(R.id.tv_airport_name);
        name.setText(mList.get(position).airportName);
        // The colour is set on every bind, so a recycled row never keeps the previous entry's
        // colour.
        name.setTextColor(mContext.getResources().getColor(mList.get(position).isSelect ? R.color.app_color : R.color.first_text_color));
        return view;
    }
}
