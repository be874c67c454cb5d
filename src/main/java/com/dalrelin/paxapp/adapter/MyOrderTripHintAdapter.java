/*
 * Shows trip notification entries as rows of time and message text, using the list mList kept by
 * the Base superclass. addData appends one entry and asks the list to redraw.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.adapter.Base;
import com.dalrelin.paxapp.bean.MyOrderTripAllMsg;
import com.dalrelin.paxapp.view.ViewHolderUtil;

import java.util.List;

public class MyOrderTripHintAdapter extends Base<MyOrderTripAllMsg.TravelListBean> {
    private Context mContext;
    public MyOrderTripHintAdapter(Context mContext, List<MyOrderTripAllMsg.TravelListBean> list) {
        super(list);
        this.mContext = mContext;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyOrderTripAllMsg.TravelListBean listBean = mList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_trip_order_hint, parent, false);
        }
        TextView tvTime = (TextView) ViewHolderUtil.get(convertView,R.id.order_hint_time);

        TextView tvMsg = (TextView) ViewHolderUtil.get(convertView,R.id.order_hint_msg);

        // A null entry leaves whatever text a recycled row last showed.
        if(listBean!=null)
        {
            tvTime.setText(listBean.newsTime);
            tvMsg.setText(listBean.message);
        }
        return convertView;
    }

    /**
     * notifyDataSetChanged makes the attached list re-query the adapter and redraw, so the new
     * entry appears as the last row.
     */
    public void addData(MyOrderTripAllMsg.TravelListBean travelListBean) {
        mList.add(travelListBean);
        notifyDataSetChanged();
    }
}
