/*
 * Renders favourite addresses as rows of item_home_company, adding a divider whose visibility
 * depends on row position. getView reuses recycled rows through a ViewHolder kept in the view tag.
 * It toggles the divider, then sets the icon, label and address text from the record at that
 * position. The list passed to the constructor is kept by reference, so edits made outside need
 * notifyDataSetChanged before they are shown.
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

public class HomeAndComPanyAdapter extends BaseAdapter {
    private Context mContext;
    private List<FavoriteAddressInfo> mList;

    public HomeAndComPanyAdapter(Context context, List<FavoriteAddressInfo> list) {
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
        // Row id is just the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_company, parent, false);
            holder.iv_address_pic = (ImageView) convertView.findViewById(R.id.iv_address_pic);
            holder.tv_address_name = (TextView) convertView.findViewById(R.id.tv_address_name);
            holder.line = convertView.findViewById(R.id.line);
            holder.tv_address_no_set = (TextView) convertView.findViewById(R.id.tv_address_no_set);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Odd positions show the divider and even ones hide it. With three rows, for example, only
        // position 1 shows the line. Both branches set visibility, so a recycled row never keeps a
        // stale state.
        if (position%2== 1) {
            holder.line.setVisibility(View.VISIBLE);

        } else {
            holder.line.setVisibility(View.GONE);

        }
        // Type "4" takes the home5 branch, and any other value takes the company5 branch.
        if (mList.get(position).type.equals("4")) {
            holder.tv_address_name.setText("家");
            holder.iv_address_pic.setImageResource(R.drawable.home5);
            // A null or empty addrName falls back to the fixed prompt text; otherwise the saved
            // name is shown.
            if (mList.get(position).addrName == null || "".equals(mList.get(position).addrName))
                holder.tv_address_no_set.setText("设置家庭地址");
            else {
                holder.tv_address_no_set.setText(mList.get(position).addrName);
            }
        } else {
            holder.tv_address_name.setText("公司");
            holder.iv_address_pic.setImageResource(R.drawable.company5);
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
        /**
         * The divider is kept as a plain View because only its visibility is changed.
         */
        View line;
    }

}
