package com.dalrelin.paxapp.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.common.DateFormats;
import com.valmetor.gbpassenger.common.TimeString;

import java.util.Calendar;

/**
 * 接送机 tab of the home page: hosts the pickup page (接机, productType "3") and the drop-off page
 * (送机, "5") and switches between them. A connecting-flight offer, broadcast as
 * MAKE_ORDER_AIR_PUSH when the rider books it on AirportOrderPushActivity, is put in the static
 * fields below and the page of its servType is built anew, which reads them while
 * connectingFlightFlag is "1".
 */
public class ServForAirPortFragment extends Fragment implements View.OnClickListener {
    /** "1" only while the page for a connecting-flight offer is being built. */
    public static String connectingFlightFlag = "0";
    public static Calendar orderTime;
    public static String orderTimeText = "";
    /** Pickup: flight number, its arrival time, and its arrival airport as "lng,lat". */
    public static String airlineNum = "", airlineDate = "", airportLatLng = "";
    /** Drop-off: flight number, its departure time, and its departure airport as "lng,lat". */
    public static String airlineNo = "", planDate = "", airportLocation = "";
    public static String depCode = "", arrCode = "", airlineStatus = "", airportName = "", cityName = "";

    private static final String PICKUP = "3", DROP_OFF = "5";
    private TextView pickupTab, dropOffTab;
    private Fragment currentPage;

    private final BroadcastReceiver airPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String servType = intent.getStringExtra("servType");
            if (PICKUP.equals(servType)) {
                airlineNum = intent.getStringExtra("flightNum");
                airlineDate = intent.getStringExtra("flightArrDate");
                airportLatLng = intent.getStringExtra("startPoi");
                airportName = intent.getStringExtra("startAdr");
            } else if (DROP_OFF.equals(servType)) {
                airlineNo = intent.getStringExtra("flightNum");
                planDate = intent.getStringExtra("flightDepartDate");
                airportLocation = intent.getStringExtra("endPoi");
                airportName = intent.getStringExtra("endAdr");
            } else {
                return;
            }
            depCode = intent.getStringExtra("depCode");
            arrCode = intent.getStringExtra("arrCode");
            airlineStatus = intent.getStringExtra("flightState");
            cityName = intent.getStringExtra("servCityPush");
            orderTime = Calendar.getInstance();
            orderTime.setTimeInMillis(TimeString.getMessageToTime(intent.getStringExtra("bookingDate")) * 1000L);
            orderTimeText = DateFormats.formatDateTime(orderTime.getTimeInMillis());
            connectingFlightFlag = "1";
            showPage(servType, true);
            connectingFlightFlag = "0";
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_serv_airport, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pickupTab = (TextView) view.findViewById(R.id.tv_airport_pickup);
        dropOffTab = (TextView) view.findViewById(R.id.tv_airport_drop_off);
        pickupTab.setOnClickListener(this);
        dropOffTab.setOnClickListener(this);
        getActivity().registerReceiver(airPushReceiver, new IntentFilter(C.A$.MODULE$.MAKE_ORDER_AIR_PUSH()));
        Fragment dropOffPage = getChildFragmentManager().findFragmentByTag(DROP_OFF);
        showPage(dropOffPage != null && !dropOffPage.isHidden() ? DROP_OFF : PICKUP, false);
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(airPushReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        showPage(v.getId() == R.id.tv_airport_drop_off ? DROP_OFF : PICKUP, false);
    }

    /**
     * Shows the page of servType, built on first use; rebuild drops the existing one first so the
     * new page reads the static fields.
     */
    private void showPage(String servType, boolean rebuild) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment page = manager.findFragmentByTag(servType);
        if (currentPage != null && currentPage != page) {
            transaction.hide(currentPage);
        }
        if (page != null && rebuild) {
            transaction.remove(page);
            page = null;
        }
        if (page == null) {
            page = PICKUP.equals(servType) ? new AirPortServForOtherFragment1() : new AirPortServForOtherSendFragment1();
            transaction.add(R.id.fl_airport_container, page, servType);
        } else {
            transaction.show(page);
        }
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        currentPage = page;
        pickupTab.setSelected(PICKUP.equals(servType));
        dropOffTab.setSelected(DROP_OFF.equals(servType));
    }
}
