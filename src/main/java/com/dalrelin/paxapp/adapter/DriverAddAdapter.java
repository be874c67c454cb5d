/*
 * Lists the drivers already picked, showing each one's name, group and license, with a delete
 * button on every row. The list comes from the caller and is edited in place. A delete lowers
 * PaxApp.savePickDriverNum and tells DailySelectDriverActivity to uncheck that driver in its
 * history list. It then removes the entry and redraws, so all three stay in step.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.bean.DailyDriverInfo;

import java.util.List;

public class DriverAddAdapter extends BaseAdapter {

	private Context mContext;
	private List<DailyDriverInfo> mList;
	
	public DriverAddAdapter(Context context, List<DailyDriverInfo> list) {
		mContext = context;
		mList = list;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_driver_add, parent, false);
			holder.driverIcon = (ImageView) convertView.findViewById(R.id.iv_driver_icon);
			holder.driverName = (TextView) convertView.findViewById(R.id.edit_input_driver_name);
			holder.carType = (TextView) convertView.findViewById(R.id.edit_input_car_type);
			holder.carNum = (TextView) convertView.findViewById(R.id.edit_input_car_num);
			holder.driverDelete = (Button) convertView.findViewById(R.id.btn_driver_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.driverName.setText(mList.get(position).driverName);
		holder.carType.setText(mList.get(position).driverGroupName);
		holder.carNum.setText(mList.get(position).driverLicense);
		// A new listener is attached on every bind, so a recycled row always deletes the entry at
		// the position it now shows, not an old one.
		holder.driverDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaxApp.savePickDriverNum--;
				// This must come before the removal, because mList.get(position) has to still
				// return the driver being deleted.
				DailySelectDriverActivity.unChecedkHistoryDriverList(mList.get(position));	
				// Removes the entry from the list passed to the constructor, so the caller's list
				// shrinks too. The rows after it shift down by one and are rebound by
				// notifyDataSetChanged.
				mList.remove(position);
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		ImageView driverIcon;
		TextView driverName;
		TextView carType;
		TextView carNum;
		Button driverDelete;
	}
}
