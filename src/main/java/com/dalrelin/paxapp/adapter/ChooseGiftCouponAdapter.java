/*
 * Shows available coupons as cards for ChooseGiftCouponActivity, one card per CouponEntity.
 * getView fills in the source name, the start and end dates with dashes turned into dots, up to
 * six numbered remark lines, and a background picked by status. It shows the amount either as
 * money or as a discount, depending on couponsType. Views are recycled through a CouponHolder in
 * the tag, so each bind clears the remark texts before filling them.
 */
package com.dalrelin.paxapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.ChooseGiftCouponActivity;
import com.dalrelin.paxapp.bean.AvailableCouponBean;

import java.util.ArrayList;
import java.util.List;

public class ChooseGiftCouponAdapter extends BaseAdapter {
    /**
     * Serves as the Context for inflating rows and loading drawables.
     */
    private ChooseGiftCouponActivity mContext;
    private List<AvailableCouponBean.CouponEntity> list;

    public ChooseGiftCouponAdapter(ChooseGiftCouponActivity context, List<AvailableCouponBean.CouponEntity> lists) {
        this.mContext = context;
        this.list = lists;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponHolder holder = null;
        if (convertView == null) {
            holder = new CouponHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupond_card_new, parent, false);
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
            convertView.setTag(holder);
        } else {
            holder = (CouponHolder) convertView.getTag();
        }

        holder.coupond_from.setText(list.get(position).sourceName);

        // Joins the dash parts with dots, so "Y-M-D" becomes "Y.M.D". A string without dashes is
        // shown unchanged, and a null activateDate throws.
        String[] begin = list.get(position).activateDate.split("-");
        String send_time = "";
        for (int i = 0; i < begin.length; i++) {
            if (i == begin.length - 1) {
                send_time += begin[i];
            } else {
                send_time += begin[i] + ".";
            }
        }

        holder.tv_time_start.setText(send_time);

        // expiresDate goes through the same dash-to-dot join.
        String[] end = list.get(position).expiresDate.split("-");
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

        // The six remark lines are gathered in order, so index i holds remark number i+1.
        List<TextView> tv_list = new ArrayList<>();

        tv_list.add(0, holder.tv_use_text1);
        tv_list.add(1, holder.tv_use_text2);
        tv_list.add(2, holder.tv_use_text3);
        tv_list.add(3, holder.tv_use_text4);
        tv_list.add(4, holder.tv_use_text5);
        tv_list.add(5, holder.tv_use_text6);

        // All six lines are cleared first. Otherwise a recycled card would keep remarks from the
        // coupon it showed before, beyond this coupon's remark count.
        for (int i = 0; i < tv_list.size(); i++) {
            tv_list.get(i).setText("");
        }
        // Remarks fill the lines in order, with a "1、" style prefix. At most six fit: remarks
        // beyond the sixth are not shown.
        List<String> tips = list.get(position).remarkArray;
        if (tips != null && tips.size() > 0) {
            for (int i = 0; i < tips.size() && i < tv_list.size(); i++) {
                tv_list.get(i).setText((i + 1) + "、" + tips.get(i));
                tv_list.get(i).setVisibility(View.VISIBLE);
            }
        }

        // Status "4" gets the coupon_selected card and every other value gets the plain coupon_bg.
        // status must not be null, since equals is called on it.
        String status = list.get(position).status;
        if (status.equals("4")) {
            holder.coupon_backgroud.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.coupon_selected));
        } else {
            holder.coupon_backgroud.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.coupon_bg));
        }


        // couponsType 1 shows the money sign and the amount as given. Any other type shows the
        // discount sign and the amount divided by ten.
        if (list.get(position).couponsType == 1) {
            holder.tv_sign_coupon.setVisibility(View.VISIBLE);
            holder.tv_sign_discount.setVisibility(View.GONE);
            String value = list.get(position).amount + "";
            holder.coupond_money.setText("" + value);
        } else {
            holder.tv_sign_coupon.setVisibility(View.GONE);
            holder.tv_sign_discount.setVisibility(View.VISIBLE);
            // amount is a string holding an integer. One ending in "0" is divided as an int, so
            // "80" shows "8". Otherwise it is divided as a double, so "85" shows "8.5". A string
            // that is not an integer makes parseInt throw.
            if ((list.get(position).amount + "").endsWith("0")) {
                String value = Integer.parseInt(list.get(position).amount) / 10 + "";
                holder.coupond_money.setText("" + value);
            } else {
                String value = Integer.parseInt(list.get(position).amount) / 10.0 + "";
                holder.coupond_money.setText("" + value);
            }
        }
        return convertView;
    }

    /**
     * Caches the card's views so recycled rows skip the lookups.
     */
    class CouponHolder {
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
    }
}
