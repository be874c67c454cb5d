/*
 * Renders the discount coupons the user can choose from as list rows for the gift coupon chooser.
 * Each row view is built once and then reused, with its child views cached in a holder kept as the
 * view's tag. Each bind formats the amount as a discount figure and fills in the source and
 * expiry. It builds a usage-range line from the memo and the min/max scope. Rendering also writes
 * back to the activity: a coupon whose status is "4" is drawn as selected and stored in the
 * activity's couponEntity field.
 */
package com.dalrelin.paxapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.ChooseGiftCouponActivity;
import com.dalrelin.paxapp.bean.AvailableCouponBean;

import java.util.List;

/**
 * 选择礼品券
 */

public class ChooseDiscountCouponAdapter extends BaseAdapter {
    /**
     * Typed as the concrete activity, not a plain Context, so getView can set its couponEntity
     * field as well as reach resources.
     */
    private ChooseGiftCouponActivity mContext;
    /**
     * Held by reference, so getCount and getView reflect any later changes the caller makes to
     * this list.
     */
    private List<AvailableCouponBean.CouponEntity> list;

    public ChooseDiscountCouponAdapter(ChooseGiftCouponActivity mContext, List<AvailableCouponBean.CouponEntity> list) {
        this.mContext = mContext;
        this.list = list;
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

        CouponHolder holder;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its views are looked up once and cached. Otherwise the cached holder is read back from
        // the tag.
        if (convertView == null) {
            holder = new CouponHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discount_coupond_card_new, parent, false);
            holder.tv_coupon_money = (TextView) convertView.findViewById(R.id.tv_coupon_money);
            holder.tv_coupon_from = (TextView) convertView.findViewById(R.id.tv_coupon_from);
            holder.tv_coupon_use_time = (TextView) convertView.findViewById(R.id.tv_coupon_use_time);
            holder.tv_use_range = (TextView) convertView.findViewById(R.id.tv_use_range);
            holder.iv_gift_choose = (ImageView) convertView.findViewById(R.id.iv_gift_choose);
            convertView.setTag(holder);
        } else {
            holder = (CouponHolder) convertView.getTag();
        }
        AvailableCouponBean.CouponEntity couponEntity = list.get(position);
       
        // The amount is parsed as an integer in tenths, and a non-numeric string throws here.
        // Multiples of ten print as a whole number: "80" gives 80 % 10 == 0 and shows "8折". Other
        // values print as a decimal: "85" shows 8.5 followed by "折".
        int money = Integer.parseInt(couponEntity.amount);
        if (money % 10 == 0) {
            holder.tv_coupon_money.setText(money / 10 + "折");
        } else {
            holder.tv_coupon_money.setText((double) money / 10 + "折");
        }
        holder.tv_coupon_from.setText(couponEntity.sourceName);
        holder.tv_coupon_use_time.setText(couponEntity.expiresDate);
        // The "不限" value on either bound picks one of four format resources: both open, only a
        // max, only a min, or both set. The memo is prefixed to the chosen pattern, and min and
        // max are passed as the format arguments in every case.
        if (couponEntity.minScope.equals("不限") && couponEntity.maxScope.equals("不限")) {
            holder.tv_use_range.setText(String.format(couponEntity.memo + " - " + mContext.getResources().getString(R.string.coupon_use_range_none), couponEntity.minScope, couponEntity.maxScope));
        } else if (couponEntity.minScope.equals("不限") && !couponEntity.maxScope.equals("不限")) {
            holder.tv_use_range.setText(String.format(couponEntity.memo + " - " + mContext.getResources().getString(R.string.coupon_use_range_has_max), couponEntity.minScope, couponEntity.maxScope));
        } else if (couponEntity.maxScope.equals("不限") && !couponEntity.minScope.equals("不限")) {
            holder.tv_use_range.setText(String.format(couponEntity.memo + " - " + mContext.getResources().getString(R.string.coupon_use_range_has_min), couponEntity.minScope, couponEntity.maxScope));
        } else {
            holder.tv_use_range.setText(String.format(couponEntity.memo + " - " + mContext.getResources().getString(R.string.coupon_use_range), couponEntity.minScope, couponEntity.maxScope));
        }
        // Selection is applied as a side effect of binding. The activity's couponEntity is only
        // assigned when a status-"4" row is drawn, and a later such row overwrites an earlier one.
        if (couponEntity.status.equals("4")) {
            mContext.couponEntity = couponEntity;
            holder.iv_gift_choose.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selected_coupon));
        } else {
            holder.iv_gift_choose.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.unselected_coupon));
        }

        return convertView;
    }

    class CouponHolder{
        TextView tv_coupon_money;
        TextView tv_coupon_from;
        TextView tv_coupon_use_time;
        TextView tv_use_range;
        ImageView iv_gift_choose;
    }
}
