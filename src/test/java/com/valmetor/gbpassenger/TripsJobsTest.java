package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrelin.paxapp.activity.BusDailyrentalDriverRateListActivity;
import com.dalrelin.paxapp.activity.MySelfTripActivity;
import com.dalrelin.paxapp.adapter.BusTripAdapter;
import com.dalrelin.paxapp.adapter.MyTripAdapter1;
import com.dalrelin.paxapp.bean.HistoryTrip;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.AirportApi;
import server.OrderApi;
import server.PayApi;
import server.StandInServer;
import server.TripsApi;

/** My trips, business trips and the bus-charter line, each from MySelfTripActivity.start after an SMS login. */
@RunWith(RobolectricTestRunner.class)
public class TripsJobsTest {
    private static int phones = 0;
    private TripsApi trips;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void fresh() {
        PassengerUtils.cityId = "";
        trips = TripsApi.of(AppHost.server);
    }

    /**
     * Orders placed with the app's own calls and moved on by drivers and the bank. Current rows open
     * by kind and status: a call now on its way, a chartered car accepted and one on its way, a
     * several-days order with one day done. History rows by status and kind: a chartered order done,
     * a booking finished unpaid (pay button), one paid (rating button), a call now cancelled once its
     * driver set out. The daily, day-trip and cancelled details show their orders.
     */
    @Test
    public void myTripsRowsOpenTheirScreens() throws Exception {
        String phone = newPhone();
        LoginJobsTest.login(phone);
        OrderApi orders = OrderApi.of(AppHost.server);
        topUp(13 + 42);
        String cancelled = OrderJobsTest.placeOrder(false, false);
        orders.advance(cancelled);
        OrderJobsTest.cancel(cancelled);
        String paid = OrderJobsTest.placeOrder(true, false);
        OrderJobsTest.driverFinishes(paid);
        String onTheWay = OrderJobsTest.placeOrder(false, false);
        for (int i = 0; i < 3; i++) orders.advance(onTheWay);
        String unpaid = OrderJobsTest.placeOrder(true, false);
        OrderJobsTest.driverFinishes(unpaid);
        String accepted = AfterTripJobsTest.chartered("6", 3, 14), departed = AfterTripJobsTest.chartered("7", 3, 20);
        String done = AfterTripJobsTest.chartered("6", 3, 50);
        List<String> days = severalDays();
        topUp(42);
        OrderJobsTest.driverFinishes(days.get(0));

        Activity a = myTrips(phone, true);
        ListView lv = list(a, MyTripAdapter1.class);
        AppHost.await(() -> lv.getCount() == 10);
        assertEquals("望京SOHO 已完成1/3", text(row(lv, 1), R.id.tv_item_current_start_pos) + " "
                + text(row(lv, 4), R.id.tv_item_current_service_progress));
        assertEquals("MyOrderTrip " + onTheWay, open(a, lv, 1) + " " + ((com.valmetor.gbpassenger.domain.bean.TheOrder)
                last.getSerializableExtra("order")).orderNo());
        assertEquals("DailyOrderingActivity " + accepted, open(a, lv, 2) + " " + last.getStringExtra("charteredNo"));
        Activity ordering = AppHost.follow(last);
        AppHost.await(() -> text(ordering, R.id.tv_ordering_amount).equals("800"));
        assertEquals("DailypayedActivity " + departed, open(a, lv, 3) + " " + last.getStringExtra("charteredNo"));
        assertEquals("SeveralTripListActivity", open(a, lv, 4));
        Activity dayTrips = AppHost.follow(last);
        ListView dayRows = (ListView) dayTrips.findViewById(R.id.lv_several_trip);
        AppHost.await(() -> dayRows.getCount() == 3);
        dayRows.performItemClick(null, 0, 0);
        assertEquals("CompleteOrderDetailActivity " + days.get(0), started(dayTrips) + " " + last.getStringExtra("orderNo"));
        Activity day = AppHost.follow(last);
        AppHost.await(() -> text(day, R.id.tv_complete_detail_fee).equals("￥42"));

        assertEquals("DailyServiceCompleteActivity " + done, open(a, lv, 6) + " " + last.getStringExtra("charteredNo"));
        Activity complete = AppHost.follow(last);
        AppHost.await(() -> text(complete, R.id.tv_service_complete_money).equals("收取金额￥800"));
        assertEquals("CompleteOrderDetailActivity " + unpaid, open(a, lv, 7) + " " + last.getStringExtra("orderNo"));
        assertEquals("请支付￥42 支付", text(row(lv, 7), R.id.tv_item_his_book_cancel_time) + " " + text(row(lv, 7), R.id.tv_item_his_to_evaluate));
        row(lv, 7).findViewById(R.id.tv_item_his_to_evaluate).performClick();
        assertEquals("PostPayActivity " + unpaid, started(a) + " " + last.getStringExtra("orderNo"));
        assertEquals("CompleteOrderDetailActivity " + paid, open(a, lv, 8) + " " + last.getStringExtra("orderNo"));
        assertEquals("待评价", text(row(lv, 8), R.id.tv_item_his_to_evaluate));
        row(lv, 8).findViewById(R.id.tv_item_his_to_evaluate).performClick();
        assertEquals("DriverRateActivity " + paid, started(a) + " " + last.getStringExtra("orderNo"));
        assertEquals("CancelOrderDetailActivity " + cancelled, open(a, lv, 9) + " " + last.getStringExtra("orderNo"));
        Activity cancel = AppHost.follow(last);
        AppHost.await(() -> text(cancel, R.id.tv_cancel_detail_fee).equals("￥13"));
        assertEquals("望京SOHO", text(cancel, R.id.tv_cancel_detail_start_position));
    }

