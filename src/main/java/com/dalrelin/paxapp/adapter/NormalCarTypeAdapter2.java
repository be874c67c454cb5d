/*
 * Shows car types in a RecyclerView with single selection. Tapping a row that is not selected
 * clears tagSelect on every item, sets it on the tapped one, redraws all rows and then calls the
 * listener. Tapping the row that is already selected only calls the listener again.
 * onBindViewHolder reads tagSelect through switchState to choose between the selected and the
 * normal image and styling. The selection is stored in the CarType objects of the shared list, so
 * it survives rebinding.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.dalrelin.paxapp.image.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Iterator;
import java.util.List;

public class NormalCarTypeAdapter2 extends RecyclerView.Adapter<NormalCarTypeAdapter2.ViewHolder> {


    private Context mContext;
    private List<CarType> mList;
    private OnCarItemClickListener mListener;


    public interface OnCarItemClickListener {
        void onItemClick(int position, CarType datas);
    }


    /**
     * The list is kept by reference, so selection changes made in onClick land in the caller's
     * objects. The listener may be null; onClick checks for that before each call.
     */
    public NormalCarTypeAdapter2(Context context, List<CarType> list, OnCarItemClickListener listener) {
        mList = list;
        mContext = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder registers itself as the click listener of its row in its constructor.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_cartype, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry skips the image, name and fee binding. Only the description visibility
        // below runs for it.
        CarType model = mList.get(position);
        if (model != null) {
            switchState(mList.get(position).tagSelect, holder, position);
            holder.carTypeNmae.setText(model.groupName);
            holder.fee.setText(mContext.getString(R.string.car_type_fee, model.fee));
        }


        //添加车辆描述
        if(model != null && !TextUtils.isEmpty(model.memo)) {
            // Visibility is set in both branches, so a rebound holder hides a description left
            // over from the previous item.
            holder.multifunctional.setVisibility(View.VISIBLE);
            holder.multifunctional.setText(model.memo);
        } else {
            holder.multifunctional.setVisibility(View.GONE);
        }
    }

    /**
     * 切换背景及字体颜色
     */
    private void switchState(boolean state, ViewHolder viewHolder, int position){
        // Unlike the ListView version, images load here without a placeholder. Both branches set
        // the image, the selected state and the line colour, so a rebound holder drops the
        // previous row's state.
        if (state){

            ImageLoader.load(mContext, mList.get(position).selectedImgUrl, viewHolder.carTypeImg);
            viewHolder.carTypeNmae.setSelected(true);
            viewHolder.fee.setSelected(true);
            viewHolder.line.setBackgroundColor(mContext.getResources().getColor(R.color.vc8161d));
        } else {
            ImageLoader.load(mContext, mList.get(position).imgUrl, viewHolder.carTypeImg);
            viewHolder.carTypeNmae.setSelected(false);
            viewHolder.fee.setSelected(false);
            viewHolder.line.setBackgroundColor(mContext.getResources().getColor(R.color.vcccccc));
        }
    }

    /**
     * Returns the default type, so every row uses one view type and one holder kind.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    @NBSInstrumented
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private LinearLayout carTypeItem;
        private ImageView carTypeImg;
        private TextView carTypeNmae;
        private TextView fee;
        private LinearLayout feeDetailBtn;
        private View line;
        private TextView multifunctional;


        /**
         * The listener is attached once per holder, not at bind time. The clicked position is
         * therefore looked up when the click happens.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            carTypeItem = (LinearLayout) itemView.findViewById(R.id.car_type_item);
            carTypeImg = (ImageView) itemView.findViewById(R.id.car_type_image);
            carTypeNmae = (TextView) itemView.findViewById(R.id.car_type_name);
            fee = (TextView) itemView.findViewById(R.id.car_type_fee);
            feeDetailBtn = (LinearLayout) itemView.findViewById(R.id.feeabout_layout);
            line = itemView.findViewById(R.id.line);
            multifunctional = (TextView) itemView.findViewById(R.id.tv_multifunctional);
        }

        @Override
        public void onClick(View v) {
            // The trace enter call is paired with an exit call on each of the three return paths
            // of this method.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // getPosition gives the holder's position at the moment of the click, which can differ
            // from the position it was created for.
            int position = getPosition();
            CarType date = mList.get(position);
            if (date == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            // Re-tapping the selected item skips the reset and the redraw and only reports the
            // click.
            if(date.tagSelect) {
                if(mListener != null) {
                    mListener.onItemClick(position, date);
                }
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Clearing every flag first leaves the tapped item as the only one selected. For
            // example, with row 1 selected, tapping row 3 sets row 1 to false and row 3 to true,
            // and notifyDataSetChanged rebinds both.
            Iterator<CarType> iterator = mList.iterator();
            while (iterator.hasNext()) {
                CarType temp = iterator.next();
                temp.tagSelect = false;
            }
            date.tagSelect = true;
            // The redraw is requested before the listener runs, so the callback already sees the
            // new selection in the data.
            notifyDataSetChanged();
            if(mListener != null) {
                mListener.onItemClick(position, date);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
