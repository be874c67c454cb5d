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
 * The city list sorted by index letter: the first city of each letter shows the letter above it,
 * and the current city is shown in the app colour.
 */
public class SortAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CityEntity> mList;

    public SortAdapter(Context context, ArrayList<CityEntity> list) {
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

    /**
     * The first position whose letter starts with section, or -1 when no city has that letter.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_city_sort, parent, false);
        }
        TextView letter = (TextView) view.findViewById(R.id.tv_city_letter);
        TextView name = (TextView) view.findViewById(R.id.tv_city_name);
        CityEntity city = mList.get(position);
        boolean first = position == getPositionForSection(city.letter.charAt(0));
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        letter.setText(city.letter);
        name.setText(city.cityName);
        name.setTextColor(mContext.getResources().getColor(city.isCurrentCity ? R.color.app_color : R.color.first_text_color));
        return view;
    }
}
