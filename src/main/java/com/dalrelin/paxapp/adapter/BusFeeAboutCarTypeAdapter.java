package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.busbean.BusCarTypeBean;

import java.util.List;

/**
 * The chosen bus car types of the bus fee detail page, one cell per type with its car count; the
 * type whose isSelect is set is drawn as selected.
 */
public class BusFeeAboutCarTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<BusCarTypeBean> mList;

    public BusFeeAboutCarTypeAdapter(Context context, List<BusCarTypeBean> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fee_about_car_type, parent, false);
        }
        BusCarTypeBean carType = mList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_fee_car_name);
        name.setText(carType.selectNum + "辆");
        name.setSelected(carType.isSelect);
        return convertView;
    }
}
