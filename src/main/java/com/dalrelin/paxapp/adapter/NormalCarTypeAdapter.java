/*
 * Lists car types in a ListView, one row each with an image, a name, a fee, a separator line and
 * an optional description. The tagSelect flag on each CarType decides, through switchState,
 * whether a row shows its selected image and selected view state or the normal ones. getView only
 * reads that flag. Whatever changes the selection must call notifyDataSetChanged for the rows to
 * redraw. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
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

import java.util.Iterator;
import java.util.List;

public class NormalCarTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<CarType> mList;
    private NormalCarClickListener mListener;

    private OnCarItemClickListener mOnCarItemClickListener;



    /**
     * Each constructor keeps the context and the list by reference. They differ only in which
     * listener they store, if any.
     */
    public NormalCarTypeAdapter(Context context, List<CarType> list, NormalCarClickListener listener){
        mContext = context;
        mList = list;
        mListener = listener;
    }

    public NormalCarTypeAdapter(Context context, List<CarType> list){
        mContext = context;
        mList = list;
    }

    public NormalCarTypeAdapter(Context context, List<CarType> list, OnCarItemClickListener listener) {

        mContext = context;
        mList = list;
        mOnCarItemClickListener =  listener;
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
        ViewHolder viewHolder;
        // A new row inflates item_normal_cartype and caches all of its views in the holder tag. A
        // recycled row takes the holder back from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_normal_cartype, parent, false);
            viewHolder.carTypeItem = (LinearLayout) convertView.findViewById(R.id.car_type_item);
            viewHolder.carTypeImg = (ImageView) convertView.findViewById(R.id.car_type_image);
            viewHolder.carTypeNmae = (TextView) convertView.findViewById(R.id.car_type_name);
            viewHolder.fee = (TextView) convertView.findViewById(R.id.car_type_fee);
            viewHolder.line = convertView.findViewById(R.id.line);
            viewHolder.multifunctional = (TextView) convertView.findViewById(R.id.tv_multifunctional);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips the image, name and fee binding. Only the description visibility
        // below is updated for it.
        CarType model = mList.get(position);
        if (model != null) {
            switchState(mList.get(position).tagSelect, viewHolder, position);
            viewHolder.carTypeNmae.setText(model.groupName);
            // The fee is placed into the car_type_fee string resource as its format argument.
            viewHolder.fee.setText(mContext.getString(R.string.car_type_fee, model.fee));
        }

        //添加车辆描述
        if (model != null && !TextUtils.isEmpty(model.memo)) {
            // Visibility is set in both branches, so a recycled row that showed a description
            // hides it when the new item's memo is null or empty.
            viewHolder.multifunctional.setVisibility(View.VISIBLE);
            viewHolder.multifunctional.setText(model.memo);
        } else {
            viewHolder.multifunctional.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 清空，设置标志位
     */
    private void clearStatus(){
        // Sets tagSelect to false on every car type in the list, leaving none selected. It changes
        // only the data, not the rows already drawn.
        Iterator<CarType> iterator = mList.iterator();
        while (iterator.hasNext()){
            CarType temp = iterator.next();
            temp.tagSelect = false;
        }
    }

    /**
     * 切换背景及字体颜色
     */
    private void switchState(boolean state, ViewHolder viewHolder, int position){
        // When true, loads selectedImgUrl, marks the name and fee views as selected so their
        // state-based styling applies, and colours the line vc8161d. When false, loads imgUrl,
        // clears the selection and uses vcccccc. Both branches set every property, so a recycled
        // row never mixes two states.
        if (state){

            ImageLoader.loadWithPlaceholder(mContext, mList.get(position).selectedImgUrl, 2130837675, viewHolder.carTypeImg);
            viewHolder.carTypeNmae.setSelected(true);
            viewHolder.fee.setSelected(true);
            viewHolder.line.setBackgroundColor(mContext.getResources().getColor(R.color.vc8161d));
        } else {
            ImageLoader.loadWithPlaceholder(mContext, mList.get(position).imgUrl, 2130837675, viewHolder.carTypeImg);
            viewHolder.carTypeNmae.setSelected(false);
            viewHolder.fee.setSelected(false);
            viewHolder.line.setBackgroundColor(mContext.getResources().getColor(R.color.vcccccc));
        }
    }

    class ViewHolder{
        LinearLayout carTypeItem;
        ImageView carTypeImg;
        TextView carTypeNmae;
        TextView fee;
        View line;
        TextView multifunctional;
    }

    public interface NormalCarClickListener {
        public void getClickId(String poolId, int position);
    }

    public interface OnCarItemClickListener {
        void onItemClick(int position, CarType type);
    }
}
