/*
 * Feeds a swipe-enabled list that shows trips in one scrolling column: a current-trips header, the
 * single current trips, the multi-day current trips, a history header, then the history trips.
 * getItemViewType turns a flat position into one of four row kinds using the sizes of the three
 * lists, and getItem, getView and the delete handler subtract the same offsets to reach the entry
 * behind a row. getView inflates each row kind once, keeps its child views in a holder stored as
 * the view tag, and rebinds text, visibility and click handlers on every call. History rows can
 * open payment or rating screens through the fragment. Deleting a history row sends a request and,
 * on success, removes the entry from the shared history list and refreshes.
 */
package com.dalrelin.paxapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.adapter.BaseSwipeAdapter;
import com.valmetor.gbpassenger.common.DateFormats;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.activity.DailyServiceCompleteActivity;
import com.dalrelin.paxapp.activity.DriverRateActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.activity.SeveralTripListActivity;
import com.dalrelin.paxapp.bean.CurrentTrip;
import com.dalrelin.paxapp.bean.HistoryTrip;
import com.dalrelin.paxapp.helper.ConvertUtils;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * Row positions are laid out as header, currList, currMutiList, header, hisList, so every index
 * calculation below depends on the sizes of all three lists at the moment it runs.
 */
public class MyTripAdapter1 extends BaseSwipeAdapter {

    /**
     * Used to inflate rows, build intents, resolve status text and show toasts.
     */
    private Activity mContext;
    private List<CurrentTrip.CurrentTripListEntity> currList; //当前订单列表
    /**
     * History entries. Only the reference is stored, so the removal in disPlayOrder also changes
     * the caller's list.
     */
    private List<HistoryTrip.HistoryTripListEntity> hisList;
    private List<CurrentTrip.MultiTripListEntity> currMutiList; //当前包天包月订单列表
    private LayoutInflater mInflater;

    /**
     * Row kinds returned by getItemViewType. They are not consecutive, and each must stay below
     * getViewTypeCount for list view recycling to accept it.
     */
    public static final int CURRENT_HEADER = 1;
    public static final int CURRENT_TRIP = 2;
    public static final int HISTORY_HEADER = 4;
    public static final int HISTORY_TRIP = 5;
    /**
     * Activities opened from history rows are started through this fragment so that their results
     * come back to the fragment rather than the activity.
     */
    private Fragment mFragment;

    /**
     * All three lists must be non-null, since getCount and getItemViewType call size() on each of
     * them without a check.
     */
    public MyTripAdapter1(Activity context
            , List<CurrentTrip.CurrentTripListEntity> currList
            , List<CurrentTrip.MultiTripListEntity> muti_current_trip_list
            , List<HistoryTrip.HistoryTripListEntity> hisList
            , Fragment fragment) {
        this.mContext = context;
        this.currList = currList;
        this.hisList = hisList;
        this.currMutiList = muti_current_trip_list;
        this.mFragment = fragment;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        // The extra two rows are the two headers, which are always counted even when a section is
        // empty; they are hidden in getView instead. Example: 2 current, 3 multi and 4 history
        // entries give 11 rows.
        return currList.size() + currMutiList.size() + hisList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        int type = getItemViewType(position);
        switch (type) {
            case CURRENT_HEADER:
                break;
            case CURRENT_TRIP:
                // Positions 1 to currList.size() map to currList at position - 1; later current
                // rows index currMutiList after skipping the header and currList. With 2 current
                // entries, position 3 gives currMutiList index 0. Callers get either entity class
                // here and must check which one.
                if (position <= currList.size()) {
                    object = currList.get(position - 1);
                } else {
                    object = currMutiList.get(position - 1 - currList.size());
                }
                break;
            case HISTORY_HEADER:
                break;
            case HISTORY_TRIP:
                // Skips both headers and both current lists. With sizes 2 and 3, position 7 gives
                // history index 0.
                object = hisList.get(position - 2 - currList.size() - currMutiList.size());
                break;
        }
        return object;
    }


    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when rows are removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        CurrentHeaderHolder currentHeaderHolder = null;
        CurrentHolder currentHolder = null;
        HistoryHeaderHolder historyHeaderHolder = null;
        HisHolder hisHolder = null;

