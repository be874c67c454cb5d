/*
 * Shows rating tags as labels. A checked Tag is drawn with a highlight text colour and a red
 * rounded border; an unchecked one gets the secondary text colour and a white border. getmList
 * returns the live list, so a caller can flip isChecked on an entry and the next getView shows the
 * change.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.view.Tag;

import java.util.List;

public class DriverRateTagAdapter extends BaseAdapter {
    private List<Tag> mList;
    private Context mContext;

    public DriverRateTagAdapter(Context ctx, List<Tag> list) {
        mContext = ctx;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Tag getItem(int position) {
        return mList.get(position);
    }

    /**
     * Swaps in the new list and calls notifyDataSetChanged, so the view redraws from the new tags
     * straight away.
     */
    public void setmList(List<Tag> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public List<Tag> getmList() {
        return mList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; otherwise the TagHolder
        // stored in the view tag is reused.
        TagHolder holder = null;
        if (view == null) {
            holder = new TagHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_rate_tag, parent, false);
            holder.tagRate = (TextView) view.findViewById(R.id.tv_driver_rate_tag);
            view.setTag(holder);
        } else {
            holder = (TagHolder) view.getTag();
        }
        holder.tagRate.setText(mList.get(position).title);
        // Both branches set the text colour and the background, so a recycled row never keeps the
        // look of a tag it showed earlier.
        if (mList.get(position).isChecked) {
            holder.tagRate.setTextColor(mContext.getResources().getColor(2131558581));
            holder.tagRate.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_border_corner_red_thirty));
        } else {
            holder.tagRate.setTextColor(mContext.getResources().getColor(R.color.second_text_color));
            holder.tagRate.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_border_corner_white));
        }
        return view;
    }


    private class TagHolder {
        TextView tagRate;
    }

}
