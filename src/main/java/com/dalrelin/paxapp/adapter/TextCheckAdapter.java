/*
 * Lists payment ways and ticks the one whose position equals index. index starts at -1, so nothing
 * is ticked unless a constructor supplies a value. Tapping a row's container stores that position
 * as index, redraws all rows so the previous tick goes away, then passes the position to
 * onItemSelect, which each concrete subclass defines. A row whose PayWayData id is "1" also shows
 * the tips string given to the four-argument constructor, when that string is non-empty.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.PayWayData;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 付款方式
 */
public abstract class TextCheckAdapter extends BaseAdapter {
    /**
     * -1 matches no position, so no row is ticked until a tap or a constructor sets a value.
     */
    private int index = -1;
    private LayoutInflater inflater;
    private List<PayWayData> content = null;
    private Context context;
    /**
     * Null unless the four-argument constructor is used; TextUtils.isEmpty then hides the describe
     * line.
     */
    private String placeAnOrderPayTips;

    public TextCheckAdapter(Context context, List<PayWayData> content) {
        this.context = context;
        this.content = content;
        this.inflater = LayoutInflater.from(this.context);
    }

    public TextCheckAdapter(Context context, List<PayWayData> content, int index) {
        this.context = context;
        this.content = content;
        this.index = index;
        this.inflater = LayoutInflater.from(this.context);
    }

    public TextCheckAdapter(Context context, List<PayWayData> content, int index,String tips) {
        this.context = context;
        this.content = content;
        this.index = index;
        this.placeAnOrderPayTips = tips;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Runs after index is updated and a redraw is requested, so an implementation already sees the
     * new selection in the adapter.
     */
    public abstract void onItemSelect(int position);

    public static class ViewHolder {
        public FrameLayout container;
        public TextView nameTxt;
        public ImageView choose;
        public TextView describe;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PayWayData item = content.get(position);
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_check_item_list, null);
            viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.name);
            viewHolder.describe = (TextView) convertView.findViewById(R.id.describe);
            viewHolder.choose = (ImageView) convertView.findViewById(R.id.choose);
            viewHolder.container = (FrameLayout) convertView.findViewById(R.id.container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Kept for the click handler, which marks this name view selected at once; the redraw that
        // follows sets selection again from index.
        final TextView selectBtn = viewHolder.nameTxt;
        if (item != null) {
            viewHolder.nameTxt.setText(item.name);
            //支付方式 id 为 "1" 时显示下单支付提示
            if ("1".equals(item.id)) {
                viewHolder.describe.setText(placeAnOrderPayTips);
                viewHolder.describe.setVisibility(TextUtils.isEmpty(placeAnOrderPayTips)?View.GONE:View.VISIBLE);
            }else {
                viewHolder.describe.setVisibility(View.GONE);
            }
        }
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // index must change before notifyDataSetChanged, because the redraw reads it to
                // move the tick.
                index = position;
                notifyDataSetChanged();
                onItemSelect(position);
                selectBtn.setSelected(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Tick and selected state are set on every bind, so a recycled row never keeps a stale
        // tick.
        if (index == position) {
            viewHolder.choose.setVisibility(View.VISIBLE);
            viewHolder.nameTxt.setSelected(true);
        } else {
            viewHolder.choose.setVisibility(View.INVISIBLE);
            viewHolder.nameTxt.setSelected(false);
        }
        return convertView;
    }
}
