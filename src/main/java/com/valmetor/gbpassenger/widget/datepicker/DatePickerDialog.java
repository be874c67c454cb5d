/*
 * Works out an allowed time window from the intent, limits the date picker to it and starts both
 * pickers at the time to show. OK builds the picked date and time, moves it into the window and
 * posts it on the default EventBus; either button closes the screen.
 */
package com.valmetor.gbpassenger.widget.datepicker;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.bean.data.NormalSelectTime;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择用车时间, shown as a dialog. Extras: serviceType (sent back), default_order_time (minutes from
 * now to the earliest time), start_date and end_date (earliest and latest, Date) and current_date
 * (the time shown first). OK posts a NormalSelectTime with the chosen time, moved into that range.
 */
public class DatePickerDialog extends BaseActivity implements View.OnClickListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private String serviceType;
    /**
     * These bounds both limit the date picker and clamp the OK result; latest stays null when no
     * end_date is given.
     */
    private Calendar earliest, latest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is in place before the base class's onCreate runs.
        setContentView(R.layout.dialog_date_picker);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
    }

    @Override
    protected void initData() {
        serviceType = getIntent().getStringExtra("serviceType");
        earliest = Calendar.getInstance();
        // Example: at 10:00 with 30 minutes, earliest is 10:30; a start_date of 11:00 then moves
        // it to 11:00.
        earliest.add(Calendar.MINUTE, getIntent().getIntExtra("default_order_time", 0));
        Date startDate = (Date) getIntent().getSerializableExtra("start_date");
        if (startDate != null && startDate.after(earliest.getTime())) {
            earliest.setTime(startDate);
        }
        Date endDate = (Date) getIntent().getSerializableExtra("end_date");
        if (endDate != null) {
            latest = Calendar.getInstance();
            latest.setTime(endDate);
            // Without end_date there is no upper bound on either the picker or the result.
            datePicker.setMaxDate(endDate.getTime());
        }
        // Set one second below the earliest instant, so that instant itself stays inside the
        // picker's range.
        datePicker.setMinDate(earliest.getTimeInMillis() - 1000);
        Date current = (Date) getIntent().getSerializableExtra("current_date");
        Calendar shown = Calendar.getInstance();
        // A current_date at or before the earliest time is replaced by the earliest time.
        shown.setTime(current != null && current.after(earliest.getTime()) ? current : earliest.getTime());
        datePicker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(shown.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(shown.get(Calendar.MINUTE));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_date_picker_cancel).setOnClickListener(this);
        findViewById(R.id.tv_date_picker_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_date_picker_ok) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
            // The six-field set leaves the current milliseconds in place, so they are cleared to
            // get a whole minute.
            calendar.set(Calendar.MILLISECOND, 0);
            // Example: with earliest at 10:30, a pick of 10:15 posts the earliest calendar itself;
            // a pick past latest posts latest.
            if (calendar.before(earliest)) {
                calendar = earliest;
            } else if (latest != null && calendar.after(latest)) {
                calendar = latest;
            }
            NormalSelectTime event = new NormalSelectTime();
            event.serviceType = serviceType;
            event.calendar = calendar;
            EventBus.getDefault().post(event);
        }
        // Reached for both cancel and OK.
        finish();
    }
}
