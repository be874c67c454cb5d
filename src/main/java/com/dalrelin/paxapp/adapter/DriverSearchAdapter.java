/*
 * Binds DailyDriverInfo rows into swipeable driver entries that show name, group, model detail,
 * licence, photo and a selection marker. getView treats a row as picked when driverTag is set or
 * when DailySelectDriverActivity.isSelected reports its driverId, and in the second case it sets
 * driverTag so the mark persists. Both removal paths lower PaxApp.savePickDriverNum first when the
 * row was tagged: delete acts locally at once, while black waits for a successful ban reply.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.adapter.SimpleBaseSwipeAdapter;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.bean.DailyDriverInfo;
import com.dalrelin.paxapp.helper.MyHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import org.json.JSONObject;

/**
 * Swipe list of drivers. A row can be removed locally or blacklisted on the server, and selected
 * rows are counted in PaxApp.savePickDriverNum.
 */
public class DriverSearchAdapter extends SimpleBaseSwipeAdapter<DailyDriverInfo> {
    private Context mContext;

    /**
     * The list goes to SimpleBaseSwipeAdapter; this class reads and changes that inherited mList
     * in place.
     */
    public DriverSearchAdapter(Context context, List<DailyDriverInfo> list) {
        super(list);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when a row is removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_driver_history, viewGroup, false);

            holder.selectTag = (ImageView) view.findViewById(R.id.iv_driver_select_tag);
            holder.driverIcon = (ImageView) view.findViewById(R.id.img_history_driver_photo);
            holder.driverName = (TextView) view.findViewById(R.id.tv_history_driver_name);
            holder.carType = (TextView) view.findViewById(R.id.tv_history_car_type);
            holder.carDetailType = (TextView) view.findViewById(R.id.tv_history_car_Detailtype);
            holder.carNum = (TextView) view.findViewById(R.id.tv_history_car_num);

            holder.delete = (TextView) view.findViewById(R.id.delete);
            holder.black = (TextView) view.findViewById(R.id.black);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The row is bound to the swipe manager at this position before its contents are filled
        // in.
        mItemManger.bindView(view, position, true);

        holder.driverName.setText(mList.get(position).driverName);
        holder.carType.setText(mList.get(position).driverGroupName);
        holder.carDetailType.setText(mList.get(position).modelDetail);
        holder.carNum.setText(mList.get(position).driverLicense);

        // An empty photoSrct shows the un_add_driver drawable; any other value is loaded by Glide.
        String driverIcon = mList.get(position).photoSrct;

        if (!driverIcon.isEmpty()) {
            Glide.with(mContext).load(driverIcon).into(holder.driverIcon);
        } else {
            holder.driverIcon.setImageResource(R.drawable.un_add_driver);
        }

        // This step only ever turns driverTag on, so a row that was tagged stays tagged in later
        // binds even if isSelected no longer reports it.
        if (DailySelectDriverActivity.isSelected(mList.get(position).driverId)) {
            mList.get(position).driverTag = true;
        }

        // Both cases set an image explicitly, so a recycled row drops the marker of the driver it
        // showed before.
        if (mList.get(position).driverTag) {
            holder.selectTag.setImageResource(R.drawable.bg_title_red_corner);
        } else {
            holder.selectTag.setImageResource(R.drawable.bg_circle_empty);
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // A tagged row first lowers the shared pick counter (for example, from 3 to 2) and
                // then leaves the list; no server request is made.
                if (mList.get(position).driverTag) {
                    PaxApp.savePickDriverNum--;
                }
                mList.remove(position);
                notifyDataSetChanged();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        holder.black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                System.err.println("->>black" + mList.get(position).driverId + mList.get(position).driverName);
                // Type "0" is the blacklist action, as the comment on deleteAndBlackDriver notes.
                // Open swipe rows are closed right after the request starts, without waiting for
                // the reply.
                deleteAndBlackDriver("0", mList.get(position).driverId, position);
                mItemManger.closeAllItems();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return view;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe_history_driver_layout;
    }

    //0 拉黑
    public String deleteAndBlackDriver(String type, String driverId, final int positon) {

        if (!MyHelper.isNetworkConnected(mContext)) {
            MyHelper.showToastCenter(mContext, mContext.getString(R.string.network_connect_exception));
        } else {
            // The row object is captured before the asynchronous call; on success it is found
            // again with indexOf rather than by positon, which may point at another row by then.
            final DailyDriverInfo item = mList.get(positon);
            PassengerApi.banDriver(type, driverId, new RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // Success needs a non-null JSONObject whose returnCode is "0"; any other
                    // reply, and onFailed, leaves the list and the counter as they are.
                    if (obj != null && ((JSONObject) obj).optString("returnCode").equals("0")) {

                        int index = mList.indexOf(item);
                        // An index of -1 means the row is already gone (for example, removed
                        // through delete), so the counter is not lowered a second time.
                        if (index >= 0) {
                            if (item.driverTag) {
                                PaxApp.savePickDriverNum--;
                            }

                            mList.remove(index);
                            notifyDataSetChanged();
                        }

                    }
                }

                @Override
                public void onFailed(String error) {

                }
            });
        }
        return null;
    }


    class ViewHolder {
        ImageView selectTag;
        ImageView driverIcon;
        TextView driverName;
        Button driverDelete;
        TextView carType;
        TextView carDetailType;
        TextView carNum;

        TextView delete;
        TextView black;
    }

}
