/*
 * Lets the user pick several trip dates on a stack of month calendars and hands back the sorted
 * dates. initData reads the day window and the maximum trip length from the intent. It uses getNum
 * to work out how many months the window spans and builds one CalendarCard per month, with a month
 * header above each. Every card shares one map of selected cells, seeded from DateUtil.map. On
 * confirm, onClick checks the selection size, writes it back to DateUtil.map and returns the dates
 * as sorted epoch milliseconds, both as an activity result and as a posted event.
 */
package com.dalrelin.paxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.bean.data.SelectSeveralDays;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.view.CalendarCard;
import com.dalrelin.paxapp.view.CustomDate;
import com.dalrelin.paxapp.view.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class ChooseDateActivity extends BaseActivity implements View.OnClickListener, CalendarCard.OnCellClickListener {

    private ImageButton btn_back;
    private TextView tv_title;

    private TextView tv_sure;
    private ListView lv_choose_date;
    private TextView tv_choose_title;
    private LinearLayout ll_container;
    private CustomDate currentDate;
    private CalendarCard[] views;

    /**
     * Length of the selectable window in days; it starts as the daySize extra and getNum then
     * counts it down month by month.
     */
    int endLimitDays = 90;
    /**
     * Largest number of dates that may be confirmed; each card also gets it as its limit.
     */
    private int orderSize = 15;
    /**
     * Selected cells keyed by date string, which onClick parses as yyyy-M-d. Every card is given
     * this one instance, so all months add to the same selection.
     */
    public HashMap<String, CalendarCard.Cell> map = new HashMap<String, CalendarCard.Cell>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup made while the base class
        // runs its own onCreate already finds this layout's views.
        setContentView(R.layout.activity_choose_date);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        btn_back = (ImageButton) findViewById(R.id.top_view_btn_left);
        tv_title = (TextView) findViewById(R.id.top_view_title);

        tv_sure = (TextView) findViewById(R.id.tv_dailyrental_price_info);
        tv_choose_title = (TextView) findViewById(R.id.tv_choose_title);

        tv_sure.setText("确定");
        tv_sure.setTextColor(getResources().getColor(2131492896));
        tv_sure.setVisibility(View.VISIBLE);
        tv_title.setText("选择行程日期");
        tv_sure.setTextColor(getResources().getColor(2131492896));
        lv_choose_date = (ListView) findViewById(R.id.lv_choose_date);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
    }

    @Override
    public void initData() {
        super.initData();
        // Both extras are required: a missing or non-numeric value makes Integer.parseInt throw,
        // and the screen fails to open.
        endLimitDays = Integer.parseInt(getIntent().getStringExtra("daySize"));
        orderSize = Integer.parseInt(getIntent().getStringExtra("orderSize"));
        // The window is kept before getNum runs, because getNum subtracts from endLimitDays and
        // leaves it at zero or below, while the cards need the original window.
        int limit = endLimitDays;
        int calendarCardNum = getNum();
        tv_choose_title.setText("请选择" + orderSize + "天以内行程");
        views = new CalendarCard[calendarCardNum];
        // The shared map is copied rather than used directly, so changes made on the calendars
        // reach DateUtil.map only when the user confirms.
        for (String KeyValue : DateUtil.map.keySet()) {
            map.put(KeyValue,DateUtil.map.get(KeyValue));
        }
        for (int i = 0; i < calendarCardNum; i++) {
            views[i] = new CalendarCard(this, i, limit, this);
            views[i].setCollectMap(map);
            views[i].setLimitDay(orderSize);
            TextView tView = new TextView(this);
            // The header is added before its layout params are read, since LinearLayout.addView
            // gives the child default params and a new TextView's getLayoutParams is null until
            // then.
            ll_container.addView(tView);
            ll_container.addView(views[i]);
            ViewGroup.LayoutParams layoutParams = tView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tView.setGravity(Gravity.CENTER);
            // Each header shows the year and month of the card added right after it.
            tView.setText(views[i].mShowDate.yearMonth());
            tView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.second_text_size));
            tView.setTextColor(getResources().getColor(2131492923));
        }

    }

    @Override
    public void initListener() {
        super.initListener();
        btn_back.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void initOthers() {
        super.initOthers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_btn_left:
                finish();
                break;
            case R.id.tv_dailyrental_price_info:
                // Accepts between 3 and orderSize dates inclusive; with orderSize 15, a selection
                // of 2 or 16 dates falls to the toasts below.
                if (map.size()>=3&&map.size()<=orderSize){
                    // DateUtil.map is replaced by this selection, so the next opening of this
                    // screen is seeded with the dates confirmed here.
                    DateUtil.map.clear();
                    ArrayList<Long> list = new ArrayList<>();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
                    Iterator<String> stringIterator = map.keySet().iterator();
                    while (stringIterator.hasNext()) {
                        String KeyValue = stringIterator.next();
                        try {
                            // The key is stored before parsing, so a key that fails to parse still
                            // reaches DateUtil.map but is left out of the returned list.
                            DateUtil.map.put(KeyValue,map.get(KeyValue));
                            long time = simpleDateFormat.parse(KeyValue).getTime();
                            list.add(time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Sorting ascending gives the caller the dates in calendar order, whatever
                    // order the map iterated them in.
                    Collections.sort(list);
                    Intent intent = new Intent();
                    // The list goes under the extra name 13 as an ArrayList, which is
                    // Serializable.
                    intent.putExtra("13",list);
                    setResult(RESULT_OK,intent);
                    // The booking page opens this screen without waiting for a result, so the
                    // dates also go out as an event for the serviceType it passed.
                    EventBus.getDefault().post(new SelectSeveralDays(list, getIntent().getStringExtra("serviceType")));
                    finish();
                }else if (map.size()<3){
                    MyHelper.showToastNomal(this, "请选择3天及以上日期");
                }else if (map.size()>orderSize){
                    MyHelper.showToastNomal(this, "抱歉，当前最多支持"+orderSize+"天以内行程。");
                }
                break;
        }
    }

    @Override
    public void clickDate(CustomDate date) {

    }

    @Override
    public void changeDate(CustomDate date) {

    }
    /**
     * Counts the month cards needed to cover endLimitDays. Example: a 90-day window opened on day
     * 20 of a 30-day month leaves 80 after this month (count 1). The loop then adds a card and
     * subtracts 31 (49 left), adds a card and subtracts 30 (19 left), and adds a card and
     * subtracts 31 (-12, stop), giving 4 cards. Both endLimitDays and the currentDate field are
     * changed as a side effect.
     */
    public int getNum(){
        int resultNum = 0;

        CustomDate currentDate = new CustomDate();
        this.currentDate = currentDate;
        int currenrDay = DateUtil.getCurrentMonthDay();
        int days = DateUtil.getMonthDays(currentDate.year, currentDate.month);
        boolean bool = DateUtil.isCurrentMonth(currentDate);
        if (bool){
            resultNum++;
            // Removes the month length minus today's day of month, 10 for day 20 of a 30-day
            // month; if that already uses up the window, only this card is counted.
            endLimitDays = endLimitDays - (days - currenrDay);
        }
        if (endLimitDays>0){
            // The card is counted before the window is checked, so the month holding the last day
            // of the window still gets its card.
            do {
                resultNum++;
            }while (currentMonthLeftCanCHooseDays());
        }
        return resultNum;
    }

    private boolean currentMonthLeftCanCHooseDays() {
        // Steps currentDate one month ahead, rolling December into January of the next year, then
        // charges that month's full length against the window.
        if (currentDate.month==12){
            currentDate.month = 1;
            currentDate.year ++;
        }else{
            currentDate.month ++;
        }

        int days = DateUtil.getMonthDays(currentDate.year, currentDate.month);
        endLimitDays = endLimitDays - days;
        return endLimitDays > 0;
    }
}
