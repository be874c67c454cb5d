/*
 * Fills a popup list of payment methods, one row per PaymentEntity, showing its logo and title.
 * Row views are recycled through a ChargeTypeHolder kept in the view's tag, and the last row gets
 * a different background drawable from the others.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.ChargeAndPayToggle;

import java.util.List;

public class ChargePopAdapter extends BaseAdapter {
    /**
     * 上下文对象
     */
    public Context mContext;

    /**
     * 支付方式list
     */
    public List<ChargeAndPayToggle.PaymentEntity> mList;

    public ChargePopAdapter(Context context, List<ChargeAndPayToggle.PaymentEntity> list) {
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
        ChargeTypeHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_charge_type, parent, false);
            holder = new ChargeTypeHolder();
            holder.iv_pop_charge_logo = (ImageView) convertView.findViewById(R.id.iv_pop_charge_logo);
            holder.tv_pop_charge_name = (TextView) convertView.findViewById(R.id.tv_pop_charge_name);
            holder.ll_pop_charge_selector = (LinearLayout) convertView.findViewById(R.id.ll_pop_charge_selector);
            convertView.setTag(holder);
        } else {
            holder = (ChargeTypeHolder) convertView.getTag();
        }
        // The last row, index size()-1, gets the bottom-rounded drawable and every other row the
        // plain one. Both branches set it because a recycled view may still carry the other
        // drawable. With three methods, only position 2 is rounded.
        if (position == mList.size() - 1) {
            holder.ll_pop_charge_selector.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.textview_click_radius_bottom));
        } else {
            holder.ll_pop_charge_selector.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.textview_click));
        }
        holder.tv_pop_charge_name.setText(mList.get(position).chargeTitle);
        // imgId is used directly as a drawable resource id.
        holder.iv_pop_charge_logo.setImageResource(mList.get(position).imgId);
        return convertView;
    }

    /**
     * Caches the row's logo, its name, and the layout whose background marks the row's place in
     * the list.
     */
    class ChargeTypeHolder {
        ImageView iv_pop_charge_logo;
        TextView tv_pop_charge_name;

        LinearLayout ll_pop_charge_selector;
    }
}
