/*
 * Turns fee lines into list rows, building every row fresh instead of reusing convertView. The
 * amount colour is chosen on each bind from isRed. A nested block then gets one inflated row per
 * sub-detail, in list order, and is left empty when subDetail is null.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.FeeDetailInfo;
import com.dalrelin.paxapp.bean.SubFeeDetailInfo;

import java.util.List;

/**
 * Fee lines: desc on the left and para on the right, red when isRed is "1", followed by the
 * line's sub-details.
 */
public class FeeAboutFeeDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<FeeDetailInfo> mList;

    public FeeAboutFeeDetailAdapter(Context context, List<FeeDetailInfo> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated each time: the sub-detail rows are added to the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fee_about_fee_detail, parent, false);
        FeeDetailInfo info = mList.get(position);
        ((TextView) view.findViewById(R.id.tv_fee_desc)).setText(info.desc);
        TextView para = (TextView) view.findViewById(R.id.tv_fee_para);
        para.setText(info.para);
        // Only the exact string "1" picks red, and any other value, null included, gets dark text;
        // calling equals on the literal keeps a null isRed from throwing.
        para.setTextColor(mContext.getResources().getColor("1".equals(info.isRed) ? R.color.fee_red : R.color.dark_text));
        LinearLayout sub = (LinearLayout) view.findViewById(R.id.ll_fee_sub);
        // A null list skips the loop, and an empty list adds nothing, so the sub block simply
        // stays empty.
        if (info.subDetail != null) {
            for (SubFeeDetailInfo subInfo : info.subDetail) {
                // Inflated against sub with attachToRoot false, so the row gets LinearLayout
                // params and is added explicitly below.
                View row = LayoutInflater.from(mContext).inflate(R.layout.item_fee_about_sub_detail, sub, false);
                ((TextView) row.findViewById(R.id.tv_fee_desc)).setText(subInfo.subDesc);
                ((TextView) row.findViewById(R.id.tv_fee_para)).setText(subInfo.subPara);
                sub.addView(row);
            }
        }
        return view;
    }
}
