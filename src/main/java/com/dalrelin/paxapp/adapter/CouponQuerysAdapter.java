/*
 * Shows the user's coupons as cards, one per ListBean, with the card background and text colors
 * chosen by status. Each card shows the source, dot-separated start and end dates, up to six
 * numbered remarks, and the amount as money or as a discount by couponsType; here amount is an
 * int. The holder also keeps the sign and money text colors read from the freshly inflated layout.
 * Every bind restores those colors before the status switch may grey them.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.CouponQuerysBean;

import java.util.ArrayList;
import java.util.List;

public class CouponQuerysAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, and package-private, so code in this package can read it. After changing
     * it, notifyDataSetChanged must be called.
     */
    ArrayList<CouponQuerysBean.ListBean> mList;


    public CouponQuerysAdapter(Context context, ArrayList<CouponQuerysBean.ListBean> list) {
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
        CouponQueryHolder holder = null;
        if (convertView == null) {
            // A new card is inflated, its views are found once and stored as the tag; a recycled
            // card hands them back from the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupond_card_new, parent, false);
            holder = new CouponQueryHolder();
            holder.coupond_from = (TextView) convertView.findViewById(R.id.coupond_from);
            holder.tv_use_text1 = (TextView) convertView.findViewById(R.id.tv_use_text1);
            holder.tv_use_text2 = (TextView) convertView.findViewById(R.id.tv_use_text2);
            holder.tv_use_text3 = (TextView) convertView.findViewById(R.id.tv_use_text3);
            holder.tv_use_text4 = (TextView) convertView.findViewById(R.id.tv_use_text4);
            holder.tv_use_text5 = (TextView) convertView.findViewById(R.id.tv_use_text5);
            holder.tv_use_text6 = (TextView) convertView.findViewById(R.id.tv_use_text6);
            holder.tv_sign_coupon = (TextView) convertView.findViewById(R.id.tv_sign_coupon);
            holder.coupond_money = (TextView) convertView.findViewById(R.id.coupond_money);
            holder.tv_sign_discount = (TextView) convertView.findViewById(R.id.tv_sign_discount);
            holder.tv_time_start = (TextView) convertView.findViewById(R.id.tv_time_start);
            holder.tv_time_end = (TextView) convertView.findViewById(R.id.tv_time_end);
            holder.coupon_backgroud = (LinearLayout) convertView.findViewById(R.id.rl_coupon_backgroud);
            // The layout's own color state lists are saved once per inflated view, before any
            // status has changed them.
            holder.sign_coupon_colors = holder.tv_sign_coupon.getTextColors();
            holder.sign_discount_colors = holder.tv_sign_discount.getTextColors();
            holder.money_colors = holder.coupond_money.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (CouponQueryHolder) convertView.getTag();
        }
        // Restoring the saved colors first undoes the grey set for an expired coupon when its view
        // is recycled for another status.
        holder.tv_sign_coupon.setTextColor(holder.sign_coupon_colors);
        holder.tv_sign_discount.setTextColor(holder.sign_discount_colors);
        holder.coupond_money.setTextColor(holder.money_colors);
        // Status 1 shows coupon_used, 2 coupon_bg, and 4 coupon_selected. Status 3 shows
        // coupon_expired with the sign and amount texts in v999999. Any other value leaves the
        // background the view already has.
        switch (mList.get(position).status) {
            case 1:

                holder.coupon_backgroud.setBackgroundResource(R.drawable.coupon_used);
                break;
            case 2:

                holder.coupon_backgroud.setBackgroundResource(R.drawable.coupon_bg);
                break;
            case 3:
                holder.coupon_backgroud.setBackgroundResource(R.drawable.coupon_expired);
                holder.tv_sign_coupon.setTextColor(mContext.getResources().getColor(R.color.v999999));
                holder.tv_sign_discount.setTextColor(mContext.getResources().getColor(R.color.v999999));
                holder.coupond_money.setTextColor(mContext.getResources().getColor(R.color.v999999));
                break;
            case 4:
                holder.coupon_backgroud.setBackgroundResource(R.drawable.coupon_selected);
                break;

            default:
                break;
        }

        holder.coupond_from.setText(mList.get(position).sourceName);
        // Dashes become dots, so "Y-M-D" becomes "Y.M.D". A null date throws.
        String[] begin = mList.get(position).activateDate.split("-");
        String send_time = "";
        for (int i = 0; i < begin.length; i++) {
            if (i == begin.length - 1) {
                send_time += begin[i];
            } else {
                send_time += begin[i] + ".";
            }

        }

        holder.tv_time_start.setText(send_time);
        String[] end = mList.get(position).expiresDate.split("-");

        String end_time = "";
        for (int i = 0; i < end.length; i++) {
            if (i == end.length - 1) {
                end_time += end[i];
            } else {
                end_time += end[i] + ".";
            }

        }

        holder.tv_time_start.setText(send_time);
        holder.tv_time_end.setText(end_time);
        // The remark lines are kept in order, so index i holds remark number i+1.
        List<TextView> tv_list = new ArrayList<>();

        tv_list.add(0, holder.tv_use_text1);
        tv_list.add(1, holder.tv_use_text2);
        tv_list.add(2, holder.tv_use_text3);
        tv_list.add(3, holder.tv_use_text4);
        tv_list.add(4, holder.tv_use_text5);
        tv_list.add(5, holder.tv_use_text6);

        // Clearing all six lines keeps a recycled card from showing remarks of an earlier coupon.
        for (int i = 0; i < tv_list.size(); i++) {
            tv_list.get(i).setText("");
        }
        // Remarks fill the lines in order, with a "1、" style prefix. At most six fit: remarks
        // beyond the sixth are not shown.
        List<String> tips = mList.get(position).remarkArray;
        if (tips != null && tips.size() > 0) {
            for (int i = 0; i < tips.size() && i < tv_list.size(); i++) {
                tv_list.get(i).setText((i + 1) + "、" + tips.get(i));
                tv_list.get(i).setVisibility(View.VISIBLE);
            }
        }

        // couponsType 1 shows the money sign and the raw amount. Any other type shows the discount
        // sign and the amount divided by ten.
        if (mList.get(position).couponsType == 1) {
            holder.tv_sign_coupon.setVisibility(View.VISIBLE);
            holder.tv_sign_discount.setVisibility(View.GONE);

            String value = mList.get(position).amount + "";
            holder.coupond_money.setText("" + value);
        } else {
            holder.tv_sign_coupon.setVisibility(View.GONE);
            holder.tv_sign_discount.setVisibility(View.VISIBLE);
            // An amount ending in 0 uses integer division, so 90 shows "9". Otherwise it uses
            // double division, so 95 shows "9.5".
            if ((mList.get(position).amount + "").endsWith("0")) {
                String value = mList.get(position).amount / 10 + "";

                holder.coupond_money.setText("" + value);
            } else {
                String value = mList.get(position).amount / 10.0 + "";
                holder.coupond_money.setText("" + value);
            }

        }

        return convertView;
    }

    /**
     * Holds the card's views plus the three default color lists captured when the card was
     * inflated.
     */
    class CouponQueryHolder {
        TextView tv_sign_coupon;
        TextView tv_sign_discount;
        TextView coupond_from;
        TextView coupond_money;

        TextView tv_use_text1;
        TextView tv_use_text2;
        TextView tv_use_text3;
        TextView tv_use_text4;
        TextView tv_use_text5;
        TextView tv_use_text6;
        LinearLayout coupon_backgroud;
        TextView tv_time_start;
        TextView tv_time_end;
        ColorStateList sign_coupon_colors;
        ColorStateList sign_discount_colors;
        ColorStateList money_colors;
    }

}
