/*
 * Binds recharge records to list rows, each showing the amount, a reformatted time, how the money
 * was obtained and a label picked by type. getView reuses recycled row views through a ViewHolder
 * kept in the view's tag, and getDateString reshapes the record's dash-separated timestamp for
 * display.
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
import com.dalrelin.paxapp.bean.ChargeDetailInfo;

import java.util.List;

/**
 * Lists recharge records, one row per ChargeDetailInfo. The list is kept by reference, so a
 * caller that changes it must then call notifyDataSetChanged.
 */
public class ChargeDetailAdapter extends BaseAdapter {

    private Context mContext;

    private List<ChargeDetailInfo> mList;

    public ChargeDetailAdapter(Context context, List<ChargeDetailInfo> list) {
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

        ViewHolder holder = null;
        // A new row is inflated and its four text views are found once, then stored as the tag. A
        // recycled row gets them back from its tag, so every field below must be set on each call
        // or the previous row's text would stay.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_charge_detail, parent, false);
            holder.chargeTime = (TextView) convertView.findViewById(R.id.recharge_time);
            holder.chargeMoney = (TextView) convertView.findViewById(R.id.recharge_account);
            holder.chargeWay = (TextView) convertView.findViewById(R.id.recharge_way);
            holder.chargeType = (TextView) convertView.findViewById(R.id.recharge_type);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chargeMoney.setText(mList.get(position).rechargeAmount);

        holder.chargeTime.setText(getDateString(mList.get(position).rechargeTime));
        holder.chargeWay.setText("获得方式 : " + mList.get(position).rechargeWay);
        // Type 0 gets the label "充值金额"; any other value, including unknown ones, gets "赠送金额".
        if (mList.get(position).type == 0) {
            holder.chargeType.setText("充值金额");
        } else {
            holder.chargeType.setText("赠送金额");
        }

        return convertView;
    }


    /**
     * Expects "Y-M-D h:m", with at least three dash parts and whitespace after the day. "Y-M-D
     * h:m" splits into "Y", "M", "D h:m", is joined to "Y年M月D h:m", then split on whitespace and
     * rebuilt as "Y年M月D日 h:m". Dash parts after the third are dropped. Fewer parts, no whitespace
     * or a null value throws.
     */
    private String getDateString(String datetime) {

        String[] part1 = datetime.split("-");
        StringBuilder result = new StringBuilder();
        result.append(part1[0])
                .append("年")
                .append(part1[1])
                .append("月")
                .append(part1[2]);
        String[] part2 = result.toString().split("\\s");

        return part2[0] + "日 " + part2[1];
    }


    /**
     * Caches the row's views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView chargeTime;
        TextView chargeMoney;
        TextView chargeWay;
        TextView chargeType;

        ImageView split;

    }
}
