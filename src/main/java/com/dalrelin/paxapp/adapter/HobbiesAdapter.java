/*
 * Shows hobbies as labels, where status 1 means selected. A selected label gets the selected
 * border, a highlight colour and a visible check icon; any other status gets the plain border,
 * grey text and a hidden icon. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.HobbiesListBean;

import java.util.List;

public class HobbiesAdapter extends BaseAdapter {

    private List<HobbiesListBean.HobbiesBean> mList;
    private Context mContext;


    public HobbiesAdapter(Context context, List<HobbiesListBean.HobbiesBean> mList) {
        this.mList = mList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The bean for this position is fetched before the row view is prepared and is used only
        // in the binding below.
        final HobbiesListBean.HobbiesBean bean = mList.get(i);
        ViewHolder holder;

        if (view == null) {

            view = LayoutInflater.from(mContext).inflate(R.layout.item_my_hobbies, viewGroup, false);

            holder = new ViewHolder();
            holder.ivSelect = (ImageView) view.findViewById(R.id.hobby_select);
            holder.tvHobby = (TextView) view.findViewById(R.id.hobby);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvHobby.setText(bean.name);

        // Only a status of exactly 1 counts as selected; 0, 2 or any other value draws the
        // unselected style. Each branch sets the background, text colour and icon visibility, so a
        // recycled row never keeps an old state.
        if (bean.status == 1) {
            //选中
            holder.tvHobby.setBackgroundResource(R.drawable.bg_border_hobby_selected);
            holder.tvHobby.setTextColor(mContext.getResources().getColor(2131558539));
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            //非选中
            holder.tvHobby.setBackgroundResource(R.drawable.bg_border_hobby);
            holder.tvHobby.setTextColor(mContext.getResources().getColor(R.color.v999999));
            holder.ivSelect.setVisibility(View.GONE);
        }

        return view;
    }


    static class ViewHolder {
        ImageView ivSelect;
        TextView tvHobby;
    }
}
