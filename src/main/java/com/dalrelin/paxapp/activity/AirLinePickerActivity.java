/*
 * Looks up a flight by number and date and returns the chosen leg over EventBus. initData reads
 * the service type (default 1) and an optional prefilled number, then prints today's date. The
 * date text view is both what the user sees and the date the search sends, so showDate has to run
 * after every change to flightDate. The search button uppercases the number and calls
 * PassengerApi.flightInfo. The response replaces both the flights list and the adapter rows, which
 * stay aligned by index. A tap posts the leg at that index together with airServiceType and closes
 * the page.
 */
package com.dalrelin.paxapp.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.dalrelin.paxapp.bean.AirPortResponse;
import com.dalrelin.paxapp.bean.data.SelectAirLine;
import com.dalrelin.paxapp.helper.MyHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 航班号: looks a flight up by number and date and posts the tapped leg as a SelectAirLine for
 * extra "airServiceType" (1 pickup: the leg's arrival airport, 0 drop-off: its departure airport).
 * Extra "airline_no" prefills the number unless it is the no-flight marker "-1".
 */
public class AirLinePickerActivity extends BaseActivity implements View.OnClickListener {
    private EditText flightNoText;
    private TextView dateText;
    private ListView flightList;
    /**
     * 1 or 0 as passed in; it is both sent to the search and copied into the posted event.
     */
    private int airServiceType;
    /**
     * Starts at now; the date picker changes this same instance in place.
     */
    private Calendar flightDate = Calendar.getInstance();
    /**
     * flights[i] is the leg behind adapter row i; the item click relies on this alignment.
     */
    private List<AirPortResponse.FlightMapListEntity> flights = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_airline_picker);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.top_view_title)).setText("航班号");
        flightNoText = (EditText) findViewById(R.id.et_airline_no);
        dateText = (TextView) findViewById(R.id.tv_airline_date);
        flightList = (ListView) findViewById(R.id.lv_airline);
        // The adapter owns its own list, filled through adapter.add rather than by changing
        // flights.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        flightList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // With no extra, the service type defaults to 1.
        airServiceType = getIntent().getIntExtra("airServiceType", 1);
        String airlineNo = getIntent().getStringExtra("airline_no");
        // "-1" marks an order without a flight, so the field is left empty for it.
        if (airlineNo != null && !"-1".equals(airlineNo)) {
            flightNoText.setText(airlineNo);
        }
        // Writes the initial date into dateText, which searchFlight reads later.
        showDate();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.top_view_btn_left).setOnClickListener(this);
        findViewById(R.id.btn_airline_search).setOnClickListener(this);
        dateText.setOnClickListener(this);
        flightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectAirLine selectAirLine = new SelectAirLine();
                selectAirLine.airServiceType = airServiceType;
                selectAirLine.entity = flights.get(position);
                EventBus.getDefault().post(selectAirLine);
                finish();
            }
        });
    }

    private void showDate() {
        // %tF gives year-month-day with a four-digit year and a two-digit month and day, the text
        // that is sent as the flight date.
        dateText.setText(String.format("%tF", flightDate));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_btn_left:
                finish();
                break;
            case R.id.tv_airline_date:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month is zero-based like Calendar's, so it is stored
                        // without adjustment.
                        flightDate.set(year, month, day);
                        showDate();
                    }
                }, flightDate.get(Calendar.YEAR), flightDate.get(Calendar.MONTH), flightDate.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btn_airline_search:
                // Trimmed and uppercased, e.g. " ca1501" becomes "CA1501".
                String flightNo = flightNoText.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(flightNo)) {
                    MyHelper.showToastCenter(this, "请输入航班号");
                    return;
                }
                searchFlight(flightNo);
                break;
        }
    }

    private void searchFlight(String flightNo) {
        // The date comes from the text view, not from flightDate, and the service type is sent as
        // "1" or "0".
        PassengerApi.flightInfo(PaxApp.versionName, dateText.getText().toString(), flightNo, String.valueOf(airServiceType),
                new JsonResponseHandler<AirPortResponse>() {
                    @Override
                    public void onResponse(int status, AirPortResponse response, String body) {
                        // Both lists are cleared before the code is checked, so a failed search
                        // also empties the old rows.
                        flights.clear();
                        adapter.clear();
                        // "0" is success. Otherwise the server's msg is preferred and the code
                        // table is the fallback.
                        if (!"0".equals(response.returnCode)) {
                            MyHelper.showToastCenter(AirLinePickerActivity.this, TextUtils.isEmpty(response.msg)
                                    ? PassengerUtils.getErrorMessage(response.returnCode) : response.msg);
                            return;
                        }
                        // An empty list only shows a toast; the code below then adds nothing.
                        if (response.flightMapList.size() == 0) {
                            MyHelper.showToastCenter(AirLinePickerActivity.this, "未查询到该航班信息");
                        }
                        flights.addAll(response.flightMapList);
                        // One row per leg, e.g. "CA1501  北京首都国际机场  起飞 2024-05-01 08:00:00  到达 …".
                        for (AirPortResponse.FlightMapListEntity f : flights) {
                            adapter.add(f.planeNumber + "  " + f.airportName + "  起飞 " + f.planDate + "  到达 " + f.arrDate);
                        }
                    }

                    @Override
                    public void onError(int status, String error) {
                        // Every transport error shows the message for code "999".
                        MyHelper.showToastCenter(AirLinePickerActivity.this, PassengerUtils.getErrorMessage("999"));
                    }
                });
    }
}
