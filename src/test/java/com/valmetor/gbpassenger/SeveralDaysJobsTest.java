/*
 * Drives the several-days booking through the app's own screens under Robolectric, then checks
 * what the server AppHost started recorded: order fields, balances and trip lists. The tests share
 * a chain of private steps: city() settles a city whose car types load, calendar() opens the date
 * picker, tapDay() taps a calendar cell by its drawn position, and fill() joins these with the
 * time picker and both places into a priced page. AirportJobsTest.order then places the order from
 * that page and gives the pending screen. After each test AirportJobsTest's cleanup ends any
 * pending screens, so one test's order does not carry into the next.
 */
package com.valmetor.gbpassenger;

import static com.valmetor.gbpassenger.AirportJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.CancelOrderDetailActivity;
import com.dalrelin.paxapp.activity.CompleteOrderDetailActivity;
import com.dalrelin.paxapp.activity.SeveralOrderSuccessActivity;
import com.dalrelin.paxapp.bean.CityBean;
import com.dalrelin.paxapp.bean.HistoryTrip;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.home.MainActivity1;
import com.dalrelin.paxapp.view.CalendarCard;
import com.dalrelin.paxapp.view.DateUtil;
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.valmetor.gbpassenger.domain.bean.TheOrder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import server.AirportApi;
import server.DailyApi;
import server.Json;
import server.OrderApi;
import server.PayApi;

