/*
 * Each row shows a group name, a plate, a driver name, a dial button and the entry's order status
 * text. The status text comes from PassengerUtils.getOrderStatusText. Rows are recycled through a
 * holder kept in the view tag. Each bind resets the text fields, the click listener and the status
 * line, so a reused row does not keep the previous entry's values for these.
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
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.dalrelin.paxapp.bean.CharteredOrder;
import com.dalrelin.paxapp.helper.MyHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class CurrentDriversPhoneStatusAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CharteredOrder.CharteredCarListEntity> list;

    public CurrentDriversPhoneStatusAdapter(Context context, ArrayList<CharteredOrder.CharteredCarListEntity> list) {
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
        if (convertView == null) {
            holder = new DriverHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daily_driver_msg_payed_status, parent, false);
            holder.tv_item_driver_msg_type = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_type);

            holder.tv_item_driver_msg_plate = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_plate);

            holder.tv_item_driver_msg_driver = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_driver);

            holder.iv_item_driver_msg_phone = (ImageView) convertView.findViewById(R.id.iv_item_driver_msg_phone);
            // The status and evaluate views are looked up once here with the others; only the
            // status view is written during binding.
            holder.tv_item_driver_msg_status = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_status);
            holder.tv_item_driver_msg_evaluate = (TextView) convertView.findViewById(R.id.tv_item_driver_msg_evaluate);
            convertView.setTag(holder);
        } else {
            holder = (DriverHolder) convertView.getTag();
        }
        holder.tv_item_driver_msg_type.setText(list.get(position).groupName);
        holder.tv_item_driver_msg_plate.setText(list.get(position).licensePlates);
        holder.tv_item_driver_msg_driver.setText(list.get(position).driverName);

        // The listener is rebound on every getView, and position is final, so the tap dials the
        // entry this row was last bound to.
        holder.iv_item_driver_msg_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                try {
                    // ACTION_DIAL opens the dialler with the tel: URI, e.g. tel:123 for a phone of
                    // "123". If starting it throws, the catch below shows a toast instead.
                    mContext.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + list.get(position).driverPhone)));
                } catch (Exception e) {
                    MyHelper.showToastCenter(mContext, mContext.getResources().getString(R.string.alert_phone_permission_forbidden));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // status must be a string that parses as a decimal int. A null or non-numeric value makes
        // parseInt throw NumberFormatException, and binding this row fails.
        int status = Integer.parseInt(list.get(position).status);
        // Parsing and then concatenating with "" normalises the value: "03" becomes 3 and is
        // passed to the lookup as "3".
        holder.tv_item_driver_msg_status.setText(PassengerUtils.getOrderStatusText(mContext, status + ""));

        return convertView;
    }

    class DriverHolder {
        TextView tv_item_driver_msg_type;
        TextView tv_item_driver_msg_plate;
        TextView tv_item_driver_msg_pos;
        TextView tv_item_driver_msg_driver;
        ImageView iv_item_driver_msg_phone;
        TextView tv_item_driver_msg_status;
        TextView tv_item_driver_msg_evaluate;
    }
}
