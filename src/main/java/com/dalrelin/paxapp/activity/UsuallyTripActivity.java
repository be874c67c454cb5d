/*
 * Loads one page of the user's personal trip history and lists each distinct start-to-end route
 * once, in first-seen order. initView binds the adapter to the routes list and sets an empty view,
 * and initData's callback fills that same list. The empty text therefore shows until routes
 * arrive.
 */
package com.dalrelin.paxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrelin.paxapp.bean.HistoryTrip;
import com.google.gson.Gson;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/** 常用行程: the routes (start → end) of the user's past personal trips, each once. */
public class UsuallyTripActivity extends BaseActivity {
    /**
     * Backs the adapter directly; changes appear only after notifyDataSetChanged.
     */
    private final List<String> routes = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_usually_trip);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, routes);
        ListView list = (ListView) findViewById(R.id.lv_usually_trip);
        list.setEmptyView(findViewById(R.id.tv_usually_trip_empty));
        list.setAdapter(adapter);
        findViewById(R.id.ll_usually_trip_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Requests page 1 with 20 trips; later pages are never fetched, so trips beyond the first
        // 20 add no routes.
        PassengerApi.getHistoryTripList(PassengerUtils.orderId, "1", 1, 20, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                HistoryTrip trips = new Gson().fromJson(obj.toString(), HistoryTrip.class);
                // A nonzero returnCode or a missing list leaves the list as it was, with no
                // message.
                if (!"0".equals(trips.returnCode) || trips.historyTripList == null) {
                    return;
                }
                for (HistoryTrip.HistoryTripListEntity trip : trips.historyTripList) {
                    String route = trip.bookingStartAddr + " → " + trip.bookingEndAddr;
                    // The contains check scans the list for each trip; two trips from A to B give
                    // one row, "A → B".
                    if (!routes.contains(route)) {
                        routes.add(route);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }
}
