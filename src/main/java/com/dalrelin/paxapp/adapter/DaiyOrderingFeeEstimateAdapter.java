/*
 * Builds fee estimate rows. Each row shows a group name and a per-vehicle price, followed by one
 * dynamically created line per detail entry, with a description on the left and a value on the
 * right. This adapter does not recycle views: every getView inflates a fresh layout, which keeps
 * the dynamically added detail lines from piling up on reused rows.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.bean.EstimatedInfo;

import java.util.List;

public class DaiyOrderingFeeEstimateAdapter extends BaseAdapter {

    private Context mContext;
    private List<EstimatedInfo> mList;

    public DaiyOrderingFeeEstimateAdapter(Context context, List<EstimatedInfo> list) {
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of the entry, so callers must read estimates from the list passed
        // to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       // convertView is ignored and a new row is inflated on each call. Reusing it would append a
       // second set of detail lines after the ones already added.
       convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daily_ordering_estimate,parent, false);

       TextView tv_item_ordering_desc = (TextView) convertView.findViewById(R.id.tv_item_ordering_desc);
       TextView tv_item_ordering_para = (TextView) convertView.findViewById(R.id.tv_item_ordering_para);
       LinearLayout ll_item_ordering_sub = (LinearLayout) convertView.findViewById(R.id.ll_item_ordering_sub);

       tv_item_ordering_desc.setText(mList.get(position).groupName);
       // The amount gets the currency sign in front and a per-vehicle unit after it, e.g. an
       // amount of 300 shows as ￥300/辆.
       tv_item_ordering_para.setText("￥" + mList.get(position).amount + "/辆");

        // detail must be non-null for every entry; an empty detail list leaves the sub-layout with
        // no lines.
        for (int i = 0; i < mList.get(position).detail.size(); i++) {
            RelativeLayout rl = new RelativeLayout(mContext);
            TextView tv1 = new TextView(mContext);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // dp2px turns the density-independent margins into pixels. The description sits 15dp
            // from the left and 6dp from the top.
            params1.leftMargin = ViewUtils.dp2px(mContext, 15);
            params1.topMargin = ViewUtils.dp2px(mContext, 6);
            tv1.setLayoutParams(params1);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv1.setTextColor(mContext.getResources().getColor(R.color.third_text_color));
            tv1.setText(mList.get(position).detail.get(i).desc);

            TextView tv2 = new TextView(mContext);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The value is aligned to the parent's right edge with an 8dp top margin, against the
            // description's 6dp, so the two texts stay on separate sides of the same line.
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.topMargin = ViewUtils.dp2px(mContext, 8);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv2.setTextColor(mContext.getResources().getColor(R.color.third_text_color));
            tv2.setLayoutParams(params2);
            tv2.setText(mList.get(position).detail.get(i).para);
            // Both texts go into one RelativeLayout per detail entry, and that layout is appended
            // to the sub-list, so lines appear in detail order.
            rl.addView(tv1);
            rl.addView(tv2);
            ll_item_ordering_sub.addView(rl);
        }
      return convertView;
    }
}