    /** History rows name their status as the trip screens do: a cancelled call now 已取消, a paid one 已结算. */
    @Test
    public void historyRowsNameTheirStatus() throws Exception {
        String phone = newPhone();
        LoginJobsTest.login(phone);
        topUp(42);
        OrderJobsTest.driverFinishes(OrderJobsTest.placeOrder(false, false));
        OrderJobsTest.cancel(OrderJobsTest.placeOrder(false, false));
        ListView lv = list(myTrips(phone, true), MyTripAdapter1.class);
        AppHost.await(() -> lv.getCount() == 4);
        assertEquals("已取消 已结算", text(row(lv, 2), R.id.tv_item_his_service_status) + " " + text(row(lv, 3), R.id.tv_item_his_service_status));
    }

    /** A several-days order with a day under way can't be cancelled (113): no day is, and the deposit stays taken. */
    @Test
    public void severalDaysOrderWithADayUnderWayStays() throws Exception {
        LoginJobsTest.login(newPhone());
        List<String> days = severalDays();
        OrderApi orders = OrderApi.of(AppHost.server);
        for (int i = 0; i < 3; i++) orders.advance(days.get(0));
        Object id = orders.trip(days.get(0)).order.get("multiOrderId");
        Object[] got = {null};
        PassengerApi.asynCancelOrder(PaxApp.instance.user.token, "0", String.valueOf(id), "M" + id, "12", r -> got[0] = r);
        AppHost.await(() -> got[0] != null);
        assertEquals("113 10 0.0", ((JSONObject) got[0]).getString("returnCode") + " " + orders.trip(days.get(1)).status + " "
                + server.DailyApi.of(AppHost.server).balance(PaxApp.instance.user.token));
    }

    /** History comes ten at a time: scrolling to the bottom loads the next page, then says there is no more. */
    @Test
    public void myTripsHistoryPages() throws Exception {
        String phone = newPhone();
        LoginJobsTest.login(phone);
        List<String> placed = new ArrayList<>();
        // each call now asked for again replaces the one still waiting; the last is cancelled
        for (int k = 1; k <= 12; k++) placed.add(OrderJobsTest.placeOrder(false, false));
        OrderJobsTest.cancel(placed.get(11));
        Activity a = myTrips(phone, true);
        ListView lv = list(a, MyTripAdapter1.class);
        AppHost.await(() -> lv.getCount() == 12);
        assertEquals(placed.get(11), no(lv, 2));
        scrollToBottom(lv);
        AppHost.await(() -> lv.getCount() == 14);
        assertEquals(placed.get(0), no(lv, 13));
        Thread.sleep(2100);
        scrollToBottom(lv);
        assertEquals("没有更多数据!", AppHost.toast());
    }

