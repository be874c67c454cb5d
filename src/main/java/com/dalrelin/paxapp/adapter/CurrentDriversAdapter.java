/*
 * Lists the drivers and cars of a chartered order, one row per CharteredCarListEntity, showing
 * group name, plate and driver name. Rows whose isAppraisal is "0" show an evaluate text that
 * opens DriverRateActivity for that order and driver; other rows hide it. Row views are recycled
 * through a DriverHolder kept in the tag.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.DriverRateActivity;
import com.dalrelin.paxapp.bean.CharteredOrder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class CurrentDriversAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference. The click handler looks the entry up by position when clicked, not when
     * the row is bound.
     */
    private ArrayList<CharteredOrder.CharteredCarListEntity> list;

    public CurrentDriversAdapter(Context context, ArrayList<CharteredOrder.CharteredCarListEntity> list) {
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

    /**
     * position is final so the anonymous click listener can capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DriverHolder holder = null;
        if (convertView == null) {
            holder = new DriverHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daily_driver_msg, parent, false);
            holder.tv_item_driver_msg_type = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_type);
            holder.tv_item_driver_msg_plate = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_plate);
            holder.tv_item_driver_msg_driver = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_driver);
            holder.tv_item_driver_msg_evaluate = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_evaluate);
            convertView.setTag(holder);
        } else {
            holder = (DriverHolder) convertView.getTag();
        }

        holder.tv_item_driver_msg_type.setText(list.get(position).groupName);
        holder.tv_item_driver_msg_plate.setText(list.get(position).licensePlates);
        holder.tv_item_driver_msg_driver.setText(list.get(position).driverName);
        // A null isAppraisal counts as not "0", so the evaluate text is hidden. A new listener is
        // set on every bind in the "0" case, so a recycled view's button opens the row it now
        // shows.
        if (list.get(position).isAppraisal != null && list.get(position).isAppraisal.equals("0")) {
            holder.tv_item_driver_msg_evaluate.setVisibility(View.VISIBLE);
            holder.tv_item_driver_msg_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The rating screen receives the order number, the driver id and isBusiness
                    // set to true as extras.
                    Intent intent = new Intent(mContext, DriverRateActivity.class);
                    intent.putExtra("orderNo",list.get(position).orderNo);
                    intent.putExtra("driverId",list.get(position).driverId);
                    intent.putExtra("isBusiness", true);
                    mContext.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            holder.tv_item_driver_msg_evaluate.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's text views so recycled rows skip the lookups.
     */
    class DriverHolder {
        TextView tv_item_driver_msg_type;
        TextView tv_item_driver_msg_plate;
        TextView tv_item_driver_msg_driver;
        TextView tv_item_driver_msg_evaluate;

        TextView tv_item_driver_msg_pos;
    }
}
