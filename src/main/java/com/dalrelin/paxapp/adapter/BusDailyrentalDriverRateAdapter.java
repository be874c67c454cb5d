/*
 * Lists the drivers of a bus order, and each row has a rate button that opens DriverRateActivity
 * for that driver. Rows are recycled through a ViewHolder tag. The button's click listener is
 * rebuilt on every bind, so it always uses the row's current position and reads mList at click
 * time to fill the launch intent.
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
import com.dalrelin.paxapp.busbean.BusWaitPayBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class BusDailyrentalDriverRateAdapter extends BaseAdapter {
	/**
	 * This is the caller's list, kept by reference, and it is read both when binding and later
	 * when a rate button is clicked.
	 */
	private List<BusWaitPayBean> mList;
	private Context mContext;

	public BusDailyrentalDriverRateAdapter(Context mContext,
										   List<BusWaitPayBean> mList) {
		this.mContext=mContext;
		this.mList = mList;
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
		ViewHolder holder;
		// A new row inflates the rate layout and caches its name, plate and button views, while a
		// recycled row reuses the cached holder.
		if(convertView==null){
			holder=new ViewHolder();
			convertView= LayoutInflater.from(mContext).inflate(R.layout.item_dailyrental_driver_rate_list,parent,false);
			holder.driverName= (TextView) convertView.findViewById(R.id.tv_item_driver_name);
			holder.carNumber= (TextView) convertView.findViewById(R.id.tv_item_driver_car_number);
			holder.toRate= (ImageButton) convertView.findViewById(R.id.iv_dailyrental_to_rate);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
		}
		holder.driverName.setText(mList.get(position).driverName);
		holder.carNumber.setText(mList.get(position).licensePlates);
		// The listener is set again on every bind, because a recycled row would otherwise keep the
		// listener of the item it showed before.
		holder.toRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The NBSEventTraceEngine enter and exit calls bracket the handler body, so the
				// exit call must stay last.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Passes the order id, driver name and plate under the keys orderId, myDriverName
				// and licensePlates, with isBus fixed to true. Because mList is read at click
				// time, a change to the list before the click changes what is sent.
				mContext.startActivity(new Intent(mContext, DriverRateActivity.class)
						.putExtra("orderId", mList.get(position).orderId)
						.putExtra("myDriverName",mList.get(position).driverName)
						.putExtra("licensePlates", mList.get(position).licensePlates)
						.putExtra("isBus",true));
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		return convertView;
	}

	class ViewHolder{
		 TextView driverName;
		 TextView carNumber;
		 ImageButton toRate;

	}

}
