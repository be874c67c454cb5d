/*
 * Shows donation detail rows with a date, a source, an amount and a name for each
 * DonateDetailInfo. The four text views are cached in a holder kept as the row's tag, so recycled
 * rows are rebound without new view lookups.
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
import com.dalrelin.paxapp.bean.DonateDetailInfo;

import java.util.List;

public class DonateDetailAdapter extends BaseAdapter {

    private List<DonateDetailInfo> mList;
    private Context mContext;

    public DonateDetailAdapter(Context context, List<DonateDetailInfo> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means nothing can be reused: the row is inflated, its views are
        // looked up and the holder is attached as the tag. Otherwise the cached holder is taken
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_donate_detail,parent, false);
            viewHolder.donateTime = (TextView) convertView.findViewById(R.id.tv_item_donate_detail_donate_time);
            viewHolder.donateFrom = (TextView) convertView.findViewById(R.id.tv_item_donate_detail_from);
            viewHolder.cost  = (TextView) convertView.findViewById(R.id.tv_item_donate_detail_cost);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_donate_detail_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.donateTime.setText(mList.get(position).presentedDate);
        // The source name gets a fixed label prefix; a null sourceName would render as the text
        // "null" after it.
        viewHolder.donateFrom.setText("来源 : " + mList.get(position).sourceName);
        // The amount is shown exactly as stored in the bean, with no currency sign or formatting
        // added here.
        viewHolder.cost.setText(mList.get(position).amount);
        viewHolder.name.setText(mList.get(position).name);
        return convertView;
    }

    class ViewHolder{
        TextView donateTime;
        TextView donateFrom;
        TextView cost;
        TextView name;
        ImageView split;
    }
}
