/*
 * Builds two rows from the DailyCombo extra, all-day first and half-day second, so position 0 maps
 * to TYPES[0] "6" and position 1 to "7". The preselected row is 1 only when extra "serviceType" is
 * "7" and 0 otherwise. A tap marks the row in the adapter, posts a SelectCombo with the mapped
 * type and the row's title, and finishes.
 */
package com.dalrelin.paxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.adapter.ChooseHalfDailyAdapter;
import com.dalrelin.paxapp.bean.ComboBean;
import com.dalrelin.paxapp.bean.DailyCombo;
import com.dalrelin.paxapp.bean.data.SelectCombo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择套餐: the all-day (service type "6") or half-day ("7") combo of extra "dailyCombo". The row of
 * extra "serviceType" starts selected; a tap posts a SelectCombo and closes the page.
 */
public class ChooseDayOrHalfActivity extends BaseActivity {
    /**
     * Indexed by list position and matching the order in which combos is filled in initData.
     */
    private static final String[] TYPES = {"6", "7"};
    private final List<ComboBean> combos = new ArrayList<>();
    private ChooseHalfDailyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_day_or_half);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // The extra is required, because its two titles are read straight away.
        DailyCombo dailyCombo = (DailyCombo) getIntent().getSerializableExtra("dailyCombo");
        combos.add(combo(dailyCombo.allDayTitle, getString(R.string.daily_combo_all_day)));
        combos.add(combo(dailyCombo.halfDayTitle, getString(R.string.daily_combo_half_day)));
        // Any serviceType other than "7", including none, preselects row 0.
        adapter = new ChooseHalfDailyAdapter(this, combos, "7".equals(getIntent().getStringExtra("serviceType")) ? 1 : 0);
        ((ListView) findViewById(R.id.lv_choose_combo)).setAdapter(adapter);
    }

    private ComboBean combo(String title, String explain) {
        ComboBean bean = new ComboBean();
        bean.title = title;
        bean.explain = explain;
        return bean;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_choose_combo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ListView) findViewById(R.id.lv_choose_combo)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setPosition(position);
                SelectCombo combo = new SelectCombo();
                // The position maps straight to the service type, e.g. a tap on row 1 sends "7".
                combo.serviceType = TYPES[position];
                combo.title = combos.get(position).title;
                EventBus.getDefault().post(combo);
                finish();
            }
        });
    }
}
