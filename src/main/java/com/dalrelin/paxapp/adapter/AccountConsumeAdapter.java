/*
 * Adapts a list of account consumption records to rows of item_account_consume. Each recycled row
 * reuses its ViewHolder, so findViewById runs only when a row is first inflated. The list is held
 * by reference and read on every call, so changes show after the caller notifies the adapter.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.AccountConsumeInfo;

import java.util.List;

/**
 * Rows of the account's consumption: the time, order number and amount of each paid order.
 */
public class AccountConsumeAdapter extends BaseAdapter {

    private Context mContext;
    private List<AccountConsumeInfo> mList;

    public AccountConsumeAdapter(Context context, List<AccountConsumeInfo> list) {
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
        // The position doubles as the id, so ids do not stay stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false keeps the row's layout params without adding
            // it to the list yet.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_consume, parent, false);
            holder.consumeTime = (TextView) convertView.findViewById(R.id.tv_item_account_consume_time);
            holder.orderNo = (TextView) convertView.findViewById(R.id.tv_item_account_consume_order);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_item_account_consume_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AccountConsumeInfo info = mList.get(position);
        holder.consumeTime.setText(info.consumeTime);
        holder.orderNo.setText("订单号 : " + info.orderNo);
        // The amount is shown as spent with a leading minus, so "12.50" becomes "-12.50".
        holder.amount.setText("-" + info.consumeAmount);
        return convertView;
    }

    /**
     * Cached on the row through setTag; recycled rows read it back with getTag.
     */
    class ViewHolder {
        TextView consumeTime;
        TextView orderNo;
        TextView amount;
    }
}
