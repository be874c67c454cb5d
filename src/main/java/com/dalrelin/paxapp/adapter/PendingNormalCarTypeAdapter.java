/*
 * Lists car types for a pending order in a ListView. Each row shows the type's image, name and
 * formatted fee. The item's tagSelect flag chooses, through switchState, between the selected
 * image with one set of text colours and the normal image with another. getmList hands out the
 * live list, so callers can change the flags and then refresh the adapter.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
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

import java.util.ArrayList;

public class PendingNormalCarTypeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CarType> mList;

    public PendingNormalCarTypeAdapter(Context context, ArrayList<CarType> list){
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }


    /**
     * Returns the adapter's own list object. Changes made through it are what getView draws after
     * the next refresh.
     */
    public ArrayList<CarType> getmList() {
        return mList;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row caches its views in the ViewHolder tag, and a recycled row reuses them. Every
        // entry must be non-null, because getView reads its fields without a check.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_normal_cartype_pending, parent, false);
            viewHolder.carTypeImg = (ImageView) convertView.findViewById(R.id.car_type);
            viewHolder.carTypeNmae = (TextView) convertView.findViewById(R.id.car_type_name);
            viewHolder.feeDetailBtn = (LinearLayout) convertView.findViewById(R.id.feeabout_layout);
            viewHolder.feeNum = (TextView) convertView.findViewById(R.id.fee_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        switchState(mList.get(position).tagSelect, viewHolder, position);
        viewHolder.carTypeNmae.setText(mList.get(position).groupName);
        // The fee is substituted into the text_fee_amount format string with String.format.
        viewHolder.feeNum.setText(String.format(mContext.getString(R.string.text_fee_amount), mList.get(position).fee));
        return convertView;
    }

    /**
     * 切换背景及字体颜色
     */
    private void switchState(boolean state, ViewHolder viewHolder, int position){
        // Both branches set the image and both text colours, so a recycled row can switch either
        // way. The fee uses first_text_color when selected and third_text_color otherwise. The
        // name uses a fixed resource id when selected and second_text_color otherwise.
        if (state){
            ImageLoader.loadWithPlaceholder(mContext, mList.get(position).selectedImgUrl, 2130837675, viewHolder.carTypeImg);
            viewHolder.feeNum.setTextColor(mContext.getResources().getColor(R.color.first_text_color));
            viewHolder.carTypeNmae.setTextColor(mContext.getResources().getColor(2131558539));

        } else {
            ImageLoader.loadWithPlaceholder(mContext, mList.get(position).imgUrl, 2130837675, viewHolder.carTypeImg);
            viewHolder.feeNum.setTextColor(mContext.getResources().getColor(R.color.third_text_color));
            viewHolder.carTypeNmae.setTextColor(mContext.getResources().getColor(R.color.second_text_color));
        }
    }

    class ViewHolder{
        ImageView carTypeImg;
        TextView carTypeNmae;
        LinearLayout feeDetailBtn;
        TextView feeNum;
    }
}
