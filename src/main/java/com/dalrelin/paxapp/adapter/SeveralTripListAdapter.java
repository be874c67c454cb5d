/*
 * Shows one row per day of a multi-day trip: date and weekday, time, and a status text from
 * PassengerUtils.getOrderStatusText. getView picks one of three looks from the numeric status. A
 * status below 45 gets a red bordered tag, 60 gets plain grey text, and any other value of 45 or
 * more shows either an evaluate button or the plain status, depending on appraisalTag. The
 * evaluate button opens DriverRateActivity with the row's order number and the id given to
 * setDriverId, so setDriverId must be called before a tap for that extra to be non-null.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.dalrelin.paxapp.activity.DriverRateActivity;
import com.dalrelin.paxapp.bean.MultiTripsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * 多日行程列表适配器
 */

public class SeveralTripListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MultiTripsBean.InfoEntity> mList;
    /**
     * Null until setDriverId is called; it is sent as the driverId extra on every rating tap.
     */
    private String driverId;

    public SeveralTripListAdapter(Context context, ArrayList<MultiTripsBean.InfoEntity> list) {
        mContext = context;
        mList = list;
    }

    public void setDriverId(String id) {
        driverId=id;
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
        TripListHolder mHolder;

        if (convertView == null) {
            mHolder = new TripListHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_several_lists, parent, false);
            mHolder.tv_item_several_day = (TextView) convertView.findViewById(R.id.tv_item_several_day);
            mHolder.tv_item_several_time = (TextView) convertView.findViewById(R.id.tv_item_several_time);
            mHolder.tv_item_several_status = (TextView) convertView.findViewById(R.id.tv_item_several_status);
            mHolder.tv_item_several_evaluate = (TextView) convertView.findViewById(R.id.tv_item_several_evaluate);
            convertView.setTag(mHolder);
        } else {
            mHolder = (TripListHolder) convertView.getTag();
        }

        // Date and weekday share one TextView, joined by a run of eight spaces.
        mHolder.tv_item_several_day.setText(mList.get(position).date + "        " + mList.get(position).week);
        mHolder.tv_item_several_time.setText(mList.get(position).time);

        int status = (mList.get(position).status);
        // The int status is turned into a string because getOrderStatusText takes the code as
        // text.
        mHolder.tv_item_several_status.setText(PassengerUtils.getOrderStatusText(mContext, "" + status));
        // Every branch sets the visibility of both views, since a recycled row may still be in the
        // other state.
        if (status < 45) {
            mHolder.tv_item_several_evaluate.setVisibility(View.GONE);
            mHolder.tv_item_several_status.setVisibility(View.VISIBLE);
            mHolder.tv_item_several_status.setBackgroundResource(R.drawable.bg_border_little_corner_red);
            mHolder.tv_item_several_status.setTextColor(mContext.getResources().getColor(R.color.red_msg_remarknum_bg));
        } else if (status >= 45 && status != 60) {
           // An appraisalTag of "0" swaps the status text for the evaluate button; any other tag
           // shows the plain grey status.
           if(mList.get(position).appraisalTag.equals("0")){
               mHolder.tv_item_several_evaluate.setVisibility(View.VISIBLE);
               mHolder.tv_item_several_status.setVisibility(View.GONE);
               // A new listener is set on each bind and captures this position, so a recycled view
               // opens the order it currently shows.
               mHolder.tv_item_several_evaluate.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       NBSEventTraceEngine.onClickEventEnter(v, this);
                       Intent intent = new Intent(mContext, DriverRateActivity.class);
                       intent.putExtra("orderNo", mList.get(position).orderNo);
                       intent.putExtra("driverId", driverId);
                       // This list always sends isBusiness as true.
                       intent.putExtra("isBusiness", true);
                       mContext.startActivity(intent);
                       NBSEventTraceEngine.onClickEventExit();
                   }
               });
           }else {
               mHolder.tv_item_several_status.setVisibility(View.VISIBLE);
               mHolder.tv_item_several_evaluate.setVisibility(View.GONE);
               // Removes the red border that a recycled row may keep from a below-45 status.
               mHolder.tv_item_several_status.setBackgroundDrawable(null);
               mHolder.tv_item_several_status.setTextColor(mContext.getResources().getColor(R.color.second_text_color));
           }
        } else if(status == 60) {
            mHolder.tv_item_several_status.setVisibility(View.VISIBLE);
            mHolder.tv_item_several_evaluate.setVisibility(View.GONE);
            mHolder.tv_item_several_status.setTextColor(mContext.getResources().getColor(R.color.second_text_color));
            mHolder.tv_item_several_status.setBackgroundDrawable(null);
        }

        return convertView;
    }

    class TripListHolder {
        TextView tv_item_several_day;
        TextView tv_item_several_time;
        TextView tv_item_several_status;
        TextView tv_item_several_evaluate;
    }
}
