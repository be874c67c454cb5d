/*
 * Feeds a list of message entries into an Android list view, drawing each entry as either a plain
 * text row or a picture row. getItemViewType and getView both branch on specialType == 1, so a
 * recycled view always carries the holder class its own branch stored in the tag. Picture rows
 * load their image through ImageLoader. They also offer a click target that opens the entry's
 * specialUrl in CustomWebView when a user is signed in, or the login screen when none is.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.valmetor.gbpassenger.activity.CustomWebView;
import com.dalrelin.paxapp.bean.MessageListBean;
import com.dalrelin.paxapp.image.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    /**
     * Holds the caller's own list object, not a copy. getCount and getView read it on every call,
     * so it must not be null.
     */
    private List<MessageListBean.SpecialBean> mList;
    private Context mContext;
    public MessageListAdapter(Context context, List<MessageListBean.SpecialBean> mList){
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
        // The position doubles as the id, so ids follow rows rather than entries when the list
        // changes.
        return i;
    }

    // 文字消息与图片消息使用不同的布局，需区分复用类型
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Maps specialType 1 to type 0 (text layout) and every other value, such as 0 or 2, to
        // type 1 (picture layout). Both results stay below getViewTypeCount, and getView uses the
        // same test.
        return mList.get(i).specialType == 1 ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final MessageListBean.SpecialBean specialBean = mList.get(i);
        if (specialBean.specialType == 1) {
            final TextViewHolder holder;
            // A null view means nothing is offered for recycling, so the layout is inflated and
            // its child views are cached in a holder kept as the tag. Otherwise the tag is read
            // back instead of searching the view tree again.
            if(view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_message_text, viewGroup, false);
                holder = new TextViewHolder();
                holder.tvTime = (TextView) view.findViewById(R.id.message_list_time);
                holder.tvText = (TextView) view.findViewById(R.id.message_list_text);
                view.setTag(holder);
            }else{
                holder = (TextViewHolder) view.getTag();
            }
            holder.tvTime.setText(specialBean.createDate);
            holder.tvText.setText(specialBean.specialName);
        }else {
            final ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_message_image, viewGroup, false);
                holder = new ViewHolder();
                holder.tvTime = (TextView) view.findViewById(R.id.message_list_time);
                holder.ivPicture = (ImageView) view.findViewById(R.id.message_list_img);
                holder.llItem = (LinearLayout) view.findViewById(R.id.message_list_item);
                holder.tvTitle = (TextView) view.findViewById(R.id.message_list_title);
                holder.tvDescribe = (TextView) view.findViewById(R.id.message_list_des);
                holder.tvClickDetail = (TextView) view.findViewById(R.id.click_detail);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // Both branches set visibility because a recycled row may still show the state of the
            // entry it held before.
            if(TextUtils.isEmpty(specialBean.specialUrl)){
                holder.tvClickDetail.setVisibility(View.GONE);
            }else{
                holder.tvClickDetail.setVisibility(View.VISIBLE);
            }
            holder.tvTime.setText(specialBean.createDate);
            holder.tvTitle.setText(specialBean.specialName);
            holder.tvDescribe.setText(specialBean.description);
            ImageLoader.display(mContext, specialBean.imageUrl, holder.ivPicture);
            // A fresh listener is set on every bind and replaces the one left by the row's
            // previous entry, so a click always acts on this position's specialBean.
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     *实现自定义点击事件
                     */
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    //登陆后可显示跳转
                    if (TextUtils.isEmpty(specialBean.specialUrl)) {

                    } else {
                        // An entry with no URL does nothing on click. With a URL, a missing
                        // signed-in user sends the click to LoginActivity instead of the page.
                        if (PaxApp.instance.user == null) {
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        } else {
                            CustomWebView.show(mContext, specialBean.specialUrl, false);
                        }
                    }
                     NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        return view;
    }

    static class ViewHolder{
        TextView tvTime;
        ImageView ivPicture;
        LinearLayout llItem;
        TextView tvTitle;
        TextView tvDescribe;
        TextView tvClickDetail;
    }
    
    static class TextViewHolder{
        TextView tvTime;
        TextView tvText;
    }
}
