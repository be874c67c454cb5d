/*
 * Lists letter entries by their spell text. A selected entry gets a red background and any other
 * entry a colour from a fixed resource id, and row views are reused through CityHolder.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.SelectLetterBean;

import java.util.ArrayList;

public class LetterAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SelectLetterBean> mList;


    public LetterAdapter(Context context,ArrayList<SelectLetterBean> mList){
        this.mContext = context;
        this.mList = mList;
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
    public View getView(int position, View view, ViewGroup parent) {
        final CityHolder holder ;

        // A row is inflated only when no recycled view is passed in; otherwise its CityHolder
        // comes back from the view tag.
        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_city_name,parent,false);
            holder = new CityHolder();
            holder.tv_item_city_name = (TextView) view.findViewById(R.id.tv_item_city_name);

            view.setTag(holder);
        }else{
            holder = (CityHolder) view.getTag();
        }

        // Both branches set a background, so a recycled row drops any earlier highlight; the text
        // is reset on every bind as well.
        if (mList.get(position).isSelect){
            holder.tv_item_city_name.setBackgroundResource(R.drawable.bg_red_no_radius);
        }else{
            holder.tv_item_city_name.setBackgroundColor(mContext.getResources().getColor(2131558581));
        }
        holder.tv_item_city_name.setText(mList.get(position).spell);

        return view;
    }

    /**
     * Holds each row's single text view, so findViewById runs once per inflated row.
     */
    class CityHolder{
        TextView tv_item_city_name;
    }

}
