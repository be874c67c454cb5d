package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.busbean.BusPendingBean;

import java.util.List;

/**
 * The booked cars of a bus order waiting for dispatch, one row per fact order: unit price and car
 * count. The list is held by reference; callers call notifyDataSetChanged after changing it.
 */
public class BusCheckPendingAdapter extends BaseAdapter {
    private Context mContext;
    private List<BusPendingBean.FactOrderListEntity> mList;

    public BusCheckPendingAdapter(Context context, List<BusPendingBean.FactOrderListEntity> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bus_check_pending, parent, false);
        }
        BusPendingBean.FactOrderListEntity item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_bus_car_price)).setText("￥" + ViewUtils.getFormDouble(item.busCarPrice));
        ((TextView) convertView.findViewById(R.id.tv_item_bus_car_num)).setText("×" + item.busCarNum);
        return convertView;
    }
}
