/*
 * Shows a passenger's earlier drivers as swipeable rows with a photo, a name, a car model, a plate
 * and a selection mark, plus swipe actions to block or delete the driver. Either action calls
 * deleteAndBlackHistory, which sends the request through PassengerApi.banDriver. On a success
 * code, the callback shows feedback through showMyDialog, passes the entry to
 * DailySelectDriverActivity.deleteSelectedDriverList and redraws. Selection state comes from that
 * activity's static isSelected, and the adapter writes it into each entry's driverTag.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.adapter.SimpleBaseSwipeAdapter;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.bean.DailyDriverInfo;
import com.dalrelin.paxapp.image.ImageLoader;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import org.json.JSONObject;

public class DriverAdapter extends SimpleBaseSwipeAdapter<DailyDriverInfo> {

    private Context mContext;

    public DriverAdapter(Context context ,List<DailyDriverInfo> list) {
        super(list);
        this.mContext = context;
    }

    /**
     * Tells the swipe base class which view id inside each row is the swipe layout; every position
     * returns the same id.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_history_driver_layout;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_driver_history,parent, false);
            viewHolder.selectTag = (ImageView) convertView.findViewById(R.id.iv_driver_select_tag);
            viewHolder.historyDriverName = (TextView) convertView.findViewById(R.id.tv_history_driver_name);
            viewHolder.historyCarDetailType = (TextView) convertView.findViewById(R.id.tv_history_car_Detailtype);
            viewHolder.historyCarNum = (TextView) convertView.findViewById(R.id.tv_history_car_num);
            viewHolder.historyDriverPhoto = (ImageView) convertView.findViewById(R.id.img_history_driver_photo);
            viewHolder.historyBlack = (TextView) convertView.findViewById(R.id.black);
            viewHolder.historyDelete = (TextView) convertView.findViewById(R.id.delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row and its position go to the inherited mItemManger on every bind, before data is
        // written, including when the view is recycled.
        mItemManger.bindView(convertView,position,true);

        viewHolder.historyDriverName.setText(mList.get(position).driverName);
        viewHolder.historyCarDetailType.setText(mList.get(position).modelDetail);
        viewHolder.historyCarNum.setText(mList.get(position).driverLicense);
        // The photo source goes to ImageLoader with driver_default as the placeholder resource for
        // the photo view.
        String imageStr = ((DailyDriverInfo) mList.get(position)).photoSrct;
        ImageLoader.displayImage(mContext, imageStr, R.drawable.driver_default, viewHolder.historyDriverPhoto);

        // This adapter only ever sets driverTag to true and never clears it. Once the activity
        // reports a driver as selected, the row keeps the selected mark on later binds.
        if(DailySelectDriverActivity.isSelected(mList.get(position).driverId)) {
            mList.get(position).driverTag = true;
        }

        if (mList.get(position).driverTag) {
            viewHolder.selectTag.setImageResource(R.drawable.selected_5);
        } else {
            viewHolder.selectTag.setImageResource(R.drawable.unselect);
        }

        viewHolder.historyBlack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                System.err.println("->>historyBlack" + mList.get(position).driverId + mList.get(position).driverName);
                // Operation type "1" is the block action, matching the block-success dialog in
                // showMyDialog; "0" is used for delete.
                deleteAndBlackHistory("1", mList.get(position).driverId, position);
                // All open swipe rows are closed right after the request is started, before any
                // reply arrives.
                mItemManger.closeAllItems();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        viewHolder.historyDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                System.err.println("->>historyDelete" + mList.get(position).driverId + mList.get(position).driverName);
                deleteAndBlackHistory("0", mList.get(position).driverId, position);
                mItemManger.closeAllItems();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }

    /**
     * Always returns null, and the outcome reaches only the callback, so callers learn nothing
     * from the return value. position is the one captured when the row was bound and is read when
     * the reply comes.
     */
    public String deleteAndBlackHistory(final String operationType, String id, final int position) {
        // With no network, no request is sent and only a centred toast is shown.
        if (!MyHelper.isNetworkConnected(mContext)) {
            MyHelper.showToastCenter(mContext, mContext.getString(R.string.network_connect_exception));
        } else {
            PassengerApi.banDriver(operationType, id, new RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (result != null) {
                        // optString returns an empty string for a missing key, so an absent
                        // returnCode matches neither branch below and nothing is shown.
                        String returnCode = ((JSONObject) result).optString("returnCode");
                        String msg = ((JSONObject) result).optString("msg");
                        // A returnCode of "0" counts as success. The order of steps is: show
                        // feedback, hand the entry at position to the activity's removal method,
                        // then call notifyDataSetChanged so rows rebind.
                        if (returnCode.equals("0")) {
                            showMyDialog(operationType);
                            DailySelectDriverActivity.deleteSelectedDriverList(mList.get(position));
                            notifyDataSetChanged();
                        }else if (returnCode.equals("21")) {
                            if(msg != null && msg.length() > 0){
                                MyHelper.showToastNomal(mContext, msg);
                            }
                        }
                    }
                }

                @Override
                public void onFailed(String failed) {

                }
            });
        }
        return null;
    }

    private void showMyDialog(String operationType){
        // Block ("1") gets a one-button dialog that dismisses itself when OK is tapped; any other
        // type gets a centred delete-success toast.
        if(operationType.equals("1")){
            final DialogUtil.PassengerDialog dialog = DialogUtil.createCommonOneButtonDialog(
                    mContext,
                    R.string.app_tip,
                    "拉黑成功，该司机将不会再为您服务",
                    R.string.app_ok);
            dialog.setOkClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            dialog.show();
        }else {
            MyHelper.showToastCenter(mContext,"删除成功");
        }
    }

    class ViewHolder{
        ImageView selectTag;
        TextView historyDriverName;
        TextView historyCarType;
        TextView historyCarDetailType;
        TextView historyCarNum;
        ImageView historyDriverPhoto;
        TextView historyBlack;
        TextView historyDelete;
    }
}
