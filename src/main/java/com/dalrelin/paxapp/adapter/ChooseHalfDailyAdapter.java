/*
 * Lists ComboBean packages with one of them highlighted as chosen. The index of the chosen row is
 * held in p, which is set at construction and by setPosition. getView styles the row at that index
 * differently from the rest. Child views are fetched by id through ViewHolderUtil.get on each bind
 * instead of through a holder class.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.ComboBean;
import com.dalrelin.paxapp.view.ViewHolderUtil;

import java.util.List;

public class ChooseHalfDailyAdapter extends BaseAdapter {

    private Context mContext;
    private List<ComboBean> mList;

    /**
     * Index of the highlighted row; a value outside 0..size-1 highlights no row.
     */
    private int p;

    public ChooseHalfDailyAdapter(Context context, List<ComboBean> list, int position) {
        this.mContext = context;
        this.mList = list;
        this.p = position;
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

    /**
     * Changes the highlighted row and redraws the list so that both the old and the new row are
     * restyled.
     */
    public void setPosition(int position) {
        this.p = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choos_daily, parent, false);
        }

        TextView tv_combo_title = ViewHolderUtil.get(convertView, R.id.tv_combo_title);
        TextView tv_combo_content = ViewHolderUtil.get(convertView, R.id.tv_combo_content);
        ImageView iv_combo_select = ViewHolderUtil.get(convertView, R.id.iv_combo_select);
        TextView tv_combo_explain = ViewHolderUtil.get(convertView, R.id.tv_combo_explain);
        RelativeLayout rl_combo_bg = ViewHolderUtil.get(convertView, R.id.rl_combo_bg);
        // The selected row shows the select icon and gets the btn_can_click_color background, with
        // its texts colored by a numeric color id. Other rows get second_text_color texts and a
        // different icon and background. Colors are set in both branches because row views are
        // recycled.
        if (position == p) {
            tv_combo_title.setTextColor(mContext.getResources().getColor(2131558581));
            tv_combo_content.setTextColor(mContext.getResources().getColor(2131558581));

            tv_combo_explain.setTextColor(mContext.getResources().getColor(2131558581));

            iv_combo_select.setVisibility(View.VISIBLE);
            iv_combo_select.setImageResource(R.drawable.daily_selecte_combo);
            rl_combo_bg.setBackgroundColor(mContext.getResources().getColor(R.color.btn_can_click_color));
        } else {
            tv_combo_title.setTextColor(mContext.getResources().getColor(R.color.second_text_color));
            tv_combo_content.setTextColor(mContext.getResources().getColor(R.color.second_text_color));
            tv_combo_explain.setTextColor(mContext.getResources().getColor(R.color.second_text_color));

            iv_combo_select.setImageResource(2130837675);
            rl_combo_bg.setBackgroundColor(mContext.getResources().getColor(2131558581));
        }

        // The title view shows title, and the content view shows the bean's explain field.
        tv_combo_title.setText(mList.get(position).title);
        tv_combo_content.setText(mList.get(position).explain);

        return convertView;
    }
}
