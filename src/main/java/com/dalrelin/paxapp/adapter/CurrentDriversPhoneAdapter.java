/*
 * Renders chartered car entries as rows with a group name, a plate, a driver name and a phone
 * icon. Tapping the icon opens the dialler with that driver's number filled in. Rows are recycled
 * through a holder kept in the view tag. The click listener is replaced on every bind, so a
 * recycled row always dials the entry at the position it was last bound to.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.CharteredOrder;
import com.dalrelin.paxapp.helper.MyHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class CurrentDriversPhoneAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CharteredOrder.CharteredCarListEntity> list;

    public CurrentDriversPhoneAdapter(Context context, ArrayList<CharteredOrder.CharteredCarListEntity> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        DriverHolder holder;
        // The holder caches the four looked-up views on first inflation so that later binds of a
        // recycled row only set text and the listener.
        if (convertView == null) {
            holder = new DriverHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daily_driver_msg_payed,parent, false);
            holder.tv_item_driver_msg_type = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_type);

            holder.tv_item_driver_msg_plate = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_plate);

            holder.tv_item_driver_msg_driver = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_driver);

            holder.iv_item_driver_msg_phone = (ImageView) convertView.findViewById(R.id.iv_item_driver_msg_phone);

            convertView.setTag(holder);
        } else {
            holder = (DriverHolder) convertView.getTag();
        }
        holder.tv_item_driver_msg_type.setText(list.get(position).groupName);
        holder.tv_item_driver_msg_plate.setText(list.get(position).licensePlates);
        holder.tv_item_driver_msg_driver.setText(list.get(position).driverName);

        // A new listener is set on each bind. The final position is captured, so a tap reads
        // list.get(position).driverPhone at click time rather than at bind time.
        holder.iv_item_driver_msg_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit tracing calls wrap the handler body, so the exit call runs
                // even when the dial attempt fails and is caught.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                try {
                    // ACTION_DIAL only opens the dialler with the number filled in and places no
                    // call. For a driverPhone of "123", the URI becomes tel:123.
                    mContext.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + list.get(position).driverPhone)));
                } catch (Exception e) {
                    MyHelper.showToastCenter(mContext, mContext.getResources().getString(R.string.alert_phone_permission_forbidden));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }

    class DriverHolder {
        TextView tv_item_driver_msg_type;
        TextView tv_item_driver_msg_plate;
        TextView tv_item_driver_msg_pos;
        TextView tv_item_driver_msg_driver;
        ImageView iv_item_driver_msg_phone;
    }
}
