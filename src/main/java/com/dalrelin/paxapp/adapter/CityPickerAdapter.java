/*
 * Feeds city entries to item_city_name grid cells. A cell whose name is the empty string keeps its
 * place but hides its text. The list is held by reference, so the caller's changes show after
 * notifyDataSetChanged.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.CityBean.CityEntity;

import java.util.ArrayList;

/**
 * One grid cell per city name; the blank-named padding cells show nothing. The picker passes 1
 * for its usual-cities grid, the only use, so type changes nothing here.
 */
public class CityPickerAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CityEntity> mList;

    public CityPickerAdapter(Context context, ArrayList<CityEntity> list, int type) {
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
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_city_name, parent, false);
        }
        TextView name = (TextView) view.findViewById(R.id.tv_item_city_name);
        name.setText(mList.get(position).cityName);
        // INVISIBLE rather than GONE keeps a blank cell's space, so the grid's columns stay
        // aligned; a null name counts as non-empty and stays visible.
        name.setVisibility("".equals(mList.get(position).cityName) ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
