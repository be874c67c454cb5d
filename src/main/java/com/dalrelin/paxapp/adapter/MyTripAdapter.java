/*
 * Lays out a passenger's trips as one list with two header rows: the current-trip header at
 * position 0, then the current trips, then the history header, then the history trips.
 * getItemViewType turns a position into one of four type constants, and getItem and getView
 * subtract the rows above a section to index into currList or hisList. getView inflates or
 * recycles a row by that type, then fills current rows with booking data and history rows with
 * actual data where it is present. A history row whose appraisalTag is "0" gets a rating button
 * that starts a rating screen through mFragment for a result.
 */
package com.dalrelin.paxapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.dalrelin.paxapp.activity.DailyrentalDriverRateListActivity;
import com.dalrelin.paxapp.activity.DriverRateActivity;
import com.dalrelin.paxapp.bean.CurrentTrip;
import com.dalrelin.paxapp.bean.HistoryTrip;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class MyTripAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType. The list requires each id to be at least 0 and
     * below getViewTypeCount (6), which all four are.
     */
    public static final int CURRENT_HEADER = 1;
    public static final int CURRENT_TRIP = 2;
    public static final int HISTORY_HEADER = 4;
    public static final int HISTORY_TRIP = 5;


    /**
     * Context for inflating rows, building intents and resolving status text.
     */
    private Activity mContext;
    private List<CurrentTrip.CurrentTripListEntity> currList;
    /**
     * Both lists are the caller's own objects and their sizes are read on every call, so neither
     * may be null.
     */
    private List<HistoryTrip.HistoryTripListEntity> hisList;
    private LayoutInflater mInflater;

    /**
     * Rating clicks start activities through this fragment, so its onActivityResult receives
     * request code 133.
     */
    private Fragment mFragment;

    public MyTripAdapter(Activity context,
                         List<CurrentTrip.CurrentTripListEntity> currList,
                         List<HistoryTrip.HistoryTripListEntity> hisList, Fragment fragment) {
        this.mContext = context;
        this.currList = currList;
        this.hisList = hisList;

        this.mFragment = fragment;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Example: 2 current and 3 history trips give 7 rows. Position 0 is the header, 1–2 are
        // current trips, 3 is the history header and 4–6 are history trips. Both headers are
        // counted even when a list is empty.
        return currList.size() + hisList.size() + 2;  // 2 代表 两个头
    }

    @Override
    public Object getItem(int position) {
        // Header rows have no backing entry, so they return null.
        Object item = null;
        switch (getItemViewType(position)) {
            case CURRENT_TRIP:
                item = currList.get(position - 1);
                break;
            case HISTORY_TRIP:
                // Subtracts the two headers and the current rows. With 2 current trips, position 4
                // maps to hisList index 0.
                item = hisList.get(position - 2 - currList.size());
                break;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type id (HISTORY_TRIP = 5). getItemViewType never produces ids 0
        // or 3.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this position's type gets set. The other stays null and is never
        // touched, because binding switches on the same type.
        CurrentHolder currentHolder = null;
        HisHolder hisHolder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            // Header layouts carry no holder and need no binding, so they are only inflated.
            switch (type) {
                case CURRENT_HEADER:
                    convertView = mInflater.inflate(R.layout.item_selftrip_header_current, parent, false);
                    break;
                case CURRENT_TRIP:
                    currentHolder = new CurrentHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_current_daily_trip, parent, false);
                    currentHolder.tv_item_current_service_type = (TextView) convertView.findViewById(R.id.tv_item_current_service_type);
                    currentHolder.tv_item_current_start_pos = (TextView) convertView.findViewById(R.id.tv_item_current_start_pos);
                    currentHolder.ll_item_current_end_pos = (LinearLayout) convertView.findViewById(R.id.ll_item_current_end_pos);
                    currentHolder.tv_item_current_end_pos = (TextView) convertView.findViewById(R.id.tv_item_current_end_pos);
                    currentHolder.tv_item_current_service_status = (TextView) convertView.findViewById(R.id.tv_item_current_service_status);
                    currentHolder.tv_item_current_book_time = (TextView) convertView.findViewById(R.id.tv_item_current_book_time);
                    convertView.setTag(currentHolder);
                    break;
                case HISTORY_HEADER:
                    convertView = mInflater.inflate(R.layout.item_selftrip_header_his, parent, false);
                    break;
                case HISTORY_TRIP:
                    hisHolder = new HisHolder();
                    convertView = mInflater.inflate(R.layout.item_his_daily_trip, parent, false);
                    hisHolder.tv_item_his_service_type = (TextView) convertView.findViewById(R.id.tv_item_his_service_type);
                    hisHolder.tv_item_his_service_status = (TextView) convertView.findViewById(R.id.tv_item_his_service_status);
                    hisHolder.tv_item_his_start_pos = (TextView) convertView.findViewById(R.id.tv_item_his_start_pos);
                    hisHolder.ll_item_his_end_pos = (LinearLayout) convertView.findViewById(R.id.ll_item_his_end_pos);
                    hisHolder.tv_item_his_end_pos = (TextView) convertView.findViewById(R.id.tv_item_his_end_pos);
                    hisHolder.tv_item_his_fact_book_time = (TextView) convertView.findViewById(R.id.tv_item_his_fact_book_time);
                    hisHolder.tv_item_his_to_evaluate = (TextView) convertView.findViewById(R.id.tv_item_his_to_evaluate);
                    hisHolder.tv_item_his_book_cancel_time = (TextView) convertView.findViewById(R.id.tv_item_his_book_cancel_time);
                    convertView.setTag(hisHolder);
                    break;
            }

        } else {
            // A recycled view always matches this type, so its tag holds the holder class that was
            // stored when it was built.
            switch (type) {
                case CURRENT_HEADER:
                    break;
                case CURRENT_TRIP:
                    currentHolder = (CurrentHolder) convertView.getTag();
                    break;
                case HISTORY_HEADER:
                    break;
                case HISTORY_TRIP:
                    hisHolder = (HisHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case CURRENT_TRIP:
                final CurrentTrip.CurrentTripListEntity currentTripListEntity;
                // Position minus the current header gives the currList index; for example,
                // position 1 is entry 0.
                currentTripListEntity = currList.get(position - 1);
                currentHolder.tv_item_current_service_type.setText(PassengerUtils.getUsageTypeName(currentTripListEntity.serviceType, false));
                currentHolder.tv_item_current_service_status.setText(PassengerUtils.getOrderStatusText(mContext, currentTripListEntity.status));
                currentHolder.tv_item_current_start_pos.setText(currentTripListEntity.bookingStartAddr);
                // Rental-type trips hide the end address row. Both branches set visibility because
                // the row may be recycled from another trip.
                if (PassengerUtils.isRentalType(currentTripListEntity.serviceType)) {
                    currentHolder.ll_item_current_end_pos.setVisibility(View.GONE);
                } else {
                    currentHolder.ll_item_current_end_pos.setVisibility(View.VISIBLE);
                    currentHolder.tv_item_current_end_pos.setText(currentTripListEntity.bookingEndAddr);
                }
                currentHolder.tv_item_current_book_time.setText(currentTripListEntity.bookingTime);
                break;
            case HISTORY_TRIP:
                final HistoryTrip.HistoryTripListEntity historyEntity;
                historyEntity = hisList.get(position - currList.size() - 2);
                // status must be non-null, since equals is called on it. For status "60" the row
                // shows the booking time and the cancelOrderPenalty amount; otherwise it prefers
                // updateTime and actualPayAmount.
                if (historyEntity.status.equals("60")) {
                    hisHolder.tv_item_his_fact_book_time.setText(historyEntity.bookingTime);
                    hisHolder.tv_item_his_book_cancel_time.setText("￥" + historyEntity.cancelOrderPenalty);
                } else {
                    if (historyEntity.updateTime != null && !historyEntity.updateTime.equals("")) {
                        hisHolder.tv_item_his_fact_book_time.setText(historyEntity.updateTime);
                    } else {
                        hisHolder.tv_item_his_fact_book_time.setText(historyEntity.bookingTime);
                    }
                    if (historyEntity.actualPayAmount != null && !historyEntity.actualPayAmount.equals("")) {
                        hisHolder.tv_item_his_book_cancel_time.setText("￥" + historyEntity.actualPayAmount);
                    } else {
                        // Cleared explicitly so a recycled row does not keep the previous trip's
                        // amount.
                        hisHolder.tv_item_his_book_cancel_time.setText("");
                    }
                }
                hisHolder.tv_item_his_service_type.setText(PassengerUtils.getUsageTypeName(historyEntity.serviceType, false));
                // The actual start address is shown when it is non-empty, otherwise the booked
                // one.
                if (historyEntity.factStartAddr != null && !historyEntity.factStartAddr.equals("")) {
                    hisHolder.tv_item_his_start_pos.setText(historyEntity.factStartAddr);
                } else {
                    hisHolder.tv_item_his_start_pos.setText(historyEntity.bookingStartAddr);
                }
                if (PassengerUtils.isRentalType(historyEntity.serviceType)) {
                    hisHolder.ll_item_his_end_pos.setVisibility(View.GONE);
                } else {
                    hisHolder.ll_item_his_end_pos.setVisibility(View.VISIBLE);
                    // Uses the same fallback as the start address: factEndAddr when non-empty,
                    // else bookingEndAddr.
                    if (historyEntity.factEndAddr != null && !historyEntity.factEndAddr.equals("")) {
                        hisHolder.tv_item_his_end_pos.setText(historyEntity.factEndAddr);
                    } else {
                        hisHolder.tv_item_his_end_pos.setText(historyEntity.bookingEndAddr);
                    }
                }
                // Only appraisalTag "0" shows the rating button; null or any other value hides it.
                // The listener is replaced on each bind, so it uses this row's historyEntity.
                if (historyEntity.appraisalTag != null && historyEntity.appraisalTag.equals("0")) {
                    hisHolder.tv_item_his_to_evaluate.setVisibility(View.VISIBLE);
                    hisHolder.tv_item_his_to_evaluate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /**
                             *自定义点击事件
                             */
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Rental trips open DailyrentalDriverRateListActivity with only the order
                        // number. Other trips open DriverRateActivity with the order number,
                        // driverId and isBusiness set to true. Both start through mFragment with
                        // the shared request code 133.
                        if (PassengerUtils.isRentalType(historyEntity.serviceType)) {
                                Intent intent = new Intent(mContext, DailyrentalDriverRateListActivity.class);
                                intent.putExtra("orderNo", historyEntity.orderNo);
                                // 司乘评价结果
                            mFragment.startActivityForResult(intent, 133);
                            } else {
                                // 跳转司乘评价页面
                                Intent intent = new Intent(mContext, DriverRateActivity.class);
                                intent.putExtra("orderNo", historyEntity.orderNo);
                                intent.putExtra("driverId", historyEntity.driverId);
                                intent.putExtra("isBusiness", true);
                            mFragment.startActivityForResult(intent, 133);
                            }
                        NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {
                    // A listener set on an earlier bind may still be attached, but a GONE view
                    // cannot be clicked.
                    hisHolder.tv_item_his_to_evaluate.setVisibility(View.GONE);
                }
                hisHolder.tv_item_his_service_status.setText(PassengerUtils.getOrderStatusText(mContext, historyEntity.status));
                break;
        }
        return convertView;
    }

    /**
     * Both branches give the same mapping. With c current trips, position 0 is CURRENT_HEADER,
     * 1..c are CURRENT_TRIP, c+1 is HISTORY_HEADER and every later position is HISTORY_TRIP. With
     * c = 0, position 1 is HISTORY_HEADER and position 2 onward is history.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (currList.size() > 0) {
            // 当前行程大于0，返回当前Header
            if (position == 0) {
                type = CURRENT_HEADER;
            } else {
                if (position > 0 && position < (currList.size() + 1)) {
                    type = CURRENT_TRIP;
                } else if (position > 0 && position == (currList.size() + 1)) {
                    type = HISTORY_HEADER;
                } else {
                    type = HISTORY_TRIP;
                }
            }
        } else {
            // 当前行程为空时，位置 0 仍为当前Header
            if (position == 0) {
                type = CURRENT_HEADER;
            } else {
                if (position > 0 && position == (currList.size() + 1)) {
                    type = HISTORY_HEADER;
                } else {
                    type = HISTORY_TRIP;
                }
            }
        }
        return type;
    }

    /**
     * Caches the current-trip row's child views so that rebinding skips findViewById.
     */
    class CurrentHolder {
        TextView tv_item_current_service_type;
        TextView tv_item_current_start_pos;
        LinearLayout ll_item_current_end_pos;
        TextView tv_item_current_end_pos;
        TextView tv_item_current_service_status;
        TextView tv_item_current_book_time;
    }

    /**
     * tv_item_his_book_cancel_time receives a ￥ amount, either the penalty or the paid amount, not
     * a time.
     */
    class HisHolder {
        TextView tv_item_his_service_type;
        TextView tv_item_his_service_status;
        TextView tv_item_his_start_pos;
        LinearLayout ll_item_his_end_pos;
        TextView tv_item_his_end_pos;
        TextView tv_item_his_fact_book_time;
        TextView tv_item_his_to_evaluate;
        TextView tv_item_his_book_cancel_time;
    }
}
