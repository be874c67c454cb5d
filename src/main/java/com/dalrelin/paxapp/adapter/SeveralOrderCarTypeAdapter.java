/*
 * Binds a list of CarType entries to rows that show a car image, a group name, a per-day fee and
 * an optional memo. At most one row is marked selected, through each entry's tagSelect flag.
 * getView inflates or reuses a row through ViewHolder, then switchState styles it by that flag. A
 * tap on an unselected row clears every flag with clearStatus, sets its own flag and calls
 * notifyDataSetChanged so all visible rows redraw; a tap on the row that is already selected only
 * reports it. Both kinds of tap pass the position and entry to the OnCarItemClickListener when one
 * was given.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.dalrelin.paxapp.image.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Iterator;
import java.util.List;

public class SeveralOrderCarTypeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied: the tagSelect flags on its entries are the selection state,
     * and clicks change them in place.
     */
    private List<CarType> mList;
    /**
     * Null when the severalDayOrderCarListener constructor is used; every callback site checks for
     * null before calling it.
     */
    private OnCarItemClickListener mOnCarItemClickListener;

    public SeveralOrderCarTypeAdapter(Context context, List<CarType> list, severalDayOrderCarListener listener) {
        mContext = context;
        mList = list;
    }

    public SeveralOrderCarTypeAdapter(Context context, List<CarType> list, OnCarItemClickListener listener) {
        mContext = context;
        mList = list;
        mOnCarItemClickListener = listener;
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
        ViewHolder mHolder;

        // A row is inflated only when no recycled view is offered; its child views are cached in
        // the tag so that reuse skips findViewById.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_several_order_cartype, parent, false);
            mHolder.carTypeImg = (ImageView) convertView.findViewById(R.id.car_type);
            mHolder.carTypeNmae = (TextView) convertView.findViewById(R.id.car_number);
            mHolder.feeNum = (TextView) convertView.findViewById(R.id.fee_number);
            mHolder.feeTotal = (TextView) convertView.findViewById(R.id.fee_total);
            mHolder.feeDetailBtn = (LinearLayout) convertView.findViewById(R.id.feeabout_layout);
            mHolder.ll_car_type_container = (LinearLayout) convertView.findViewById(R.id.ll_car_type_container);
            mHolder.tv_several_line = (View) convertView.findViewById(R.id.tv_several_line);
            mHolder.multifunctional = (TextView) convertView.findViewById(R.id.tv_multifunctional);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // For a null entry, the image, name, fee and click listener stay as the recycled view last
        // had them; only the memo line below is reset.
        final CarType carType = mList.get(position);
        if (carType != null) {
            switchState(mList.get(position).tagSelect, mHolder, position);
            mHolder.carTypeNmae.setText(mList.get(position).groupName);
            mHolder.ll_car_type_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The flag is read at click time, not bind time, so a row that became selected
                    // after binding is treated as already selected.
                    if (mList.get(position).tagSelect) {
                        if (mOnCarItemClickListener != null) {
                            mOnCarItemClickListener.onItemClick(position,  carType);
                        }
                    } else {
                        // Clearing every flag first keeps at most one entry selected, and
                        // notifyDataSetChanged rebinds the rows so the old selection loses its
                        // highlight.
                        clearStatus();
                        mList.get(position).tagSelect = true;
                        notifyDataSetChanged();
                        if (mOnCarItemClickListener != null) {
                            mOnCarItemClickListener.onItemClick(position, carType);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        // The memo line is hidden when empty, so a recycled row never keeps another entry's memo.
        if (carType != null && !TextUtils.isEmpty(carType.memo)){
            mHolder.multifunctional.setVisibility(View.VISIBLE);
            mHolder.multifunctional.setText(carType.memo);
        }else {
            mHolder.multifunctional.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Styles a row by its flag. The selected look uses selectedImgUrl, a black name and a red fee
     * built as HTML. The unselected look uses imgUrl and grey text. For a fee of 300, both give
     * 约￥300/日 and differ only in colour; car_default_icon_146_80 is passed as the fallback image.
     */
    private void switchState(boolean tag, ViewHolder holder, int position) {
        holder.carTypeNmae.setText(mList.get(position).groupName);
        if (tag) {
            ImageLoader.loadImage(mContext, mList.get(position).selectedImgUrl, R.drawable.car_default_icon_146_80, holder.carTypeImg);
            holder.carTypeNmae.setTextColor(mContext.getResources().getColor(R.color.color_000000));
            Spanned text = Html.fromHtml("<font color='#C8161D'>约￥" + mList.get(position).fee + "/日" + "</font>");
            holder.tv_several_line.setBackgroundColor(mContext.getResources().getColor(R.color.btn_can_click_color));
            holder.feeNum.setText(text);
        } else {
            ImageLoader.loadImage(mContext, mList.get(position).imgUrl, R.drawable.car_default_icon_146_80, holder.carTypeImg);
            holder.carTypeNmae.setTextColor(mContext.getResources().getColor(R.color.second_text_color));
            holder.tv_several_line.setBackgroundColor(mContext.getResources().getColor(R.color.vcccccc));
            holder.feeNum.setTextColor(mContext.getResources().getColor(R.color.vcccccc));
            holder.feeTotal.setTextColor(mContext.getResources().getColor(R.color.vcccccc));
            holder.feeNum.setText("约￥" + mList.get(position).fee + "/日");
        }
    }

    /**
     * Walks the whole list, so no earlier selection survives wherever it sat.
     */
    private void clearStatus() {
        Iterator iterator = mList.iterator();
        while (iterator.hasNext()) {
            CarType mCarType = (CarType) iterator.next();
            mCarType.tagSelect = false;
        }
    }

    /**
     * Called on every tap of a row with a non-null entry, with the tapped position and its
     * CarType, whether or not that row was already selected.
     */
    public interface OnCarItemClickListener {
        void onItemClick(int index, CarType item);
    }

    class ViewHolder {
        ImageView carTypeImg;
        TextView carTypeNmae;
        TextView feeNum;
        TextView feeTotal;
        LinearLayout feeDetailBtn;
        LinearLayout ll_car_type_container;
        View tv_several_line;
        TextView multifunctional;
    }

    /**
     * Used as the listener type of the first constructor.
     */
    public interface severalDayOrderCarListener {
        void getClickId(String clickFromFeeDetail);
    }
}