    /**
     * Delete: a cancelled trip slides open to its delete button and is gone for good. A current trip's
     * row has no delete, and an unpaid one (44, listed in history with its pay button) does not slide.
     */
    @Test
    public void deleteOnlyFinishedTrips() throws Exception {
        String phone = newPhone();
        LoginJobsTest.login(phone);
        String current = OrderJobsTest.placeOrder(false, false);
        for (int i = 0; i < 3; i++) OrderApi.of(AppHost.server).advance(current);
        OrderJobsTest.cancel(OrderJobsTest.placeOrder(true, false));
        String unpaid = OrderJobsTest.placeOrder(true, false);
        OrderJobsTest.driverFinishes(unpaid);
        Activity a = myTrips(phone, true);
        ListView lv = list(a, MyTripAdapter1.class);
        AppHost.await(() -> lv.getCount() == 5);
        settle();
        assertEquals(null, shown(lv, 1).findViewById(R.id.ll_item_his_delete));
        View unpaidRow = shown(lv, 3);
        assertEquals(0, swipe(lv, unpaidRow));
        View cancelled = shown(lv, 4);
        assertTrue(swipe(lv, cancelled) < 0);
        cancelled.findViewById(R.id.ll_item_his_delete).performClick();
        AppHost.await(() -> lv.getCount() == 4);
        ListView again = list(myTrips(phone, true), MyTripAdapter1.class);
        AppHost.await(() -> again.getCount() == 4);
        assertEquals(unpaid, no(again, 3));
    }

