/*
 * Shows each invitation record as one row with its creation date, invitee phone and reward, copied
 * as they are into three TextViews. Each row is inflated once and then reused through the
 * HistoryHolder kept in its view tag.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.VisitHistoryBean;

import java.util.List;

/**
 * 邀约记录适配器
 */

public class VisitHistoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; later changes show only after the caller calls notifyDataSetChanged.
     */
    private List<VisitHistoryBean.InvitationRecordsEntity> mList;

    public VisitHistoryAdapter(Context context, List<VisitHistoryBean.InvitationRecordsEntity> list) {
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
        HistoryHolder mHolder;

        // A row is inflated only when no recycled view is offered; the holder keeps its three
        // TextViews so reuse skips the lookups.
        if (convertView == null) {
            mHolder = new HistoryHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visit_history, parent, false);
            mHolder.tv_item_visit_date = (TextView) convertView.findViewById(R.id.tv_item_visit_date);
            mHolder.tv_item_visit_phone = (TextView) convertView.findViewById(R.id.tv_item_visit_phone);
            mHolder.tv_item_visit_fee = (TextView) convertView.findViewById(R.id.tv_item_visit_fee);
            convertView.setTag(mHolder);
        } else {
            mHolder = (HistoryHolder) convertView.getTag();
        }

        // All three fields are set on every bind, so a reused row never shows the previous record;
        // each value goes in as the bean holds it.
        mHolder.tv_item_visit_date.setText(mList.get(position).createDate);
        mHolder.tv_item_visit_fee.setText(mList.get(position).reward);
        mHolder.tv_item_visit_phone.setText(mList.get(position).inviteePhone);

        return convertView;
    }

    class HistoryHolder {
        TextView tv_item_visit_date;
        TextView tv_item_visit_fee;
        TextView tv_item_visit_phone;
    }
}
