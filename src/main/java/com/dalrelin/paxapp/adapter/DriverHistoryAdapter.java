/*
 * Lists previously used drivers, showing each one's name, group and license, with an image that
 * marks whether the driver is selected. Each entry's driverTag flag decides that image. During
 * binding, the flag is also raised when DailySelectDriverActivity reports the driver's id as
 * selected. Rows are reused through a holder stored as the view's tag.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.bean.DailyDriverInfo;

import java.util.List;

public class DriverHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<DailyDriverInfo> mList;
	
	public DriverHistoryAdapter(Context context, List<DailyDriverInfo> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_driver_history, parent, false);
			holder.selectTag = (ImageView) convertView.findViewById(R.id.iv_driver_select_tag);
			holder.historyDriverName = (TextView) convertView.findViewById(R.id.tv_history_driver_name);
			holder.historyCarType = (TextView) convertView.findViewById(R.id.tv_history_car_type);
			holder.historyCarNum = (TextView) convertView.findViewById(R.id.tv_history_car_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.historyDriverName.setText(mList.get(position).driverName);
		holder.historyCarType.setText(mList.get(position).driverGroupName);
		holder.historyCarNum.setText(mList.get(position).driverLicense);
		
		// This only ever sets driverTag to true, never clears it. A driver stays marked here until
		// the flag is reset somewhere outside this adapter.
		if(DailySelectDriverActivity.isSelected(mList.get(position).driverId)) {
			mList.get(position).driverTag = true;
		}


			// The image is set on both branches, so a reused row never keeps the marker from the
			// driver it showed before.
			if(mList.get(position).driverTag) {
				holder.selectTag.setImageResource(R.drawable.bg_title_red_corner);
			} else {
				holder.selectTag.setImageResource(R.drawable.bg_circle_empty);
			}


		return convertView;
	}

	class ViewHolder {
		ImageView selectTag;
		TextView historyDriverName;
		TextView historyCarType;
		TextView historyCarNum;
	}
}
