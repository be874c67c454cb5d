/*
 * Feeds a grid of navigation groups, three cells to a row. The constructor pads the given list
 * with empty beans until its size is a multiple of three. getView then fills a recycled cell with
 * the group name and an icon whose placeholder depends on the group id. The padding is added to
 * the caller's own list, so getCount includes the blank cells.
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
import com.dalrelin.paxapp.bean.NavigationGroupListBean.navigationgroupBean;
import com.dalrelin.paxapp.image.ImageLoader;

import java.util.List;

/**
 * 九宫格Adapter
 */

public class NavigationGroupAdapter extends BaseAdapter{

    private Context mContext;
    private List<navigationgroupBean> mList;
    private LayoutInflater mInflater;

    /**
     * The list must be non-null, because initList reads its size straight away. initList only
     * touches mList, so it can run before the context is stored.
     */
    public NavigationGroupAdapter(Context context, List<navigationgroupBean> list){
        mList = list;
        initList();
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initList(){
        int i = mList.size() % 3;
        int padding = 0;
        //添加数据
        if(i != 0){
            padding = 3 - i;
        }
        // Works out how many blanks complete the last row of three. With 7 items, 7 % 3 = 1, so
        // padding = 3 - 1 = 2 and the grid has 9 cells. With 6 items the remainder is 0 and
        // nothing is added.
        for(int index = 0; index < padding; index++){
            navigationgroupBean temp = new navigationgroupBean();
            mList.add(temp);
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh cell is inflated and its two views are cached in a ViewHolder set as the tag. A
        // recycled cell reuses that holder, so every bind must set both the text and the image
        // again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_navigation_list, parent, false);
            viewHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.navigation_icon);
            viewHolder.mTvName = (TextView) convertView.findViewById(R.id.navigation_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        navigationgroupBean bean = mList.get(position);
        viewHolder.mTvName.setText(bean.groupName);
        // Group ids 1 to 6 each get their own placeholder drawable while imgUrl loads. Any other
        // id, which covers the padding beans, clears the icon so a recycled cell does not keep the
        // previous image.
        switch (bean.groupId){
            case 1:
                ImageLoader.loadWithPlaceholder(mContext, bean.imgUrl, R.drawable.img_normal_ser, viewHolder.mIvIcon);
                break;
            case 2:
                ImageLoader.loadWithPlaceholder( mContext, bean.imgUrl, R.drawable.img_airport, viewHolder.mIvIcon);
                break;
            case 3:
                ImageLoader.loadWithPlaceholder(mContext, bean.imgUrl, R.drawable.img_serval_days, viewHolder.mIvIcon);
                break;
            case 4:
                ImageLoader.loadWithPlaceholder(mContext, bean.imgUrl, R.drawable.img_daily, viewHolder.mIvIcon);
                break;
            case 5:
                ImageLoader.loadWithPlaceholder( mContext,bean.imgUrl, R.drawable.img_taxi, viewHolder.mIvIcon);
                break;
            case 6:
                ImageLoader.loadWithPlaceholder( mContext,bean.imgUrl, R.drawable.img_overseas, viewHolder.mIvIcon);
                break;
            default:
                viewHolder.mIvIcon.setImageDrawable(null);
                break;
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView mIvIcon;
        public TextView mTvName;
    }
}
