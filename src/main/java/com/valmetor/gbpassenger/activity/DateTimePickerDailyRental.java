/*
 * Lets the user pick a date and time no earlier than now plus a lead time. earliest() computes
 * that bound afresh on each call, so it serves both to preset the pickers and to check the choice
 * on OK, by which time the clock may have moved on. On OK a valid choice is posted on EventBus and
 * also set as the activity result. Cancel and a valid OK both close the screen, while a too-early
 * OK leaves it open.
 */
package com.valmetor.gbpassenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.bean.data.NormalSelectTime;
import com.dalrelin.paxapp.helper.MyHelper;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.DateFormats;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * 选择用车时间 for a daily or half-day rental. Extra "limitTime" is the booking lead time in minutes;
 * an earlier time is refused. The choice is posted as a NormalSelectTime for extra "serviceType"
 * and returned as the Calendar under extra "2".
 */
public class DateTimePickerDailyRental extends BaseActivity implements View.OnClickListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private String serviceType;
    private int limitMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_date_time_picker_daily);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        datePicker = (DatePicker) findViewById(R.id.dp_daily_date);
        timePicker = (TimePicker) findViewById(R.id.tp_daily_time);
        timePicker.setIs24HourView(true);
    }

    @Override
    protected void initData() {
        serviceType = getIntent().getStringExtra("serviceType");
        // Defaults to 0 when absent, making the earliest time the current minute.
        limitMinutes = getIntent().getIntExtra("limitTime", 0);
        Calendar earliest = earliest();
        // Only the date is bounded; the time picker has no minimum, so a too-early time on the
        // first allowed day is caught on OK.
        datePicker.setMinDate(earliest.getTimeInMillis() - 1000);
        datePicker.updateDate(earliest.get(Calendar.YEAR), earliest.get(Calendar.MONTH), earliest.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(earliest.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(earliest.get(Calendar.MINUTE));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_daily_time_cancel).setOnClickListener(this);
        findViewById(R.id.tv_daily_time_ok).setOnClickListener(this);
    }

    /**
     * Now plus limitMinutes, cut to the minute: at 10:42:37 with a lead of 60 it gives 11:42:00.
     */
    private Calendar earliest() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, limitMinutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_daily_time_ok) {
            Calendar time = Calendar.getInstance();
            // Seconds and milliseconds are zeroed as in earliest(), so a choice equal to the
            // bound's minute passes the before() check.
            time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), 0);
            time.set(Calendar.MILLISECOND, 0);
            // The bound is recomputed here, so a screen left open past a minute can refuse the
            // very time it was preset to.
            if (time.before(earliest())) {
                MyHelper.showToastCenter(this, getString(R.string.daily_time_too_early,
                        DateFormats.formatDateTime(earliest().getTimeInMillis())));
                return;
            }
            NormalSelectTime selectTime = new NormalSelectTime();
            selectTime.serviceType = serviceType;
            selectTime.calendar = time;
            EventBus.getDefault().post(selectTime);
            setResult(RESULT_OK, new Intent().putExtra("2", time));
        }
        finish();
    }
}
