/*
 * Binds used-coupon records to item_consume_detail rows, with four text fields each and a
 * ViewHolder cached on every inflated row. Data is read straight from the caller's list on each
 * bind, so the caller adds records and then calls notifyDataSetChanged.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.ConsumeDetailInfo;

import java.util.List;

/**
 * Rows of used coupons: when, on which order, the coupon's name and amount.
 */
public class ConsumeDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<ConsumeDetailInfo> mList;

    public ConsumeDetailAdapter(Context context, List<ConsumeDetailInfo> list) {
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
        // Row ids are just positions and shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_consume_detail, parent, false);
            holder.consumeTime = (TextView) convertView.findViewById(R.id.tv_item_consume_detail_time);
            holder.orderNo = (TextView) convertView.findViewById(R.id.tv_item_consume_detail_order);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_consume_detail_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_item_consume_detail_amount);
            // The holder is stored on the new row, so later binds of the recycled view skip the
            // four lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConsumeDetailInfo info = mList.get(position);
        // The date, name and amount are shown exactly as the record holds them; only the order
        // number gets a label prefix.
        holder.consumeTime.setText(info.consumeDate);
        holder.orderNo.setText("订单号 : " + info.orderNo);
        holder.name.setText(info.name);
        // Unlike the account consumption rows, no minus sign is added to the amount.
        holder.amount.setText(info.amount);
        return convertView;
    }

    /**
     * Inner non-static class whose fields are filled once per inflated row and reused on every
     * later bind.
     */
    class ViewHolder {
        TextView consumeTime;
        TextView orderNo;
        TextView name;
        TextView amount;
    }
}
