/*
 * Binds a list of chartered car entries to rows that each show a group name, a licence plate and a
 * driver name. It uses the view-holder pattern, so recycled rows skip re-inflation and repeated
 * view lookups. The adapter stores the caller's list as passed, so later changes to it show only
 * after the list view redraws.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.CharteredOrder;

import java.util.ArrayList;

public class CurrentDriversOrderingAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CharteredOrder.CharteredCarListEntity> list;

    public CurrentDriversOrderingAdapter(Context context, ArrayList<CharteredOrder.CharteredCarListEntity> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DriverHolder holder;
        // A null convertView means no row is available for reuse. In that case a row is inflated
        // and its three text views are cached in a holder stored as the view's tag; otherwise the
        // holder from the earlier inflation is read back from the tag.
        if (convertView == null) {
            holder = new DriverHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daily_driver_ordering_msg, parent, false);
            holder.tv_item_driver_msg_type = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_type);

            holder.tv_item_driver_msg_plate = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_plate);

            holder.tv_item_driver_msg_driver = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_driver);
            convertView.setTag(holder);
        } else {
            holder = (DriverHolder) convertView.getTag();
        }
        // Every bind writes all three fields, so a reused row never keeps text from the entry it
        // showed before.
        holder.tv_item_driver_msg_type.setText(list.get(position).groupName);
        holder.tv_item_driver_msg_plate.setText(list.get(position).licensePlates);
        // A fixed greeting suffix is appended to the driver name. A null name would show as the
        // text "null", because of string concatenation.
        holder.tv_item_driver_msg_driver.setText(list.get(position).driverName + "为您服务,祝您旅途愉快!");
        return convertView;
    }

    class DriverHolder {
        TextView tv_item_driver_msg_type;
        TextView tv_item_driver_msg_plate;
        TextView tv_item_driver_msg_driver;
    }
}
