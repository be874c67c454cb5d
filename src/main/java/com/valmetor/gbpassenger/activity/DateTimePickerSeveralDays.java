/*
 * Lets the user pick one daily departure time and checks it against an allowed window given as
 * strings. initData trims both bounds to "HH:mm" and presets the picker to the start. onClick
 * formats the choice the same way and compares strings, which orders correctly because both sides
 * are zero-padded to the same width. A valid choice is posted on EventBus and closes the screen,
 * as cancel does; a choice outside the window keeps it open.
 */
package com.valmetor.gbpassenger.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.bean.data.SelectSeveralTime;
import com.dalrelin.paxapp.helper.MyHelper;
import com.valmetor.gbpassenger.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 每日出发时间 for a multi-day pickup. Extras "timeStart" and "timeEnd" ("HH:mm", seconds allowed)
 * bound the daily departure time; a time outside them is refused. The choice is posted as a
 * SelectSeveralTime ("HH:mm") for extra "serviceType".
 */
public class DateTimePickerSeveralDays extends BaseActivity implements View.OnClickListener {
    private TimePicker timePicker;
    private String serviceType, timeStart, timeEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_date_time_picker_several);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        timePicker = (TimePicker) findViewById(R.id.tp_several_time);
        timePicker.setIs24HourView(true);
    }

    @Override
    protected void initData() {
        serviceType = getIntent().getStringExtra("serviceType");
        // substring(0, 5) drops seconds, e.g. "07:30:00" becomes "07:30"; both extras must be
        // present and at least five characters long, or this throws.
        timeStart = getIntent().getStringExtra("timeStart").substring(0, 5);
        timeEnd = getIntent().getStringExtra("timeEnd").substring(0, 5);
        // Hours are characters 0-1 and minutes 3-4 of "HH:mm".
        timePicker.setHour(Integer.parseInt(timeStart.substring(0, 2)));
        timePicker.setMinute(Integer.parseInt(timeStart.substring(3, 5)));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_several_time_cancel).setOnClickListener(this);
        findViewById(R.id.tv_several_time_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_several_time_ok) {
            // "HH:mm" strings compare in time order, e.g. "07:30" < "22:00".
            String time = String.format("%02d:%02d", timePicker.getHour(), timePicker.getMinute());
            // Both ends are inclusive: in a window from "07:30" to "22:00", 22:00 passes and 22:01
            // is refused.
            if (time.compareTo(timeStart) < 0 || time.compareTo(timeEnd) > 0) {
                MyHelper.showToastCenter(this, getString(R.string.several_time_out_of_range, timeStart, timeEnd));
                return;
            }
            SelectSeveralTime selectTime = new SelectSeveralTime();
            selectTime.serviceType = serviceType;
            selectTime.time = time;
            EventBus.getDefault().post(selectTime);
        }
        finish();
    }
}