/** The several-days booking, each job from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SeveralDaysJobsTest {

    /**
     * The server is started once for the whole class, so every test talks to the same server
     * state.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /**
     * The cleanup is an instance method of AirportJobsTest, so a throwaway instance is made just
     * to call it.
     */
    @After
    public void endPendingScreens() {
        new AirportJobsTest().endPendingScreens();
    }

    /**
     * The city (the located one is not open), three days, 08:30 daily, both places, car type and a
     * driver by plate, the deposit prompt; the order the stand-in keeps, and the pending screen.
     */
    @Test
    public void placeSeveralDaysOrder() throws Exception {
        MainActivity1 main = AirportJobsTest.open("多日用车");
        // fill leaves the page with 北京, three days, 08:30, both places and the 42元/天 estimate
        // already set.
        View page = fill(main);
        page.findViewById(R.id.driver).performClick();
        Activity drivers = AppHost.follow(shadowOf(main).getNextStartedActivity());
        ((EditText) drivers.findViewById(R.id.edit_select_driver)).setText("京B10001");
        // The plate is added, the list must show exactly one driver, and only then is the choice
        // confirmed; the page then reports one chosen driver.
        drivers.findViewById(R.id.btn_select_driver_add).performClick();
        AppHost.await(() -> ((ListView) drivers.findViewById(R.id.lv_select_driver_add)).getCount() == 1);
        drivers.findViewById(R.id.tv_select_driver_sure).performClick();
        AppHost.await(() -> text(page, R.id.tv_setting_driver).equals("您指定1位司机"));
        page.findViewById(R.id.iv_about).performClick();
        // The about icon opens a dialog; dialogText reads its dialogContent view from the latest
        // dialog.
        assertEquals("多日接送需预付车费的30%作为订金，行程结束后多退少补", dialogText());

        // Tops up exactly the ￥37 deposit fill saw; without a balance, placing shows the recharge
        // prompt instead, as depositTakenOnPlacingAndGivenBackOnCancel checks.
        TripsJobsTest.topUp(37);
        Activity pending = AirportJobsTest.order(main, page);
        // The order number comes from the pending screen's intent extra and is used to read the
        // server's record of the multi-day order.
        Map<String, Object> m = AirportApi.multiOrder(AppHost.server, pending.getIntent().getStringExtra("orderNo"));
        LocalDate day = LocalDate.now().plusDays(1);
        // All seven fields are joined into one string, so a failure shows every field at once; if
        // tomorrow is the 11th, bookingDate reads the 11th, 12th and 13th joined by commas, and
        // 126 is three days at 42.
        assertEquals(day + "," + day.plusDays(1) + "," + day.plusDays(2) + " 08:30:00 1 1 8101 37 126", m.get("bookingDate") + " "
                + m.get("bookingTime") + " " + m.get("cityId") + " " + m.get("bookingGroupids") + " " + m.get("bookingDrivers")
                + " " + m.get("orderDeposit") + " " + m.get("estimatedAmount"));
        assertEquals("多日接送：", text(pending, R.id.tv_pending_car_type));
        // Only the end is checked because the text begins with the dates.
        assertTrue(text(pending, R.id.tv_use_time).endsWith("每日08:30"));
    }

    /**
     * Once a driver takes its first day: the success screen, then the list of day trips, each
     * opening its own detail screen: one on its way, one the driver finished, one the rider cancelled.
     */
    @Test
    public void successScreenAndDayTrips() throws Exception {
        MainActivity1 main = AirportJobsTest.open("多日用车");
        View page = fill(main);
        TripsJobsTest.topUp(37);
        Activity pending = AirportJobsTest.order(main, page);
        @SuppressWarnings("unchecked")
        List<String> nos = (List<String>) AirportApi.multiOrder(AppHost.server, pending.getIntent().getStringExtra("orderNo")).get("trips");
        // Advancing the first day trip on the server is what lets the pending screen move on to
        // the success screen.
        OrderApi.of(AppHost.server).advance(nos.get(0));
        // peek waits without consuming the intent, so the following get still returns it.
        AppHost.await(() -> shadowOf(pending).peekNextStartedActivity() != null);
        Activity done = AppHost.follow(shadowOf(pending).getNextStartedActivity());
        assertTrue(done instanceof SeveralOrderSuccessActivity);
        // The expected days are read back from the page, so the check holds whatever date text the
        // page formatted.
        String days = text(page, R.id.txt_make_order_select_calendar);
        assertEquals("已付： ￥37 舒适型 " + days + " 每日08:30 望京SOHO 国贸大厦", text(done, R.id.tv_several_success_type)
                + " " + text(done, R.id.tv_several_success_order_fee) + " " + text(done, R.id.tv_several_success_group_name)
                + " " + text(done, R.id.tv_several_success_date) + " " + text(done, R.id.tv_several_success_time)
                + " " + text(done, R.id.tv_several_success_up_loc) + " " + text(done, R.id.tv_several_success_end_loc));

        done.findViewById(R.id.tv_several_success_detail).performClick();
        Intent open = shadowOf(done).getNextStartedActivity();
        // The list screen is built from its intent's class with its controller kept, because the
        // pause and resume further down need that controller.
        ActivityController<?> list = org.robolectric.Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
        ListView trips = (ListView) list.get().findViewById(R.id.lv_several_trip);
        AppHost.await(() -> trips.getCount() == 3);
        // Before any day trip ends: three trips, none done.
        assertEquals("共3单 已完成0单", text(list.get(), R.id.tv_several_trip_counts) + " " + text(list.get(), R.id.tv_several_trip_progress));
        // Tops up 42, one day's fare from fill's estimate, before the driver finishes the second
        // trip.
        PayApi.of(AppHost.server).addCharge(PaxApp.instance.user.token, 42, "微信", 0);
        OrderJobsTest.driverFinishes(nos.get(1));
        OrderJobsTest.cancel(nos.get(2));
        // Pausing and resuming makes the screen fetch its trips again; the awaited 已完成2单 counts
        // both the finished and the cancelled trip.
        list.pause().resume();
        AppHost.await(() -> text(list.get(), R.id.tv_several_trip_progress).equals("已完成2单"));

        // Positions 0, 1 and 2 match the order of nos; the null view is enough for the list to
        // hand the click to its listener.
        trips.performItemClick(null, 0, 0);
        Intent live = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(MyOrderTrip.class.getName(), live.getComponent().getClassName());
        // The live trip is passed as a serialized TheOrder, whereas the finished and cancelled
        // ones are passed by an orderNo string.
        assertEquals(nos.get(0), ((TheOrder) live.getSerializableExtra("order")).orderNo());
        Activity onTheWay = AppHost.follow(live);
        AppHost.await(() -> text(onTheWay, R.id.tv_trip_status).equals("司机已出发"));
        trips.performItemClick(null, 1, 1);
        Intent finished = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(CompleteOrderDetailActivity.class.getName() + " " + nos.get(1),
                finished.getComponent().getClassName() + " " + finished.getStringExtra("orderNo"));
        Activity detail = AppHost.follow(finished);
        AppHost.await(() -> text(detail, R.id.tv_complete_detail_fee).equals("￥42"));
        trips.performItemClick(null, 2, 2);
        Intent cancelled = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(CancelOrderDetailActivity.class.getName() + " " + nos.get(2),
                cancelled.getComponent().getClassName() + " " + cancelled.getStringExtra("orderNo"));
    }

    /** The pending screen's 取消 cancels the 3-day order: the screen closes, and My trips lists it cancelled, not current. */
    @Test
    public void cancelFromThePendingScreen() throws Exception {
        MainActivity1 main = AirportJobsTest.open("多日用车");
        View page = fill(main);
        TripsJobsTest.topUp(37);
        Activity pending = AirportJobsTest.order(main, page);
        pending.findViewById(R.id.cancelTv).performClick();
        AppHost.await(pending::isFinishing);
        ListView trips = (ListView) OrderJobsTest.myTrips(main).findViewById(R.id.lv_selftrip_showtrip);
        AppHost.await(() -> trips.getCount() == 3);
        // Three rows are awaited and the third is read, whose orderNo must be the cancelled
        // multi-day order.
        HistoryTrip.HistoryTripListEntity row = (HistoryTrip.HistoryTripListEntity) trips.getItemAtPosition(2);
        assertEquals(pending.getIntent().getStringExtra("orderNo") + " 已取消", row.orderNo + " "
                + text(trips.getAdapter().getView(2, null, trips), R.id.tv_item_his_service_status));
    }

    /**
     * The deposit: with no balance or card, placing shows the recharge prompt and makes no order;
     * topped up, placing takes the page's ￥37 from the balance, and cancelling gives it back.
     */
    @Test
    public void depositTakenOnPlacingAndGivenBackOnCancel() throws Exception {
        MainActivity1 main = AirportJobsTest.open("多日用车");
        View page = fill(main);
        // No top-up here, so the balance cannot cover the deposit.
        page.findViewById(R.id.btn_make_order).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent) != null
                && dialogText().equals("您的账户余额不足，是否去充值？"));
        ((DialogUtil.PassengerDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // lastTrip being null shows that the refused placing created no order on the server.
        assertNull(OrderApi.of(AppHost.server).lastTrip(PaxApp.instance.user.userName));

        TripsJobsTest.topUp(50);
        Thread.sleep(3100);
        Activity pending = AirportJobsTest.order(main, page);
        String token = PaxApp.instance.user.token;
        // 50 topped up minus the 37 deposit leaves 13.
        assertEquals(13.0, DailyApi.of(AppHost.server).balance(token), 0.001);
        pending.findViewById(R.id.cancelTv).performClick();
        AppHost.await(pending::isFinishing);
        // Cancelling returns the whole deposit, bringing the balance back to 50.
        assertEquals(50.0, DailyApi.of(AppHost.server).balance(token), 0.001);
    }

    /** Two days on the calendar and a time before the server's 07:00 are refused by the pickers. */
    @Test
    public void tooFewDaysAndEarlyTimeRefused() throws Exception {
        MainActivity1 main = AirportJobsTest.open("多日用车");
        View page = city(main, "北京");
        Activity calendar = calendar(main, page);
        tapDay(calendar, LocalDate.now().plusDays(1));
        tapDay(calendar, LocalDate.now().plusDays(2));
        // Confirming with only two days picked must be refused and leave the calendar open.
        calendar.findViewById(R.id.tv_dailyrental_price_info).performClick();
        assertEquals("请选择3天及以上日期", AppHost.toast());
        assertTrue(!calendar.isFinishing());
        // The page's date text stays empty because nothing was accepted.
        assertEquals("", text(page, R.id.txt_make_order_select_calendar));

        page.findViewById(R.id.layout_make_order_time).performClick();
        Activity time = AppHost.follow(shadowOf(main).getNextStartedActivity());
        ((TimePicker) time.findViewById(R.id.tp_several_time)).setHour(6);
        time.findViewById(R.id.tv_several_time_ok).performClick();
        assertEquals("请选择07:00至22:00之间的出发时间", AppHost.toast());
        assertTrue(!time.isFinishing());
        assertEquals("", text(page, R.id.txt_show_make_order_time));
        page.findViewById(R.id.btn_make_order).performClick();
        // With neither dates nor time set, tapping place starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Located at 天河城 in 广州, where several days are not open; 上海 picked in the picker: the page drops
     * the located pickup and looks places up in 上海, and the invoice page asks for 上海's hint.
     */
    @Test
    public void pickedCityIsTheOneTheBookingAndInvoicePagesUse() throws Exception {
        // A one-element array lets the server handler write the value the test reads later.
        String[] invoiceCity = {null};
        // The handler records the cityId the invoice screen sends and answers with an empty
        // success.
        AppHost.server.on("/passenger/applyInvoiceTip", f -> {
            invoiceCity[0] = f.get("cityId");
            return Json.obj("returnCode", "0", "msg", "");
        });
        LoginJobsTest.login("13760000001");
        // The device is placed in 广州, and the geocoder names that spot 天河城, so the page starts
        // with that pickup.
        SocketJobsTest.locate(23.1321, 113.3270);
        AirportJobsTest.geocoder(AirportJobsTest.address("天河城", "广州市", 23.1321, 113.3270));
        MainActivity1 main = HomeJobsTest.start();
        // Waits until the stored city is 广州 before opening the tab, so the page starts from the
        // located city.
        AppHost.await(() -> "广州".equals(PaxApp.store.getCity()));
        AirportJobsTest.byText(main.findViewById(R.id.tab), "多日用车").performClick();
        View located = ((Fragment) main.getCurrentFragment()).getView();
        AppHost.await(() -> text(located, R.id.txt_make_order_start_address).equals("天河城"));

        View page = city(main, "上海");
        // After 上海 is picked, the located pickup from another city is cleared.
        assertEquals("", text(page, R.id.txt_make_order_start_address));
        page.findViewById(R.id.txt_make_order_start_address).performClick();
        // The place picker opened from the pickup row shows the picked city.
        assertEquals("上海", text(AppHost.follow(shadowOf(main).getNextStartedActivity()), R.id.tv_location_city));
        Robolectric.buildActivity(InvoiceActivity.class).setup();
        AppHost.await(() -> invoiceCity[0] != null);
        // Checks the cityId field the invoice screen sent to the tip request.
        assertEquals("2", invoiceCity[0]);
    }

    // ---- the steps, each through the screens ----

    /**
     * Waits for the located city's car types or, where that city is not open, its dialog, which leads
     * to the city picker, where the city is picked (the car types of a city not open may fail to load
     * first: their dialog is left). Gives the page.
     */
    private static View city(MainActivity1 main, String name) throws Exception {
        View page = ((Fragment) main.getCurrentFragment()).getView();
        Dialog[] notOpen = new Dialog[1];
        // Each poll scans every shown dialog, because the not-open dialog and a failed car-type
        // load dialog may both be up.
        AppHost.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View content = d.isShowing() ? d.findViewById(R.id.dialogContent) : null;
                if (content != null && ((TextView) content).getText().toString().equals("当前城市未开通多日接送服务，请选择服务城市!")) notOpen[0] = d;
            }
            // Stops on whichever comes first: the not-open dialog, or car types loaded for an open
            // city.
            return notOpen[0] != null || text(page, R.id.tv_setting_car_type).equals("舒适型");
        });
        if (notOpen[0] != null) {
            // The dialog's left button leads to the city picker.
            notOpen[0].findViewById(R.id.left_bt).performClick();
            Activity picker = AppHost.follow(shadowOf(main).getNextStartedActivity());
            ListView cities = (ListView) picker.findViewById(R.id.lv_country_list);
            // Waits for the four cities the picker lists before matching by name.
            AppHost.await(() -> cities.getCount() == 4);
            for (int i = 0; i < cities.getCount(); i++) {
                if (name.equals(((CityBean.CityEntity) cities.getItemAtPosition(i)).cityName)) cities.performItemClick(null, i, i);
            }
        }
        // Either path ends only once the chosen city's car types have loaded.
        AppHost.await(() -> text(page, R.id.tv_setting_car_type).equals("舒适型"));
        return page;
    }

    /** Taps the date row until it opens the date picker: before the order limit has arrived, a tap only asks for it again. */
    private static Activity calendar(MainActivity1 main, View page) throws Exception {
        // A one-element array carries the started intent out of the polling lambda.
        Intent[] next = new Intent[1];
        AppHost.await(() -> {
            // The tap is repeated on every poll, since a tap made before the order limit arrives
            // only asks for it again.
            page.findViewById(R.id.layout_make_order_select_calendar).performClick();
            return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        return AppHost.follow(next[0]);
    }

    /** City, the next three days, 08:30, 望京SOHO to 国贸大厦; waits for the estimate. Gives the page. */
    private static View fill(MainActivity1 main) throws Exception {
        View page = city(main, "北京");
        Activity calendar = calendar(main, page);
        // The title states the 15-day limit the picker works to.
        assertEquals("请选择15天以内行程", text(calendar, R.id.tv_choose_title));
        LocalDate day = LocalDate.now().plusDays(1);
        // Tomorrow and the two days after, the three consecutive days the booking needs at least.
        for (int i = 0; i < 3; i++) tapDay(calendar, day.plusDays(i));
        calendar.findViewById(R.id.tv_dailyrental_price_info).performClick();
        // Only the first day is checked: if tomorrow is 5 March, the text before the first comma
        // is 3月5日.
        assertEquals(day.getMonthValue() + "月" + day.getDayOfMonth() + "日",
                text(page, R.id.txt_make_order_select_calendar).split(",")[0]);
        page.findViewById(R.id.layout_make_order_time).performClick();
        Activity time = AppHost.follow(shadowOf(main).getNextStartedActivity());
        TimePicker picker = (TimePicker) time.findViewById(R.id.tp_several_time);
        // The picker opens at 7:00; getMinute gives an int, so zero prints as 0.
        assertEquals("7:0", picker.getHour() + ":" + picker.getMinute());
        picker.setHour(8);
        picker.setMinute(30);
        time.findViewById(R.id.tv_several_time_ok).performClick();
        assertEquals("每日08:30", text(page, R.id.txt_show_make_order_time));
        AirportJobsTest.place(main, page.findViewById(R.id.txt_make_order_start_address), "望京SOHO", "北京市", 39.9900, 116.4800);
        AirportJobsTest.place(main, page.findViewById(R.id.txt_make_order_end_address), "国贸大厦", "北京市", 39.9087, 116.4605);
        // Three days at 42元 give 共126元; the estimate arrives only after both places are set.
        AppHost.await(() -> text(page, R.id.tv_setting_est_fee).equals("42元/天，共126元"));
        // The deposit shown is ￥37, against 126 × 30% = 37.8.
        assertEquals("车费订金 ￥37", text(page, R.id.price_txt) + " " + text(page, R.id.price_txt_para));
        return page;
    }

    /** Taps the day's cell on its month's card. */
    private static void tapDay(Activity calendar, LocalDate day) {
        // ll_container holds one CalendarCard per month shown.
        ViewGroup cards = (ViewGroup) calendar.findViewById(R.id.ll_container);
        for (int k = 0; k < cards.getChildCount(); k++) {
            View v = cards.getChildAt(k);
            // Skips anything that is not a card or that draws a different month.
            if (!(v instanceof CalendarCard) || ((CalendarCard) v).mShowDate.month != day.getMonthValue()) continue;
            // Cell index is the month's first weekday offset plus the day minus one: an offset of
            // 3 and day 10 give cell 12, column 5, row 1.
            int cell = DateUtil.getWeekDayFromDate(day.getYear(), day.getMonthValue()) + day.getDayOfMonth() - 1;
            // Cells are a seventh of the card's width, and a row is taken as three quarters of
            // that width; the tap lands at the cell's centre.
            float width = v.getWidth() / 7f, x = (cell % 7 + 0.5f) * width, y = (cell / 7 + 0.5f) * width * 3 / 4;
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same time and point make a single tap on the card.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            return;
        }
        // Fails the test when no card shows the day's month.
        throw new AssertionError("no month card for " + day);
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).getText().toString();
    }
}
