/*
 * Binds a list of FavoriteAddressInfo records to rows of the item_common_address layout for a list
 * view. getCount, getItem and getItemId expose the shared list by position. getView inflates a row
 * on first use and caches its three child views in a ViewHolder stored as the view tag. It then
 * fills the icon, label and address text from the record at that position. The list is held by
 * reference, so a caller who changes it must call notifyDataSetChanged for rows to redraw.
 */
package com.valmetor.gbpassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.FavoriteAddressInfo;

import java.util.List;

public class CommonAddressAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Assigned straight from the constructor argument, so changes the caller makes to this list
     * show up on the next getView.
     */
    private List<FavoriteAddressInfo> mList;

    public CommonAddressAdapter(Context context, List<FavoriteAddressInfo> list) {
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
        // The position doubles as the row id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // convertView is null only when there is no recycled row to reuse. Recycled rows carry
        // their ViewHolder in the tag, which skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_address, parent, false);
            holder.iv_address_pic = (ImageView) convertView.findViewById(R.id.iv_common_address_pic);
            holder.tv_address_name = (TextView) convertView.findViewById(R.id.tv_common_address_name);
            holder.tv_address_no_set = (TextView) convertView.findViewById(R.id.tv_common_address_no_set);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type "4" selects the home5 icon and its label. Every other type value falls to the
        // company5 branch.
        if (mList.get(position).type.equals("4")) {
            holder.iv_address_pic.setImageResource(R.drawable.home5);
            holder.tv_address_name.setText("家");
            // A null or empty addrName shows the fixed prompt text instead of an address. Both
            // branches set all three views, so a recycled row never keeps text from its previous
            // position.
            if (mList.get(position).addrName == null || "".equals(mList.get(position).addrName))
                holder.tv_address_no_set.setText("设置家庭地址");
            else {
                holder.tv_address_no_set.setText(mList.get(position).addrName);
            }
        } else {
            holder.iv_address_pic.setImageResource(R.drawable.company5);
            holder.tv_address_name.setText("公司");
            if (mList.get(position).addrName == null || "".equals(mList.get(position).addrName))
                holder.tv_address_no_set.setText("设置公司地址");
            else {
                holder.tv_address_no_set.setText(mList.get(position).addrName);
            }
        }
        return convertView;
    }


    class ViewHolder {
        ImageView iv_address_pic;
        TextView tv_address_name, tv_address_no_set;
    }

}
