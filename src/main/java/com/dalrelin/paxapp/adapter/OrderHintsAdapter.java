/*
 * Lists order hint messages in a ListView. Each BusMessageBean's createDate and messageContent are
 * bound to a recycled row whose two TextViews are cached in a HintsHolder tag.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.busbean.BusMessageBean;

import java.util.List;

public class OrderHintsAdapter extends BaseAdapter {

    private Context mContext;
    private List<BusMessageBean> mList;

    /**
     * The list is kept by reference and must be non-null, since getCount reads its size. Later
     * changes to it appear after notifyDataSetChanged.
     */
    public OrderHintsAdapter(Context context, List<BusMessageBean> datas){
        mContext = context;
        mList = datas;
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
        // A new row caches its two TextViews in the tag. Both texts are set on every bind, so a
        // recycled row keeps nothing from its previous message.
        HintsHolder holder = null;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_hint, parent, false);
            holder = new HintsHolder();
            holder.order_hint_time = (TextView) convertView.findViewById(R.id.order_hint_time);
            holder.order_hint_msg = (TextView) convertView.findViewById(R.id.order_hint_msg);
            convertView.setTag(holder);
        } else{
            holder = (HintsHolder) convertView.getTag();
        }
        holder.order_hint_time.setText(mList.get(position).createDate);
        holder.order_hint_msg.setText(mList.get(position).messageContent);
        return convertView;
    }

    class HintsHolder{
        TextView order_hint_time;
        TextView order_hint_msg;
    }
}
