/*
 * Binds BusWaitPayBean records to rows that show the vehicle model, the plate and a driver
 * greeting, using the ordering row layout. The list is held by reference and read on every
 * getCount and getView. A DriverHolder kept in each view's tag lets recycled rows skip the view
 * lookups.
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

/**
 * 包车(当前订单)
 */
public class BusCurrentDriversOrderingAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * This is the caller's list, not a copy, so an item added or removed there changes getCount
	 * after notifyDataSetChanged.
	 */
	private ArrayList<BusWaitPayBean> list;
	
	public BusCurrentDriversOrderingAdapter(Context mContext,ArrayList<BusWaitPayBean> mlist) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DriverHolder holder=null;
		// A new row inflates item_daily_driver_ordering_msg_bus and caches its views in the tag,
		// while a recycled row reads the holder back from the tag.
		if(convertView==null){
			holder=new DriverHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_daily_driver_ordering_msg_bus, parent,false);
			holder.tv_item_driver_msg_type= (TextView) convertView.findViewById(R.id.tv_item_driver_msg_type);
			holder.tv_item_driver_msg_plate=(TextView) convertView.findViewById(R.id.tv_item_driver_msg_plate);
			holder.tv_item_driver_msg_driver= (TextView) convertView.findViewById(R.id.tv_item_driver_msg_driver);
			convertView.setTag(holder);
		}else{
			holder= (DriverHolder) convertView.getTag();
		}
		holder.tv_item_driver_msg_type.setText(list.get(position).busCarModel);
		holder.tv_item_driver_msg_plate.setText(list.get(position).licensePlates);
		// A fixed greeting ("at your service, have a pleasant trip") is appended to the driver
		// name, and a null name would print as "null".
		holder.tv_item_driver_msg_driver.setText(list.get(position).driverName+"为您服务,祝您旅途愉快!");
		return convertView;
	}
		/**
		 * Holds the three TextViews found once per inflated row.
		 */
		class DriverHolder{
			TextView tv_item_driver_msg_type;
			TextView tv_item_driver_msg_plate;
			TextView tv_item_driver_msg_driver;
		}
}
