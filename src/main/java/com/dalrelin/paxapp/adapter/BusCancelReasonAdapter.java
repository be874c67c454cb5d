/*
 * Binds cancel reasons to item_cancel_reason rows and styles each whole row as selected or not
 * from the entry's selected flag. The row's single TextView is stored as its tag, so recycled rows
 * skip findViewById.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.busbean.BusCancelReasonBean;

import java.util.ArrayList;

/**
 * One row per bus cancel reason, the bus twin of {@link CancelReasonAdapter}. mList is the
 * caller's list; each entry's selected flag decides the row's style.
 */
public class BusCancelReasonAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Public and shared with the caller; toggled flags show only after notifyDataSetChanged.
	 */
	public ArrayList<BusCancelReasonBean> mList;

	public BusCancelReasonAdapter(Context mContext, ArrayList<BusCancelReasonBean> mList) {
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
		TextView reason;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cancel_reason, parent, false);
			reason = (TextView) convertView.findViewById(R.id.tv_item_reason);
			// The tag is the TextView itself rather than a holder object, since the row has one
			// view to cache.
			convertView.setTag(reason);
		} else {
			reason = (TextView) convertView.getTag();
		}
		// Both branches set colour and background, so a recycled row always drops the previous
		// entry's style.
		if (mList.get(position).selected) {
			reason.setTextColor(mContext.getResources().getColor(R.color.text_10));
			reason.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_border_black));
		} else {
			reason.setTextColor(mContext.getResources().getColor(R.color.second_text_color));
			reason.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_border_black_reason));
		}
		// The reason text is read from the field named season.
		reason.setText(mList.get(position).season);
		return convertView;
	}
}
