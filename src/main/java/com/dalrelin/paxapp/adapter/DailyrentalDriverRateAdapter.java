/*
 * Lists drivers from daily rental orders, with a name and a plate per row and a rate button that
 * starts DriverRateActivity for that entry. Views are recycled through a holder stored as the
 * row's tag. The button listener is rebound on every getView, so it always targets the entry at
 * the position the row was last bound to.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.DriverRateActivity;
import com.dalrelin.paxapp.bean.DailyrentalDriverRateInfo;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class DailyrentalDriverRateAdapter extends BaseAdapter {

    private List<DailyrentalDriverRateInfo> mList;
    private Context mContext;

    public DailyrentalDriverRateAdapter(Context context, List<DailyrentalDriverRateInfo> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The first inflation looks up the two text views and the rate button once and keeps them
        // in the holder for later reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dailyrental_driver_rate_list,parent, false);
            viewHolder.driverName = (TextView) convertView.findViewById(R.id.tv_driver_name);
            viewHolder.carNumber = (TextView) convertView.findViewById(R.id.tv_car_number);
            viewHolder.toRate = (ImageButton) convertView.findViewById(R.id.iv_dailyrental_to_rate);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.driverName.setText(mList.get(position).driverName);
        viewHolder.carNumber.setText(mList.get(position).licensePlates);

        // position is final and captured here, so the entry's data is read from mList when the
        // button is tapped, not when the row is bound.
        viewHolder.toRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The rate screen gets the order number, the driver name and the plate under fixed
                // extra keys, plus isBusiness set to true. The receiving side looks extras up by
                // these exact strings, so renaming a key here changes what it finds.
                mContext.startActivity(new Intent(mContext, DriverRateActivity.class)
                        .putExtra("orderNo", mList.get(position).orderNo)
                        .putExtra("myDriverName", mList.get(position).driverName)
                        .putExtra("licensePlates", mList.get(position).licensePlates)
                        .putExtra("isBusiness", true));
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView driverName, carNumber;
        ImageButton toRate;
    }
}
