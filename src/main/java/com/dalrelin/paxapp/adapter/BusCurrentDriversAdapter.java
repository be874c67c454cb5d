/*
 * Binds a list of BusWaitPayBean records to rows that show the vehicle model, the licence plate
 * and a greeting from the driver. The adapter keeps the list by reference, so changes to it show
 * up once the owner notifies the adapter. Rows are recycled through a DriverHolder stored as each
 * view's tag.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.busbean.BusWaitPayBean;

import java.util.ArrayList;

public class BusCurrentDriversAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Assigned straight from the constructor argument, so it is the caller's list, and getCount
	 * and getView read it on every call.
	 */
	private ArrayList<BusWaitPayBean> list;
	
	public BusCurrentDriversAdapter(Context mContext,ArrayList<BusWaitPayBean> mlist) {
		this.mContext=mContext;
		this.list=mlist;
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
		// The row id is just the position, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View converview, ViewGroup parent) {
		DriverHolder holder=null;
		// On a row's first use the layout is inflated and its three TextViews are cached in the
		// tag, so later binds avoid findViewById.
		if(converview==null){
			holder=new DriverHolder();
			converview=LayoutInflater.from(mContext).inflate(R.layout.item_daily_driver_msg_bus, parent,false);
			holder.tv_item_driver_msg_type= (TextView) converview.findViewById(R.id.tv_item_driver_msg_type);
			holder.tv_item_driver_msg_plate=(TextView) converview.findViewById(R.id.tv_item_driver_msg_plate);
			holder.tv_item_driver_msg_driver= (TextView) converview.findViewById(R.id.tv_item_driver_msg_driver);
			converview.setTag(holder);
		}else{
			holder= (DriverHolder) converview.getTag();
		}
		holder.tv_item_driver_msg_type.setText(list.get(position).busCarModel);
		holder.tv_item_driver_msg_plate.setText(list.get(position).licensePlates);
		// The driver name is followed by a fixed greeting ("at your service, have a pleasant
		// trip"), and string concatenation prints a null name as "null".
		holder.tv_item_driver_msg_driver.setText(list.get(position).driverName+"为您服务,祝您旅途愉快!");
		return converview;
	}

	class DriverHolder{
		TextView tv_item_driver_msg_type;
		TextView tv_item_driver_msg_plate;
		TextView tv_item_driver_msg_driver;
	}
}
