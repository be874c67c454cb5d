/*
 * List adapter that shows each share platform as a logo-and-name cell inflated from
 * item_alert_share; ShareDialogs uses it to fill the platform grid.
 */
package com.valmetor.gbpassenger.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.SharePlatform;

import java.util.ArrayList;

class ShareAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SharePlatform> items;

    /**
     * Caches the two child views of each inflated cell, so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView logo;
        TextView platformName;
    }

    public ShareAdapter(Context context, ArrayList<SharePlatform> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The caller's list is stored as given, so its size is read live on each call.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated and tagged with its holder only when no recycled view is offered.
        // Otherwise the holder comes from the tag, so every view passed back must have been made
        // here.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context)
                            .inflate(R.layout.item_alert_share, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_item_alert_share_logo);
            holder.platformName = (TextView) convertView.findViewById(R.id.tv_item_alert_share_platformname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.logo.setImageResource(items.get(position).getPicId());
        holder.platformName.setText(items.get(position).getPlatName());
        return convertView;
    }
}