        // A new row is inflated only when no recycled view is offered. The view tag then carries
        // the holder, so later calls can skip findViewById.
        if (null == convertView) {
            switch (type) {
                case CURRENT_HEADER:
                    currentHeaderHolder = new CurrentHeaderHolder();
                    convertView = mInflater.inflate(R.layout.item_selftrip_header_current, parent, false);
                    currentHeaderHolder.ll_item_current_header = (LinearLayout) convertView.findViewById(R.id.ll_item_current_header);
                    convertView.setTag(currentHeaderHolder);
                    break;
                case CURRENT_TRIP:
                    currentHolder = new CurrentHolder();
                    // Multi-day and single current trips share this layout. Because of that, the
                    // binding code below sets the visibility of every optional part explicitly in
                    // both branches.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_current_several_daily_trip, parent, false);
                    currentHolder.tv_item_current_service_type = (TextView) convertView.findViewById(R.id.tv_item_current_service_type);
                    currentHolder.tv_item_current_start_pos = (TextView) convertView.findViewById(R.id.tv_item_current_start_pos);
                    currentHolder.ll_item_current_end_pos = (LinearLayout) convertView.findViewById(R.id.ll_item_current_end_pos);
                    currentHolder.ll_item_current_book_day_container = (LinearLayout) convertView.findViewById(R.id.ll_item_current_book_day_container);//预约天数父级
                    currentHolder.ll_item_current_start_time_container = (LinearLayout) convertView.findViewById(R.id.ll_item_current_start_time_container);
                    currentHolder.ll_item_current_contact = (LinearLayout) convertView.findViewById(R.id.ll_item_current_contact);
                    currentHolder.tv_item_current_end_pos = (TextView) convertView.findViewById(R.id.tv_item_current_end_pos);
                    currentHolder.tv_item_current_service_status = (TextView) convertView.findViewById(R.id.tv_item_current_service_status);
                    currentHolder.tv_item_current_book_time = (TextView) convertView.findViewById(R.id.tv_item_current_book_time);
                    currentHolder.tv_item_current_book_days = (TextView) convertView.findViewById(R.id.tv_item_current_book_days);
                    currentHolder.tv_item_current_service_progress = (TextView) convertView.findViewById(R.id.tv_item_current_service_progress);
                    currentHolder.tv_item_current_contact = (TextView) convertView.findViewById(R.id.tv_item_current_contact);
                    currentHolder.tv_item_current_start_time = (TextView) convertView.findViewById(R.id.tv_item_current_start_time);
                    convertView.setTag(currentHolder);
                    break;
                case HISTORY_HEADER:
                    historyHeaderHolder = new HistoryHeaderHolder();
                    convertView = mInflater.inflate(R.layout.item_selftrip_header_his, parent, false);
                    historyHeaderHolder.ll_item_history_header = (LinearLayout) convertView.findViewById(R.id.ll_item_history_header);
                    convertView.setTag(historyHeaderHolder);
                    break;
                case HISTORY_TRIP:
                    hisHolder = new HisHolder();
                    convertView = mInflater.inflate(R.layout.item_his_several_daily_trip, parent, false);
                    hisHolder.tv_item_his_service_type = (TextView) convertView.findViewById(R.id.tv_item_his_service_type);
                    hisHolder.tv_item_his_service_status = (TextView) convertView.findViewById(R.id.tv_item_his_service_status);
                    hisHolder.tv_item_his_start_pos = (TextView) convertView.findViewById(R.id.tv_item_his_start_pos);
                    hisHolder.ll_item_his_end_pos = (LinearLayout) convertView.findViewById(R.id.ll_item_his_end_pos);
                    hisHolder.tv_item_his_end_pos = (TextView) convertView.findViewById(R.id.tv_item_his_end_pos);
                    hisHolder.tv_item_his_fact_book_time = (TextView) convertView.findViewById(R.id.tv_item_his_fact_book_time);
                    hisHolder.tv_item_his_to_evaluate = (TextView) convertView.findViewById(R.id.tv_item_his_to_evaluate);
                    hisHolder.tv_item_his_book_cancel_time = (TextView) convertView.findViewById(R.id.tv_item_his_book_cancel_time);
                    hisHolder.tv_item_his_delete = (TextView) convertView.findViewById(R.id.tv_item_his_delete);
                    hisHolder.ll_item_his_delete = (LinearLayout) convertView.findViewById(R.id.ll_item_his_delete);
                    convertView.setTag(hisHolder);
                    break;
            }
        } else {
            // The list view recycles a view only for a row of the same type, so the tag can be
            // cast to the holder matching that type.
            switch (type) {
                case CURRENT_HEADER:
                    currentHeaderHolder = (CurrentHeaderHolder) convertView.getTag();
                    break;
                case CURRENT_TRIP:
                    currentHolder = (CurrentHolder) convertView.getTag();
                    break;
                case HISTORY_HEADER:
                    historyHeaderHolder = (HistoryHeaderHolder) convertView.getTag();
                    break;
                case HISTORY_TRIP:
                    hisHolder = (HisHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case CURRENT_HEADER:
                if (currentHeaderHolder != null && currentHeaderHolder.ll_item_current_header != null) {
                    // The header row always exists in the count. It is collapsed when both current
                    // lists are empty, so that no empty section title shows.
                    if (null != currList && null != currMutiList && currList.size() + currMutiList.size() == 0) {
                        currentHeaderHolder.ll_item_current_header.setVisibility(View.GONE);
                    } else {
                        currentHeaderHolder.ll_item_current_header.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case CURRENT_TRIP:
                //多订单
                if (position >= currList.size() + 1 && currMutiList != null && currMutiList.size() > 0) {
                    final CurrentTrip.MultiTripListEntity multiTrip = currMutiList.get(position - 1 - currList.size());
                    currentHolder.tv_item_current_service_type.setText(PassengerUtils.getUsageTypeName(multiTrip.serviceTypeId, false));
                    // A recycled view may last have shown a single trip. Every optional part is
                    // therefore reset: the status is hidden, and the end point, contact, days,
                    // start time and progress are shown.
                    currentHolder.tv_item_current_service_status.setVisibility(View.GONE);
                    currentHolder.ll_item_current_end_pos.setVisibility(View.VISIBLE);
                    currentHolder.ll_item_current_contact.setVisibility(View.VISIBLE);
                    currentHolder.ll_item_current_book_day_container.setVisibility(View.VISIBLE);
                    currentHolder.tv_item_current_book_days.setVisibility(View.VISIBLE);
                    currentHolder.ll_item_current_start_time_container.setVisibility(View.VISIBLE);
                    currentHolder.tv_item_current_service_progress.setVisibility(View.VISIBLE);
                    //服务天数
                    if (ConvertUtils.convert2Int(multiTrip.orderTotalNum) > 5) {
                        currentHolder.tv_item_current_book_days.setText(multiTrip.bookingDateStr);
                    } else {
                        currentHolder.tv_item_current_book_days.setText(multiTrip.bookingDateStr + "共 " + multiTrip.orderTotalNum + "天");
                    }
                    //起点
                    currentHolder.tv_item_current_start_pos.setText(multiTrip.bookingStartAddr);
                    //已完成/总数
                    currentHolder.tv_item_current_service_progress.setText("已完成" + multiTrip.finish_order_num + "/" + multiTrip.orderTotalNum);
                    //终点
                    currentHolder.tv_item_current_end_pos.setText(multiTrip.bookingEndAddr);
                    //预约时间
                    currentHolder.tv_item_current_book_time.setText(DateFormats.formatTime(Long.parseLong(multiTrip.createDate)));
                    //联系人信息
                    currentHolder.tv_item_current_contact.setText(multiTrip.riderName + multiTrip.riderPhone);
                    //上车时间
                    try {
                        // Drops the last three characters; for example, "08:30:00" becomes
                        // "08:30". A null or shorter value throws, and the catch block then shows
                        // the raw value instead.
                        String substring = multiTrip.bookingTime.substring(0, multiTrip.bookingTime.length() - 3);
                        currentHolder.tv_item_current_start_time.setText("每日" + substring + "出发");
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentHolder.tv_item_current_start_time.setText("每日" + multiTrip.bookingTime + "出发");
                    }
                } else {
                    // Single trips show the status and hide the contact, progress, day count and
                    // start-time parts that a recycled multi-day row may have left visible.
                    final CurrentTrip.CurrentTripListEntity currentItem = currList.get(position - 1);
                    currentHolder.tv_item_current_service_type.setText(PassengerUtils.getUsageTypeName(currentItem.serviceType, false));
                    currentHolder.tv_item_current_service_status.setText(
                            PassengerUtils.getOrderStatusText(mContext, currentItem.status));
                    currentHolder.tv_item_current_start_pos.setText(currentItem.bookingStartAddr);
                    //联系人隐藏
                    currentHolder.ll_item_current_contact.setVisibility(View.GONE);
                    // Rental-type trips have no end point shown, so the end row is collapsed.
                    if (PassengerUtils.isRentalType(currentItem.serviceType)) {
                        currentHolder.ll_item_current_end_pos.setVisibility(View.GONE);
                    } else {
                        currentHolder.ll_item_current_end_pos.setVisibility(View.VISIBLE);
                        currentHolder.tv_item_current_end_pos.setText(currentItem.bookingEndAddr);
                    }
                    currentHolder.tv_item_current_book_time.setText(currentItem.bookingTime);
                    //进度隐藏
                    currentHolder.tv_item_current_service_progress.setVisibility(View.GONE);
                    currentHolder.tv_item_current_service_status.setVisibility(View.VISIBLE);
                    //服务天数隐藏
                    currentHolder.tv_item_current_book_days.setVisibility(View.GONE);
                    //天数父级隐藏
                    currentHolder.ll_item_current_book_day_container.setVisibility(View.GONE);
                    currentHolder.ll_item_current_start_time_container.setVisibility(View.GONE);
                }
                break;
            case HISTORY_HEADER:
                if (historyHeaderHolder != null && historyHeaderHolder.ll_item_history_header != null) {
                    // The history header is collapsed when the history list is empty, mirroring
                    // the current header.
                    if (null != hisList && hisList.size() == 0) {
                        historyHeaderHolder.ll_item_history_header.setVisibility(View.GONE);
                    } else {
                        historyHeaderHolder.ll_item_history_header.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case HISTORY_TRIP:
                // Same offset as getItem: positions before this skip two headers plus both current
                // lists.
                final HistoryTrip.HistoryTripListEntity historyItem = hisList.get(position - currList.size() - currMutiList.size() - 2);
                // status, serviceType and orderNo are compared without null checks, so history
                // entries must carry them.
                if (historyItem.status.equals("60")) {
                    if (!historyItem.serviceType.equals("10")) {
                        hisHolder.tv_item_his_fact_book_time.setText(historyItem.bookingTime);
                        // A null or empty fee counts as 0. Otherwise the string must parse as a
                        // double, and a malformed value throws.
                        double desingateFee = historyItem.designatedDriverFee == null || "".equals(historyItem.designatedDriverFee) ? 0 : Double.parseDouble(historyItem.designatedDriverFee);
                        double cancelFee = historyItem.cancelOrderPenalty == null || "".equals(historyItem.cancelOrderPenalty) ? 0 : Double.parseDouble(historyItem.cancelOrderPenalty);
                        double total = desingateFee + cancelFee;
                        // The two charges are summed; for example, fees "5" and "10.5" display as
                        // the formatted price of 15.5 after "￥".
                        hisHolder.tv_item_his_book_cancel_time.setText("￥" + ViewUtils.formatPrice(total));

                    } else {
                        hisHolder.tv_item_his_fact_book_time.setText(historyItem.bookingTime);
                        hisHolder.tv_item_his_book_cancel_time.setText("");
                    }

                } else {
                    // Prefers updateTime when it is present, and falls back to bookingTime.
                    if (historyItem.updateTime != null && !historyItem.updateTime.equals("")) {
                        hisHolder.tv_item_his_fact_book_time.setText(historyItem.updateTime);
                    } else {
                        hisHolder.tv_item_his_fact_book_time.setText(historyItem.bookingTime);
                    }

                    // The paid amount is shown for every service type except "10", and the text is
                    // cleared when no amount is present.
                    if (historyItem.actualPayAmount != null && !historyItem.actualPayAmount.equals("")) {
                        if (!historyItem.serviceType.equals("10")) {
                            hisHolder.tv_item_his_book_cancel_time.setText("￥" + historyItem.actualPayAmount);
                        } else {
                            hisHolder.tv_item_his_book_cancel_time.setText("");
                        }
                    } else {
                        hisHolder.tv_item_his_book_cancel_time.setText("");
                    }
                    // This runs after the amount was set, so for status "44" the prompt to pay the
                    // balance replaces whatever amount text was written above.
                    if (historyItem.status.equals("44")) {
                        hisHolder.tv_item_his_book_cancel_time.setText("请支付￥" + historyItem.balance);
                    }

                }


                hisHolder.tv_item_his_service_type.setText(PassengerUtils.getUsageTypeName(historyItem.serviceType, false));
                // The actual start address wins over the booked one when it is non-empty. The end
                // address below follows the same rule.
                if (historyItem.factStartAddr != null && !historyItem.factStartAddr.equals("")) {
                    hisHolder.tv_item_his_start_pos.setText(historyItem.factStartAddr);
                } else {
                    hisHolder.tv_item_his_start_pos.setText(historyItem.bookingStartAddr);
                }
                // Rental-type rows hide the end point. The two inner branches for type "10" and
                // other types currently bind the same values.
                if (!PassengerUtils.isRentalType(historyItem.serviceType)) {
                    hisHolder.ll_item_his_end_pos.setVisibility(View.VISIBLE);
                    if ("10".equals(historyItem.serviceType)) {
                        if (historyItem.factEndAddr != null && !historyItem.factEndAddr.equals("")) {
                            hisHolder.tv_item_his_end_pos.setText(historyItem.factEndAddr);
                        } else {
                            hisHolder.tv_item_his_end_pos.setText(historyItem.bookingEndAddr);
                        }
                    } else {

                        if (historyItem.factEndAddr != null && !historyItem.factEndAddr.equals("")) {
                            hisHolder.tv_item_his_end_pos.setText(historyItem.factEndAddr);
                        } else {
                            hisHolder.tv_item_his_end_pos.setText(historyItem.bookingEndAddr);
                        }

                    }
                } else {
                    hisHolder.ll_item_his_end_pos.setVisibility(View.GONE);
                }
                // A pay button shows only for status "44" when the order number contains no "B".
                // Any other row falls through to the rating check below.
                if (historyItem.status.equals("44") && !historyItem.orderNo.contains("B")) {
                    hisHolder.tv_item_his_to_evaluate.setVisibility(View.VISIBLE);
                    hisHolder.tv_item_his_to_evaluate.setText("支付");
                    hisHolder.tv_item_his_to_evaluate.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the payment screen for this order with request code 135.
                            PostPayActivity.start(mContext, historyItem.orderNo, historyItem.orderId, 135);
                        }
                    });
                } else {
                    // The button is hidden first and shown again only when appraisalTag is "0".
                    // This clears the state a recycled row may carry.
                    hisHolder.tv_item_his_to_evaluate.setVisibility(View.GONE);
                    //是否待评价
                    if (historyItem.appraisalTag != null && historyItem.appraisalTag.equals("0")) {

                        hisHolder.tv_item_his_to_evaluate.setVisibility(View.VISIBLE);
                        hisHolder.tv_item_his_to_evaluate.setText("待评价");
                        hisHolder.tv_item_his_to_evaluate.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i;

                                if (historyItem.serviceType.equals("10")) {//type=10 多订单

                                    // Type "10" rows open the trip list for the whole multi-order,
                                    // passing the order id and driver id, with request code 134.
                                    i = new Intent(mContext, SeveralTripListActivity.class);
                                    i.putExtra("multiOrderId", historyItem.orderId);
                                    i.putExtra("driverId", historyItem.driverId);


                                    mFragment.startActivityForResult(i, 134);

                                } else if (PassengerUtils.isRentalType(historyItem.serviceType)) {
                                    // 评价 服务

                                    i = new Intent(mContext, DailyServiceCompleteActivity.class);
                                    // Rental-type rows open the service-completion screen, keyed
                                    // by order id and order number, with request code 133.
                                    i.putExtra("charteredId", historyItem.orderId).putExtra("charteredNo", historyItem.orderNo);
                                    mFragment.startActivityForResult(i, 133);

                                } else {

                                    // All other service types open the driver rating screen, with
                                    // the business flag set and request code 133.
                                    i = new Intent(mContext, DriverRateActivity.class);
                                    i.putExtra("orderNo", historyItem.orderNo);
                                    i.putExtra("driverId", historyItem.driverId);
                                    i.putExtra("isBusiness", true);
                                    mFragment.startActivityForResult(i, 133);
                                }
                            }
                        });
                    } else {

                        hisHolder.tv_item_his_to_evaluate.setVisibility(View.GONE);

                    }

                }

                // The status text is set after the branches above, so it is always refreshed for a
                // recycled row.
                hisHolder.tv_item_his_service_status.setText(PassengerUtils.getOrderStatusText(mContext, historyItem.status));
                // The listener captures the row position, but the history index is computed only
                // on click, from the list sizes at that moment.
                hisHolder.ll_item_his_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //删除订单
                        int index = position - currList.size() - currMutiList.size() - 2;
                        // Hands the history index to the delete request. The entry itself is
                        // looked up inside disPlayOrder.
                        disPlayOrder(index);
                    }
                });
                //历史订单下才可以删除
                if (historyItem.status.equals("60")) {

                    // Rows with status "60" are bound with the flag set to true, which the code's
                    // own comment ties to deletion.
                    mItemManger.bindView(convertView, position, true);
                } else {

                    // Status "50" rows also get true, unless they are still waiting for a rating
                    // (appraisalTag "0"). Every other row is bound with false.
                    if (TextUtils.equals("50", historyItem.status) && !TextUtils.equals("0", historyItem.appraisalTag)) {

                        mItemManger.bindView(convertView, position, true);
                    } else {

                        mItemManger.bindView(convertView, position, false);
                    }
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        // Starts at 0, but one of the branches below always replaces it, so 0 is never returned.
        int type = 0;
        // With 2 current and 3 multi entries: position 0 is the current header, 1 to 5 are current
        // trips, 6 is the history header, and 7 onward are history trips.
        if (currList.size() + currMutiList.size() > 0) {//当前订单大于0
            if (position == 0) {
                type = CURRENT_HEADER;
            } else if (position > 0 && position < currList.size() + currMutiList.size() + 1) {
                type = CURRENT_TRIP;
            } else if (position > 0 && position == currList.size() + currMutiList.size() + 1) {
                type = HISTORY_HEADER;
            } else {
                type = HISTORY_TRIP;
            }
        } else {//当前订单=0 多订单=0
            // With no current entries, position 0 is still the hidden current header and position
            // 1 is the history header, so history trips start at position 2.
            if (position == 0) {
                type = CURRENT_HEADER;
            } else if (position > 0 && position == currList.size() + currMutiList.size() + 1) {
                type = HISTORY_HEADER;
            } else {
                type = HISTORY_TRIP;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type value, 5, because the list view indexes its recycling pools
        // by the value from getItemViewType.
        return 6;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row reports the same swipe layout id.
        return R.id.swipe;
    }

    /**
     * Caches the child views of a history row, including the pay or rate button and the delete
     * area.
     */
    class HisHolder {
        TextView tv_item_his_service_type, tv_item_his_service_status, tv_item_his_start_pos, tv_item_his_end_pos, tv_item_his_fact_book_time, tv_item_his_to_evaluate, tv_item_his_book_cancel_time,
                tv_item_his_delete;
        LinearLayout ll_item_his_end_pos, ll_item_his_delete;
    }


    /**
     * Caches the child views of the shared current-trip layout used by both single and multi-day
     * rows.
     */
    class CurrentHolder {
        TextView tv_item_current_service_type, tv_item_current_service_status, tv_item_current_start_pos, tv_item_current_end_pos, tv_item_current_book_time, tv_item_current_contact, tv_item_current_service_progress
                , tv_item_current_book_days, tv_item_current_start_time;
        LinearLayout ll_item_current_end_pos, ll_item_current_contact, ll_item_current_book_day_container, ll_item_current_start_time_container;

    }

    /**
     * Holds only the container whose visibility follows whether any current trips exist.
     */
    class CurrentHeaderHolder {
        LinearLayout ll_item_current_header;
    }

    /**
     * Holds only the container whose visibility follows whether the history list is empty.
     */
    class HistoryHeaderHolder {
        LinearLayout ll_item_history_header;
    }


    /**
     * hisList.get(position - currList.size() - currMutiList.size() - 2)
     */
    private void disPlayOrder(final int index) {
        // 按服务类型确定删除请求中的订单类别
        String s = "0";
        // Maps the service type to the category sent with the request: "6" and "7" give "1", "10"
        // gives "2", and anything else keeps "0". A null service type would throw here.
        switch (hisList.get(index).serviceType) {
            case "6":
            case "7":
                s = "1";
                break;
            case "10":
                s = "2";
                break;
        }
        // Captured before the request, so the callback removes this exact entry even if the list
        // changes while the request is pending.
        final HistoryTrip.HistoryTripListEntity deletedItem = hisList.get(index);
        // The request carries the order id and the category computed above, and the result is
        // reported asynchronously through the callback.
        PassengerApi.displayOrder(hisList.get(index).orderId, s,
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        // Only a returnCode of "0" counts as success. Any other code, or a missing
                        // one (which optString turns into an empty string), shows the failure
                        // toast.
                        if (TextUtils.equals("0", jsonObject.optString("returnCode"))) {

                            try {
                                // The entry captured when the request was sent is removed by
                                // reference, so earlier removals do not shift it.
                                hisList.remove(deletedItem);
                                // Opened swipe rows are closed before the refresh, so that no row
                                // stays open at a position now held by a different entry.
                                mItemManger.closeAllItems();
                                // The optional listener is told about the removal before the list
                                // is redrawn.
                                if (deleteItem != null) deleteItem.delete();
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyHelper.showToastNomal(mContext, "删除失败");
                            }
                        } else {
                            // Server rejection, a thrown exception during removal and a network
                            // failure all end in the same "删除失败" toast.
                            MyHelper.showToastNomal(mContext, "删除失败");
                        }
                    }

                    @Override
                    public void onFailed(String arg0) {
                        // The error text from the request is not shown; the user sees only the
                        // generic failure toast.
                        MyHelper.showToastNomal(mContext, "删除失败");
                    }
                });
    }

    /**
     * Optional; it stays null until a listener is set, and disPlayOrder checks it before calling.
     */
    private DeleteItem deleteItem;

    /**
     * Callback fired after a history entry was removed on success and before the list is
     * refreshed.
     */
    public interface DeleteItem {
        public void delete();
    }

    /**
     * Replaces any earlier listener. Passing null turns the notification off.
     */
    public void setDeletItemListener(DeleteItem deleteItem) {
        this.deleteItem = deleteItem;
    }

}
