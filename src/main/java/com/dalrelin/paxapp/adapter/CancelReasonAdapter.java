/*
 * Shows cancellation reasons as rows, and each row's text colour and border drawable follow its
 * entry's selected flag. The selection state lives in the ListEntity objects of the public mList,
 * so a caller changes selected there and then refreshes the adapter to restyle the rows. Each
 * row's single TextView is cached in a MyHolder tag.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.CancelReason;

import java.util.ArrayList;

public  class CancelReasonAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Public and shared with the caller, so whoever handles a row click can read and flip an
	 * entry's selected flag directly.
	 */
	public ArrayList<CancelReason.ListEntity> mList;

	public CancelReasonAdapter(Context mContext, ArrayList<CancelReason.ListEntity> mList) {
		this.mContext = mContext;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// A new row inflates item_cancel_reason and caches its TextView, while a recycled row
		// reads the holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cancel_reason, parent, false);
			holder = new MyHolder();
			holder.tv_item_reason = (TextView) convertView.findViewById(R.id.tv_item_reason);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// Both branches set colour and background, so a recycled row never keeps the selected look
		// of the item it showed before.
		if(mList.get(position).selected){
			holder.tv_item_reason.setTextColor(mContext.getResources().getColor(R.color.text_10));
			holder.tv_item_reason.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_border_black));
		}else{
			holder.tv_item_reason.setTextColor(mContext.getResources().getColor(R.color.second_text_color));
			holder.tv_item_reason.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_border_black_reason));
		}
		holder.tv_item_reason.setText(mList.get(position).reason);
		return convertView;
	}

	class MyHolder {
		TextView tv_item_reason;
	}
}