    /** Business trips: the business tab lists the organisation's trips only; the bus page waits for a business account. */
    @Test
    public void businessTrips() throws Exception {
        String phone = newPhone();
        LoginJobsTest.login(phone);
        String cancelled = OrderJobsTest.placeOrder(false, true);
        OrderJobsTest.cancel(cancelled);
        String business = OrderJobsTest.placeOrder(false, true);
        for (int i = 0; i < 3; i++) OrderApi.of(AppHost.server).advance(business);
        OrderJobsTest.placeOrder(true, false);
        trips.addBusOrder(AppHost.server.user(phone), 10, "2026-12-20 08:00", "起点", "终点", "116.4,39.9", "117.2,39.1", "1:1");
        Activity a = myTrips(phone, false);
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_myself_container)).getCurrentItem());
        ListView lv = list(a, MyTripAdapter1.class, R.id.lv_business_showtrip);
        AppHost.await(() -> lv.getCount() == 4);
        assertEquals("MyOrderTrip " + business, open(a, lv, 1) + " " + ((com.valmetor.gbpassenger.domain.bean.TheOrder)
                last.getSerializableExtra("order")).orderNo());
        assertEquals("CancelOrderDetailActivity " + cancelled, open(a, lv, 3) + " " + last.getStringExtra("orderNo"));
        a.findViewById(R.id.tv_business_container_bus).performClick();
        settle();
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_business_trip_container)).getCurrentItem());
        assertEquals(2, list(a, BusTripAdapter.class).getCount());
    }

    /** The bus list of a business account: each status opens its own screen, filled from the bus API. */
    @Test
    public void busTripsOpenByStatus() throws Exception {
        String phone = newPhone();
        String[] g = busOrders(phone, 10, 20, 30, 60, 90);
        Activity a = busTrips(phone);
        ListView lv = list(a, BusTripAdapter.class);
        AppHost.await(() -> lv.getCount() == 7);
        assertEquals("待服务 待预付 待确认", text(row(lv, 1), R.id.tv_item_current_service_status) + " "
                + text(row(lv, 2), R.id.tv_item_current_service_status) + " " + text(row(lv, 3), R.id.tv_item_current_service_status));
        assertEquals("BusDailypayedActivity " + g[2], open(a, lv, 1) + " " + last.getStringExtra("orderNoGroup"));
        Activity paid = AppHost.follow(last);
        AppHost.await(() -> text(paid, R.id.tv_payed_order_status_and_money).equals("3700"));
        assertEquals("BusDailyOrderingActivity " + g[1], open(a, lv, 2) + " " + last.getStringExtra("orderNoGroup"));
        Activity ordering = AppHost.follow(last);
        AppHost.await(() -> text(ordering, R.id.tv_ordering_amount).equals("3700"));
        assertEquals(2, ((ListView) ordering.findViewById(R.id.lv_ordering_drivers)).getCount());
        assertEquals("BusCheckPendingActivity", open(a, lv, 3));
        Activity pending = AppHost.follow(last);
        AppHost.await(() -> text(pending, R.id.tv_estimate_total_price).equals("3700"));
        assertEquals("起点10", text(pending, R.id.tv_up_loc));
        assertEquals("BusCancelOrderDetailActivity", open(a, lv, 5));
        assertEquals("BusDailyServiceCompleteActivity " + g[3], open(a, lv, 6) + " " + last.getStringExtra("orderNoGroup"));
        Activity done = AppHost.follow(last);
        AppHost.await(() -> text(done, R.id.tv_service_complete_money).equals("收取金额￥3700"));
    }

    /** Paying the deposit of a dispatched order moves it on and opens the paid screen. */
    @Test
    public void payBusOrder() throws Exception {
        String phone = newPhone();
        String g = busOrders(phone, 20)[0];
        Activity a = busTrips(phone);
        ListView lv = list(a, BusTripAdapter.class);
        AppHost.await(() -> lv.getCount() == 3);
        open(a, lv, 1);
        Activity ordering = AppHost.follow(last);
        AppHost.await(() -> text(ordering, R.id.tv_ordering_amount).equals("3700"));
        ordering.findViewById(R.id.tv_ordering_pay_order).performClick();
        AppHost.await(ordering::isFinishing);
        assertEquals(30, trips.busOrder(g).status);
        assertEquals("BusDailypayedActivity " + g, started(ordering) + " " + last.getStringExtra("orderNoGroup"));
    }

    /** Cancelling a paid order: the penalty is shown first, a reason is chosen, then it is in history with its detail. */
    @Test
    public void cancelPaidBusOrder() throws Exception {
        String phone = newPhone();
        String g = busOrders(phone, 30)[0];
        Activity a = busTrips(phone);
        ListView lv = list(a, BusTripAdapter.class);
        AppHost.await(() -> lv.getCount() == 3);
        open(a, lv, 1);
        Activity paid = AppHost.follow(last);
        AppHost.await(() -> text(paid, R.id.tv_payed_order_status_and_money).equals("3700"));
        paid.findViewById(R.id.tv_payed_cancel).performClick();
        AppHost.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("订单已预付，现在取消将扣除违约金740元，是否继续？",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ShadowActivity.IntentForResult toReason = shadowOf(paid).getNextStartedActivityForResult();
        Activity reason = AppHost.follow(toReason.intent);
        ListView reasons = (ListView) reason.findViewById(R.id.lv_reason_show);
        AppHost.await(() -> reasons.getCount() > 1);
        reasons.performItemClick(row(reasons, 1), 1, 1);
        reason.findViewById(R.id.tv_reason_submit).performClick();
        AppHost.await(reason::isFinishing);
        assertEquals(90, trips.busOrder(g).status);
        shadowOf(paid).receiveResult(toReason.intent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
        settle();
        assertTrue(paid.isFinishing());

        Activity b = busTrips(phone);
        ListView again = list(b, BusTripAdapter.class);
        AppHost.await(() -> again.getCount() == 3);
        assertEquals("BusCancelOrderDetailActivity", open(b, again, 2));
        Activity detail = AppHost.follow(last);
        AppHost.await(() -> text(detail, R.id.tv_cancel_detail_fee).equals("￥740"));
        assertEquals("等待时间太长 起点30", text(detail, R.id.tv_cancel_detail_num) + " "
                + text(detail, R.id.tv_cancel_detail_start_position));
    }

    /** A finished order: its cars, one car's fee and trip detail, and the order's messages. */
    @Test
    public void finishedBusOrderDetailAndMessages() throws Exception {
        String phone = newPhone();
        String g = busOrders(phone, 60)[0];
        Activity a = busTrips(phone);
        ListView lv = list(a, BusTripAdapter.class);
        AppHost.await(() -> lv.getCount() == 3);
        open(a, lv, 2);
        Activity done = AppHost.follow(last);
        ListView cars = (ListView) done.findViewById(R.id.lv_service_complete_drivers);
        AppHost.await(() -> cars.getCount() == 2);
        cars.performItemClick(row(cars, 1), 1, 1);
        int car = trips.busOrder(g).cars.get(1).orderId;
        assertEquals("BusCompleteOrderDetailActivity " + car, started(done) + " " + last.getIntExtra("orderId", 0));
        Activity detail = AppHost.follow(last);
        AppHost.await(() -> text(detail, R.id.tv_complete_detail_fee).equals("￥2200"));
        assertEquals("33座大巴", text(detail, R.id.tv_complete_detail_car_model));
        detail.findViewById(R.id.tv_complete_order_more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tv_pop_cancel_order_msg).performClick();
        assertTrue(!more.isShowing());
        Activity msg = AppHost.follow(shadowOf(detail).getNextStartedActivity());
        AppHost.await(() -> text(msg, R.id.tv_car_type).equals("33座大巴"));
        assertEquals("起点60 终点60 " + phone, text(msg, R.id.tv_order_info_up_addr) + " " + text(msg, R.id.tv_order_info_down_addr)
                + " " + text(msg, R.id.tv_pax_phone));
    }

    /** Rating a finished order's drivers one by one; once all are rated the list closes and the row drops its button. */
    @Test
    public void rateBusDrivers() throws Exception {
        String phone = newPhone();
        String g = busOrders(phone, 60)[0];
        Activity a = busTrips(phone);
        ListView lv = list(a, BusTripAdapter.class);
        AppHost.await(() -> lv.getCount() == 3);
        lv.getChildAt(2).findViewById(R.id.tv_item_his_to_evaluate).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<BusDailyrentalDriverRateListActivity> rates =
                Robolectric.buildActivity(BusDailyrentalDriverRateListActivity.class, toList.intent).setup();
        ListView drivers = (ListView) rates.get().findViewById(R.id.lv_dailyrental_list);
        for (int k = 0; k < 2; k++) {
            AppHost.await(() -> drivers.getCount() == 2); // the list empties on resume until its reload comes
            drivers.performItemClick(row(drivers, k), k, k);
            Activity rate = AppHost.follow(shadowOf(rates.get()).getNextStartedActivity());
            AppHost.await(() -> ((ViewGroup) rate.findViewById(R.id.ll_rate_container)).getChildCount() == 5);
            ((ViewGroup) rate.findViewById(R.id.ll_rate_container)).getChildAt(4 - k).performClick();
            rate.findViewById(R.id.tv_driver_rate_submit).performClick();
            AppHost.await(rate::isFinishing);
            assertEquals("提交成功！", AppHost.toast());
            assertEquals(5 - k, trips.busOrder(g).cars.get(k).score);
            rates.pause().resume();
            settle();
        }
        AppHost.await(rates.get()::isFinishing);
        shadowOf(a).receiveResult(toList.intent, shadowOf(rates.get()).getResultCode(), shadowOf(rates.get()).getResultIntent());
        settle();
        assertEquals(View.GONE, row(lv, 2).findViewById(R.id.tv_item_his_to_evaluate).getVisibility());
    }

    /** A bus answer signed with another key is refused by the server; the bus page shows its message and no trips. */
    @Test
    public void badSignatureRefused() throws Exception {
        String phone = newPhone();
        busOrders(phone, 10);
        trips.setAppKey("ANOTHER_KEY");
        try {
            Activity a = busTrips(phone);
            AppHost.await(() -> "签名校验失败".equals(AppHost.toast()));
            assertEquals(2, list(a, BusTripAdapter.class).getCount());
        } finally {
            trips.setAppKey(TripsApi.APP_KEY);
        }
    }

    private static Intent last;

    /** Marks the phone's account business and books a two-car bus order for each status given. */
    private String[] busOrders(String phone, int... statuses) {
        StandInServer.User u = AppHost.server.user(phone);
        u.business = true;
        String[] groups = new String[statuses.length];
        for (int k = 0; k < statuses.length; k++) {
            groups[k] = trips.addBusOrder(u, 10, "2026-12-20 08:00", "起点" + statuses[k], "终点" + statuses[k],
                    "116.4,39.9", "117.2,39.1", "1:1", "2:1").orderNoGroup;
            if (statuses[k] >= 20 && statuses[k] != 90) trips.dispatch(groups[k]);
            if (statuses[k] > 20) trips.setBusStatus(groups[k], statuses[k]);
        }
        return groups;
    }

    /** My trips on the business tab, its bus title tapped. */
    private static Activity busTrips(String phone) throws Exception {
        Activity a = myTrips(phone, false);
        a.findViewById(R.id.tv_business_container_bus).performClick();
        settle();
        return a;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The row on screen at that position, scrolled to first. */
    private static View shown(ListView lv, int position) {
        lv.setSelection(position);
        settle();
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** Drags the row leftwards with a finger; gives how far its surface (the last child) moved. */
    private static int swipe(ListView lv, View row) {
        float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x - 40 * k, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        settle();
        return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1).getLeft();
    }

    /** Shows the last row, then drags the list up a little, as a finger at the bottom does. */
    private static void scrollToBottom(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        settle();
        float x = lv.getWidth() / 2f, y = lv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 5; k++) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x, y - 20 * k, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 100, 0));
        settle();
    }

    /** A bank top-up of the logged-in user's balance. */
    static void topUp(double amount) {
        PayApi.of(AppHost.server).addCharge(PaxApp.instance.user.token, amount, "微信", 0);
    }

    /**
     * A several-days order (the next three days at 08:30, 望京SOHO to 国贸大厦, 42 yuan a day) by the
     * logged-in user, placed with the several-days page's call after a top-up of its deposit; gives its day trips.
     */
    @SuppressWarnings("unchecked")
    private static List<String> severalDays() throws Exception {
        LocalDate day = LocalDate.now().plusDays(1);
        String dates = day + "," + day.plusDays(1) + "," + day.plusDays(2), me = PaxApp.instance.user.userName;
        topUp(37);
        JSONObject placed = AfterTripJobsTest.call(cb -> PassengerApi.placeNormalOrder(PaxApp.instance.user.token, "1", dates, dates,
                "08:30:00", "", me, "116.48", "39.99", "116.4605", "39.9087", "望京SOHO", "国贸大厦", "1", "10", "0", "1", "126", "", "37",
                "0", "1", "", "", "", "", "北京", "北京", me, "", cb));
        return (List<String>) AirportApi.multiOrder(AppHost.server, placed.getString("multiOrderNo")).get("trips");
    }

    /** The order number of a history row. */
    private static String no(ListView lv, int position) {
        return ((HistoryTrip.HistoryTripListEntity) lv.getItemAtPosition(position)).orderNo;
    }

    private static String newPhone() {
        return "13671" + String.format("%06d", phones++);
    }

    /** Logs in and opens my trips the way the home screen's prompt does; personal or business tab. */
    private static Activity myTrips(String phone, boolean personal) throws Exception {
        Activity login = LoginJobsTest.login(phone);
        MySelfTripActivity.start(login, personal, false);
        return AppHost.follow(shadowOf(login).getNextStartedActivity());
    }

    /** Taps the row and gives the simple name of the screen it starts. */
    private static String open(Activity a, ListView lv, int position) {
        lv.performItemClick(row(lv, position), position, position);
        return started(a);
    }

    private static String started(Activity a) {
        last = shadowOf(a).getNextStartedActivity();
        return last == null ? null : last.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a, Class<?> adapter) {
        return list(a, adapter, 0);
    }

    /** The list with that kind of adapter (and that id, unless 0). */
    private static ListView list(Activity a, Class<?> adapter, int id) {
        List<View> all = new ArrayList<>();
        collect(a.getWindow().getDecorView(), all);
        for (View v : all)
            if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter()) && (id == 0 || v.getId() == id)) return (ListView) v;
        throw new AssertionError("no list of " + adapter.getSimpleName());
    }

    private static void collect(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }
}
