/*
 * Binds car types to list cells, reusing convertView when the list supplies one; the item id is
 * just the position.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;

import java.util.List;

/**
 * The chosen car types of the fee detail page, one per cell as "name ×count"; the type whose
 * tagSelect is set is drawn as selected.
 */
public class FeeAboutCarTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<CarType> mList;

    public FeeAboutCarTypeAdapter(Context context, List<CarType> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false: the list attaches the cell itself, and parent only
            // supplies layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fee_about_car_type, parent, false);
        }
        CarType carType = mList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_fee_car_name);
        // The name and count are joined as text, e.g. groupName "SUV" with count 2 reads "SUV ×2".
        name.setText(carType.groupName + " ×" + carType.count);
        // Set on every bind, so a recycled cell never keeps the selected state of the item it
        // showed before.
        name.setSelected(carType.tagSelect);
        return convertView;
    }
}
