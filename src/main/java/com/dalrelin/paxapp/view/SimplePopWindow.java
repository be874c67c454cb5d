/*
 * Shows a list of PopWindowData rows in a drop-down PopupWindow under an anchor view and reports
 * which row is tapped. setData stores the anchor, swaps the adapter's list and shows the window,
 * while the inner adapter draws each row and disables rows whose enable flag is false. A row tap
 * calls the item listener with the anchor and position, then closes the window, which clears the
 * anchor's selected state and calls the dismiss listener.
 */
package com.dalrelin.paxapp.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.PopWindowData;
import com.dalrelin.paxapp.image.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class SimplePopWindow implements PopupWindow.OnDismissListener{

    private Context mContext;
    private ListView mListview;
    private SimpleDataAdapter mAdapter;
    private PopupWindow mPopupWindow;
    private View mContentView;
    /**
     * Anchor from the latest setData call; it is passed to item callbacks and unselected when the
     * window closes.
     */
    private View mTriggerView;
    private OnMenuPopStatusListener mOnPopStatusListener;
    private DismissListener dismissListener;

    // The last argument is ignored.
    public SimplePopWindow(Context context, int width, int borderheight, int unused) {
        this(context, width, borderheight);
    }

    public SimplePopWindow(Context mContext, int width, int borderheight) {
        this.mContext = mContext;
        // The layout is inflated with no parent, so its size comes from the width and height given
        // to the PopupWindow below.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.simple_popwindow,null);
        mListview = (ListView)mContentView.findViewById(R.id.listview);
        // The adapter starts with no list, so getCount returns 0 until setData supplies one.
        mAdapter = new SimpleDataAdapter(mContext,null);
        mListview.setAdapter(mAdapter);
        mListview.setSelector(R.drawable.null_drawable);

        mListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // With single choice, position 0 is marked checked before any rows exist, so the first row
        // shows as checked once data arrives unless setItemChecked changes it.
        mListview.setItemChecked(0,true);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if(mOnPopStatusListener!=null){
                    // The listener runs before dismiss, so the onDismiss callbacks always follow
                    // the item callback.
                    mOnPopStatusListener.onItemClicked(mTriggerView,position);
                }
                mPopupWindow.dismiss();
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        mPopupWindow = new PopupWindow(mContentView,width,borderheight);
        // A background, outside-touchable and focusable together let a tap outside the window or
        // the back key close it.
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.common_white));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(this);
    }

    public void setItemChecked(int pos,boolean checked){
        mListview.setItemChecked(pos,checked);
    }

    public void setOnPopStatusListener(OnMenuPopStatusListener listener){
        mOnPopStatusListener = listener;
    }

    public void setDismissListener(DismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    public void setData(View anchor, List<PopWindowData> data){
        mTriggerView = anchor;
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
        // Each call shows the window below the anchor again; the adapter keeps the caller's list
        // by reference.
        mPopupWindow.showAsDropDown(mTriggerView);
    }

    // Does nothing; item state comes from PopWindowData.enable.
    public void setEnabled(int[] position){
    }

    private static class SimpleDataAdapter extends BaseAdapter{

        private Context mContext;
        private List<PopWindowData> mList;

        public SimpleDataAdapter(Context mContext, List<PopWindowData> mList) {
            this.mContext = mContext;
            this.mList = mList;
        }

        public void setData(List<PopWindowData> mList){
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList==null?0:mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_popwindow_item,parent,false);
            }
            PopWindowData data = mList.get(position);

            // Every row property is set on each bind, so a recycled view never keeps a previous
            // row's state.
            convertView.setEnabled(data.enable);
            ImageView icon = ViewHolderUtil.get(convertView,R.id.icon);
            TextView textView = ViewHolderUtil.get(convertView,R.id.textview);
            textView.setText(data.text);
            // A non-empty imgurl wins; otherwise img is loaded, with image_default as the
            // placeholder in both cases.
            if(!TextUtils.isEmpty(data.imgurl)){
                ImageLoader.load(mContext, data.imgurl, R.drawable.image_default, icon);
            }else {
                ImageLoader.load(mContext, data.img, R.drawable.image_default, icon);
            }

            textView.setEnabled(data.enable);
            icon.setEnabled(data.enable);
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // ListView gives no click callback for rows that return false here, so disabled rows
            // never reach onItemClick.
            return mList.get(position).enable;
        }
    }

    public void dismiss() {
        // This does nothing when the window is hidden or was never shown.
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }

    public interface OnMenuPopStatusListener{
        public void onItemClicked(View triggerView,int pos);
    }

    public interface DismissListener{
        public void dismiss();
    }

    @Override
    public void onDismiss() {
        // This runs on every close path: a row tap, an outside touch, back, or dismiss(). The
        // window is only shown by setData, so mTriggerView holds that call's anchor.
        mTriggerView.setSelected(false);
        if(dismissListener!=null){
            dismissListener.dismiss();
        }
    }
}
