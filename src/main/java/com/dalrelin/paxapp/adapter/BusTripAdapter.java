/*
 * Shows one list with two sections, current trips and then history trips, each led by a header
 * row. getItemViewType maps a position to one of four row types, and getItem and getView use the
 * same offsets to index currList or hisList: one header row sits before the current trips and two
 * rows sit before the history trips. Current rows show the service type, status, start address and
 * booking date. History rows also show a time and an amount chosen by status, plus a rate link
 * that, while the trip is unrated, opens the rating list through the fragment. Both lists are held
 * by reference and must not be null.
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
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.activity.BusDailyrentalDriverRateListActivity;
import com.dalrelin.paxapp.busbean.BusCurrentTripBean.DataEntity.ListEntity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class BusTripAdapter extends BaseAdapter {
	/**
	 * currList fills the first section and hisList the second, and both are read on every
	 * getCount, getItem and bind.
	 */
	private List<ListEntity> currList, hisList;
	private LayoutInflater mInflater;
	private Activity mContext;
	/**
	 * Used only to start the rating screen, so the result comes back to this fragment's
	 * onActivityResult.
	 */
	private Fragment mFragment;
	/**
	 * Row type values, which must each stay below getViewTypeCount (6) because the list uses them
	 * to pick its recycle pools.
	 */
	public static final int CURRENT_HEADER = 0x01;
	public static final int CURRENT_TRIP = 0x02;
	public static final int HISTORY_HEADER = 0x04;
	public static final int HISTORY_TRIP = 0x05;

	/**
	 * 
	 * @param context
	 * @param currList
	 *            当前行程List数组
	 * @param hisList
	 *            历史行程List数组
	 */
	public BusTripAdapter(Activity context, List<ListEntity> currList,
			List<ListEntity> hisList, Fragment mFragment) {
		this.mContext = context;
		this.currList = currList;
		this.hisList = hisList;
		this.mFragment = mFragment;
		mInflater = LayoutInflater.from(this.mContext);

	}

	@Override
	public int getCount() {
		// The two extra rows are the headers, which are always present, so with no trips at all
		// the count is 2.
		return currList.size() + hisList.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Header rows have no backing item and return null.
		Object obj = null;
		int type = getItemViewType(position);
		switch (type) {
			case CURRENT_TRIP:
				obj = currList.get(position - 1);
				break;
			case HISTORY_TRIP:
				// Skips both headers and all current rows, so with 2 current trips position 4 maps
				// to hisList index 0.
				obj = hisList.get(position - 2 - currList.size());
				break;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("ResourceType")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CurrentHolder cHolder = null;
		HisHolder hisHolder = null;
		int type = getItemViewType(position);
		// Header rows get no tag. Recycling relies on the list handing back only a view of the
		// same type, so the casts in the else branch always meet the matching holder.
		if (convertView == null) {
			switch (type) {
			case CURRENT_HEADER:
				convertView = mInflater.inflate(
						R.layout.item_selftrip_header_current, parent, false);
				break;
			case CURRENT_TRIP:
				cHolder = new CurrentHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_current_bus_trip, parent, false);
				cHolder.tv_item_current_service_type = (TextView) convertView
						.findViewById(R.id.tv_item_current_service_type);
				cHolder.tv_item_current_start_pos = (TextView) convertView
						.findViewById(R.id.tv_item_current_start_pos);
				cHolder.ll_item_current_end_pos = (LinearLayout) convertView
						.findViewById(R.id.ll_item_current_end_pos);
				cHolder.tv_item_current_end_pos = (TextView) convertView
						.findViewById(R.id.tv_item_current_end_pos);
				cHolder.tv_item_current_service_status = (TextView) convertView
						.findViewById(R.id.tv_item_current_service_status);
				cHolder.tv_item_current_book_time = (TextView) convertView
						.findViewById(R.id.tv_item_current_book_time);
				convertView.setTag(cHolder);
				break;
			case HISTORY_HEADER:
				convertView = mInflater.inflate(
						R.layout.item_selftrip_header_his, parent, false);
				break;
			case HISTORY_TRIP:
				hisHolder = new HisHolder();
				convertView = mInflater.inflate(R.layout.item_his_bus_trip, parent,
						false);
				hisHolder.tv_item_his_service_type = (TextView) convertView
						.findViewById(R.id.tv_item_his_service_type);
				hisHolder.tv_item_his_service_status = (TextView) convertView
						.findViewById(R.id.tv_item_his_service_status);
				hisHolder.tv_item_his_start_pos = (TextView) convertView
						.findViewById(R.id.tv_item_his_start_pos);
				hisHolder.ll_item_his_end_pos = (LinearLayout) convertView
						.findViewById(R.id.ll_item_his_end_pos);
				hisHolder.tv_item_his_end_pos = (TextView) convertView
						.findViewById(R.id.tv_item_his_end_pos);
				hisHolder.tv_item_his_fact_book_time = (TextView) convertView
						.findViewById(R.id.tv_item_his_fact_book_time);
				hisHolder.tv_item_his_to_evaluate = (TextView) convertView
						.findViewById(R.id.tv_item_his_to_evaluate);
				hisHolder.tv_item_his_book_cancel_time = (TextView) convertView
						.findViewById(R.id.tv_item_his_book_cancel_time);
				convertView.setTag(hisHolder);
				break;
			}
		} else {
			switch (type) {
			case CURRENT_HEADER:
			case HISTORY_HEADER:
				break;
			case CURRENT_TRIP:
				cHolder = (CurrentHolder) convertView.getTag();
				break;
			case HISTORY_TRIP:
				hisHolder = (HisHolder) convertView.getTag();
				break;
			}
		}
		// Binding step, in which headers have fixed content and need no data.
		switch (type) {
		case CURRENT_HEADER:
		case HISTORY_HEADER:
			break;
		case CURRENT_TRIP:
			// Skips the current header, so position 1 is currList index 0.
			ListEntity listCurr = currList.get(position - 1);
			cHolder.tv_item_current_service_type.setText(PassengerUtils
					.getRentTypeName(listCurr.serviceTypeId));
			cHolder.tv_item_current_service_status.setText(PassengerUtils
					.getBusStatusText(mContext, listCurr.status));
			cHolder.tv_item_current_start_pos
					.setText(listCurr.bookingStartAddr);
			// The end-address row is hidden for every current trip, so tv_item_current_end_pos is
			// never filled.
			cHolder.ll_item_current_end_pos
					.setVisibility(View.GONE);
			cHolder.tv_item_current_book_time.setText(listCurr.bookingDate);
			break;
		case HISTORY_TRIP:
			// final so that the rate link's listener can capture this entry.
			final ListEntity listHis = hisList.get(position - currList.size()
					- 2);

			// A status 90 row shows cancelTime and the cancellation penalty and hides the rate
			// link. Any other status shows updateDate and the actual paid amount.
			if (listHis.status == 90) {
				hisHolder.tv_item_his_fact_book_time.setText(listHis.cancelTime);
				hisHolder.tv_item_his_book_cancel_time.setText("￥"+ViewUtils.formatAmount(listHis.cancelorderPenalty));
				hisHolder.tv_item_his_to_evaluate.setVisibility(View.GONE);

			}else{
				hisHolder.tv_item_his_fact_book_time.setText(listHis.updateDate);
				hisHolder.tv_item_his_book_cancel_time.setText("￥"+ViewUtils.formatAmount(listHis.actualPayAmount));
				// The rate link is shown only when evaluation is 0, and its listener is set on
				// each bind so a recycled row opens the rating screen for its own orderNoGroup.
				if (listHis.evaluation == 0) {
					hisHolder.tv_item_his_to_evaluate.setVisibility(View.VISIBLE);
					hisHolder.tv_item_his_to_evaluate
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									Intent intent = new Intent(mContext,
											BusDailyrentalDriverRateListActivity.class);
									intent.putExtra("orderNoGroup",
											listHis.orderNoGroup);
									// Started from the fragment with request code 133, so the
									// fragment, not the activity, receives the result.
									mFragment.startActivityForResult(intent,
											133);
									NBSEventTraceEngine.onClickEventExit();
								}
							});

				} else {
					hisHolder.tv_item_his_to_evaluate.setVisibility(View.GONE);
				}

			}

			hisHolder.tv_item_his_service_type.setText(PassengerUtils
					.getRentTypeName(listHis.serviceTypeId));
			// Prefers the actual start address and falls back to the booked address when
			// factStartAddr is null or empty.
			if (listHis.factStartAddr != null
					&& !listHis.factStartAddr.equals("")) {
				hisHolder.tv_item_his_start_pos.setText(listHis.factStartAddr);
			} else {
				hisHolder.tv_item_his_start_pos
						.setText(listHis.bookingStartAddr);
			}

			hisHolder.ll_item_his_end_pos
					.setVisibility(View.GONE);
			hisHolder.tv_item_his_service_status.setText(PassengerUtils
					.getBusStatusText(mContext, listHis.status));

			break;
		}
		return convertView;
	}

	// 获取不同类型View的数目
	@Override
	public int getViewTypeCount() {
		// 6 rather than 4, because the type values reach 5 and every type must be lower than this
		// count.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with 2 current and 3 history trips: position 0 is the current header, 1 to 2 are
		// current trips, 3 is the history header and 4 to 6 are history trips.
		int type = CURRENT_HEADER;
		if (currList.size() > 0) {
			if (position == 0)
				type = CURRENT_HEADER;
			else if (position > 0 && position < currList.size() + 1)
				type = CURRENT_TRIP;
			else if (position > 0 && position == currList.size() + 1)
				type = HISTORY_HEADER;
			else
				type = HISTORY_TRIP;
		} else {
			// With no current trips the current header still takes position 0, position 1 becomes
			// the history header and every later position is a history trip.
			if (position == 0)
				type = CURRENT_HEADER;
			else if (position > 0 && position == currList.size() + 1)
				type = HISTORY_HEADER;
			else
				type = HISTORY_TRIP;
		}

		return type;
	}

	class CurrentHolder {
		TextView tv_item_current_service_type,
		tv_item_current_start_pos,
		tv_item_current_end_pos,
		tv_item_current_service_status,
		tv_item_current_book_time;
		LinearLayout ll_item_current_end_pos;
	}

	class HisHolder {
		TextView tv_item_his_service_type,
		tv_item_his_service_status,
		tv_item_his_start_pos,
		tv_item_his_end_pos,
		tv_item_his_fact_book_time,
		tv_item_his_to_evaluate,
		tv_item_his_book_cancel_time;
		LinearLayout ll_item_his_end_pos;
	}

}
