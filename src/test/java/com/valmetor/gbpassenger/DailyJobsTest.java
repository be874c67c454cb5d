/*
 * Drives the daily and half-day rental booking through Robolectric against the server that AppHost
 * starts, using DailyApi both to read what the server stored and to change its state mid-test.
 * Each test calls home() first, which logs in a phone number of its own, passes the guide, chooses
 * Beijing in the several-days tab's city picker and keeps the daily tab's view in the field tab.
 * book() then fills cars, time and pickup, and placeOrder() returns the next screen's intent.
 * pending() and accepted() build the pending page, while DailyApi.respond, setBalance, setCard and
 * setStatus act on the server so the app's next poll sees the change. Pending controllers are
 * destroyed by the test that built them.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.CancelReasonActivity;
import com.dalrelin.paxapp.activity.CompletionCreditCardActivity;
import com.dalrelin.paxapp.activity.DailyOrderingActivity;
import com.dalrelin.paxapp.activity.DailyServiceCompleteActivity;
import com.dalrelin.paxapp.activity.DailypayedActivity;
import com.dalrelin.paxapp.activity.DailyrentalDriverRateListActivity;
import com.dalrelin.paxapp.activity.DriverRateActivity;
import com.dalrelin.paxapp.activity.OrderPendingActivity;
import com.dalrelin.paxapp.activity.CityPickerActivity;
import com.dalrelin.paxapp.bean.CityBean;
import com.dalrelin.paxapp.home.DailyServFragment1;
import com.dalrelin.paxapp.home.MainActivity1;
import com.valmetor.gbpassenger.utils.PassengerUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import server.DailyApi;

/**
 * The daily and half-day rental jobs, each from the app's start: login, the several-days tab's
 * city picker (the only screen that fills the city table), then the 包天用车 tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyJobsTest {
    /**
     * Filled by home(), and used by every helper that clicks on the home screen or reads the
     * screens it started.
     */
    private MainActivity1 main;
    /**
     * The daily tab's root view, set at the end of home() once its car types have loaded.
     */
    private View tab;
    /**
     * The logged-in user's token, which DailyApi uses to find this user's orders, balance and
     * card.
     */
    private String token;
    private DailyApi daily;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /**
     * Runs before each test, so that a change to the server or to static state made by one test
     * does not carry over to the next.
     */
    @Before
    public void freshStart() {
        // The static city id outlives each test, so it is cleared and every test's home() chooses
        // the city again.
        PassengerUtils.cityId = "";
        daily = DailyApi.of(AppHost.server);
        // The server's minimum lead time in hours. refusals and paidOrderFinishedAndRated change
        // it, so it is set back to "2" here.
        daily.timeLimitHours = "2";
    }

    /** Full day then half day, a new rider (deleted again from the history), time, pickup, fee detail, order. */
    @Test
    public void bookHalfDayCar() throws Exception {
        home("13700000001");
        // The default combo is one full day, and one car of the first type makes the fee ￥800.
        assertEquals("单天 10小时/100公里", text(tab, R.id.tv_choose_combo));
        addCars(0, 1);
        AppHost.await(() -> text(tab, R.id.fee_number).equals("￥800"));

        // A new rider is typed in and confirmed, which both shows the rider on the page and adds
        // the rider to the history.
        Activity pax = open(R.id.layout_make_order_rider);
        type(pax, R.id.et_pax_name, "张三");
        type(pax, R.id.et_pax_phone, "13912345678");
        pax.findViewById(R.id.tv_pax_confirm).performClick();
        assertEquals("张三", text(tab, R.id.txt_show_make_order_rider));
        pax = open(R.id.layout_make_order_rider);
        ListView riders = (ListView) pax.findViewById(R.id.lv_pax_history);
        // The history then holds two entries, with the new rider at position 1.
        AppHost.await(() -> riders.getCount() == 2);
        // The row is built straight from the adapter, so its delete button can be clicked without
        // the list being laid out.
        View row = riders.getAdapter().getView(1, null, riders);
        assertEquals("张三", text(row, R.id.name));
        row.findViewById(R.id.delete).performClick();
        AppHost.await(() -> riders.getCount() == 1);
        assertEquals("删除历史联系人成功", AppHost.toast());
        pax.findViewById(R.id.iv_pax_back).performClick();

        // 130 minutes ahead clears the 2-hour lead time set in freshStart. The returned time has
        // its seconds set to zero, so it can be compared with the server's timestamp.
        Calendar at = pickTime(130);
        pickPickup();
        Activity combo = open(R.id.layout_choose_daily_half_combo);
        ((ListView) combo.findViewById(R.id.lv_choose_combo)).performItemClick(null, 1, 1);
        assertEquals("半天 5小时/50公里", text(tab, R.id.tv_choose_combo));
        AppHost.await(() -> text(tab, R.id.fee_number).equals("￥450"));
        Activity fee = open(R.id.go_fee_detail);
        assertEquals("450", text(fee, R.id.fee_total));
        assertTrue(AppHost.screen(fee).contains("\"半天套餐(5小时/50公里)\""));

        // The order button goes to OrderPendingActivity, which is not started here: the test reads
        // the server's record instead.
        assertEquals(OrderPendingActivity.class.getName(), placeOrder().getComponent().getClassName());
        DailyApi.Order o = daily.lastOrder(token);
        // bookingDate is stored in epoch seconds. The chosen time's milliseconds are divided by
        // 1000, so a booking made at 10:10:00 matches the stored value only because pickTime set
        // the seconds to zero.
        assertEquals("7 张三 13912345678 建国门外大街1号国贸大厦 " + at.getTimeInMillis() / 1000,
                o.serviceType + " " + o.riderName + " " + o.riderPhone + " " + o.startAddr + " " + o.bookingDate);
    }

    /** Pending: the first poll, cancel with no driver; then one driver, continue finding, the rest answer and it is accepted. */
    @Test
    public void pendingCancelContinueAccept() throws Exception {
        home("13700000002");
        book(2);
        // Two cars are booked and no driver has answered yet, so the first poll's text reports two
        // cars and zero drivers.
        ActivityController<OrderPendingActivity> first = pending(placeOrder());
        AppHost.await(() -> text(first.get(), R.id.tv_pending_first_showcar).equals("您预订2辆舒适型，指定0位司机，"));
        first.get().findViewById(R.id.tv_pending_cancel).performClick();
        AppHost.await(first.get()::isFinishing);
        // Status 60 is what the server holds after the cancel.
        assertEquals(60, daily.lastOrder(token).status);
        // The controller is destroyed here, ending that page's polling thread before the second
        // order is placed.
        first.pause().stop().destroy();

        Thread.sleep(3000); // the order button takes one tap in 3 s
        ActivityController<OrderPendingActivity> second = pending(placeOrder());
        OrderPendingActivity p = second.get();
        // The server's latest order for this token is the new one, and its number is used to send
        // answers to it.
        String no = daily.lastOrder(token).no;
        // One car answers, and the test waits until the page shows it.
        daily.respond(no, "1", 1);
        AppHost.await(() -> text(p, R.id.tv_pop_pending_order_car).equals("响应此订单车辆：1辆舒适型"));
        // Sets the round's countdown to its last second, so the next tick ends the round and shows
        // the choice of accepting or searching again.
        windCountdown(p);
        AppHost.await(() -> p.findViewById(R.id.layout_pending_second_showcar).getVisibility() == View.VISIBLE);
        // The continue button shows the number of searches left, which drops from 2 to 1 when
        // clicked, matching the remaining count on the server.
        assertEquals("继续找(2次)", text(p, R.id.tv_pop_pending_order_continue));
        p.findViewById(R.id.tv_pop_pending_order_continue).performClick();
        AppHost.await(() -> text(p, R.id.tv_pop_pending_order_continue).equals("继续找(1次)"));
        assertEquals(1, daily.order(no).remaining);

        // A second answering car brings the answers to the two cars booked, and the page moves on
        // to the ordering screen by itself.
        daily.respond(no, "1", 1);
        AppHost.await(p::isFinishing);
        // The intent is read before destroy, and it has to carry the order number as charteredNo.
        Intent next = shadowOf(p).getNextStartedActivity();
        second.pause().stop().destroy();
        assertEquals(DailyOrderingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(no, next.getStringExtra("charteredNo"));
        // Status 14 with two cars is the server's record of the accepted order.
        assertEquals(14, daily.order(no).status);
        assertEquals(2, daily.order(no).cars.size());
    }

    /** More than 10 cars is refused by the page; a time under the server's lead time by the server (195); accepting when the answering driver has withdrawn by the server (161). */
    @Test
    public void refusals() throws Exception {
        home("13700000003");
        // Eleven cars are over the page's limit of ten, so the page refuses with a toast and never
        // sends the order.
        book(11);
        tab.findViewById(R.id.btn_make_order).performClick();
        assertEquals("一次最多预订10辆车", AppHost.toast());
        // One car is removed, leaving ten. The lead time is then raised to 3 hours, so the booking
        // time 130 minutes ahead now falls short by 50 minutes and the server refuses it.
        tab.findViewById(R.id.layout_car_type_list).findViewById(R.id.iv_sub_car_item).performClick();
        daily.timeLimitHours = "3";
        // Waits out the order button's 3-second tap delay, so the next tap is handled.
        Thread.sleep(3000);
        tab.findViewById(R.id.btn_make_order).performClick();
        AppHost.await(() -> showing("请预约3小时以后的用车时间") != null);
        // The server refused, so no order was stored for this user.
        assertNull(daily.lastOrder(token));
        showing("请预约3小时以后的用车时间").findViewById(R.id.left_bt).performClick();

        // Back at 2 hours, the same 130-minute booking is accepted.
        daily.timeLimitHours = "2";
        Thread.sleep(3000);
        ActivityController<OrderPendingActivity> c = pending(placeOrder());
        OrderPendingActivity p = c.get();
        String no = daily.lastOrder(token).no;
        daily.respond(no, "1", 1);
        AppHost.await(() -> text(p, R.id.tv_pop_pending_order_car).equals("响应此订单车辆：1辆舒适型"));
        windCountdown(p);
        AppHost.await(() -> p.findViewById(R.id.tv_pop_pending_order_accept).getVisibility() == View.VISIBLE);
        // The car that answered is withdrawn on the server after the accept button appears, so
        // accepting now fails on the server.
        daily.respond(no, "1", -1);
        p.findViewById(R.id.tv_pop_pending_order_accept).performClick();
        AppHost.await(() -> "未筛选到司机！".equals(AppHost.toast()));
        // After the failure the page stays open, and the order keeps status 10.
        assertTrue(!p.isFinishing());
        assertEquals(10, daily.order(no).status);
        c.pause().stop().destroy();
    }

    /** No balance and no card: the recharge / bind card choices; after a recharge the deposit is paid; then the paid order is cancelled and refunded. */
    @Test
    public void payDepositThenCancel() throws Exception {
        home("13700000004");
        book(1);
        // Every car answers at once, so the order goes straight to the ordering page with one car
        // and a deposit of 800.
        Activity ordering = accepted(placeOrder());
        assertEquals("您预订1辆舒适型", text(ordering, R.id.tv_ordering_use_carnum));
        assertEquals("800", text(ordering, R.id.tv_ordering_amount));

        // With no balance and no card, paying fails and a popup offers two choices: recharge or
        // bind a card.
        ordering.findViewById(R.id.tv_ordering_pay_order).performClick();
        // The popup's content is only inflated after the server's answer, so the test waits until
        // its reason view exists.
        AppHost.await(() -> popup() != null && popup().getContentView().findViewById(R.id.tv_pop_pay_fail_reason) != null);
        View pop = popup().getContentView();
        assertEquals("账户余额不足，请充值或绑定信用卡后再支付", text(pop, R.id.tv_pop_pay_fail_reason));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_pop_pay_fail_two).getVisibility());
        pop.findViewById(R.id.tv_pop_pay_fail_bound_card).performClick();
        // Choosing to bind a card starts the card screen and closes the popup.
        assertEquals(CreditCardAddActivity.class.getName(), shadowOf(ordering).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!popup().isShowing());

        // A balance of 1000 covers the 800 deposit, leaving 200, which is checked below.
        daily.setBalance(token, 1000);
        Thread.sleep(3000); // the pay button takes one tap in 3 s
        ordering.findViewById(R.id.tv_ordering_pay_order).performClick();
        AppHost.await(ordering::isFinishing);
        // Paying finishes the ordering page, and the paid page it starts is followed.
        Activity paid = AppHost.follow(shadowOf(ordering).getNextStartedActivity());
        assertTrue(paid instanceof DailypayedActivity);
        ListView drivers = (ListView) paid.findViewById(R.id.lv_payed_drivers);
        AppHost.await(() -> drivers.getCount() == 1);
        assertEquals("800 您预订1辆舒适型", text(paid, R.id.tv_payed_order_status_and_money) + " " + text(paid, R.id.tv_payed_use_carnum));
        assertEquals(200.0, daily.balance(token), 0.001);

        paid.findViewById(R.id.tv_payed_cancel).performClick();
        // Cancel starts the reason screen for a result. The intent carries the cancel type and the
        // server's return code as string extras.
        Intent reason = startedForResult(paid, CancelReasonActivity.class);
        assertEquals("28 0", reason.getStringExtra("cancelType") + " " + reason.getStringExtra("returnCode"));
        Activity why = AppHost.follow(reason);
        type(why, R.id.edt_reason_input, "行程有变");
        why.findViewById(R.id.tv_reason_submit).performClick();
        AppHost.await(why::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(why).getResultCode());
        String no = daily.lastOrder(token).no;
        assertEquals(60, daily.order(no).status);
        // Cancelling gives status 60, and the balance returns to 1000, so the whole 800 was
        // refunded.
        assertEquals(1000.0, daily.balance(token), 0.001);
    }

    /** The pay refusals: card pre-authorisation failed (recharge only); card without expiry (complete the card). */
    @Test
    public void payRefusals() throws Exception {
        home("13700000005");
        book(1);
        Activity ordering = accepted(placeOrder());
        // A card whose pre-authorisation fails, with no balance. The popup then shows only the
        // recharge choice, with the one-button row visible and the two-button row gone.
        daily.setCard(token, "6225880112341234", "1230", true);
        ordering.findViewById(R.id.tv_ordering_pay_order).performClick();
        AppHost.await(() -> popup() != null && popup().getContentView().findViewById(R.id.tv_pop_pay_fail_reason) != null);
        View pop = popup().getContentView();
        assertEquals("账户余额不足，信用卡预授权失败，请充值后再支付", text(pop, R.id.tv_pop_pay_fail_reason));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_pop_pay_fail_one).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.ll_pop_pay_fail_two).getVisibility());
        pop.findViewById(R.id.tv_pop_pay_fail_go_charge).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(ordering).getNextStartedActivity().getComponent().getClassName());

        // A card without an expiry date, which makes the pay button finish the page with a toast
        // and open the card-completion screen.
        daily.setCard(token, "6225880112341234", null, false);
        Thread.sleep(3000);
        ordering.findViewById(R.id.tv_ordering_pay_order).performClick();
        AppHost.await(ordering::isFinishing);
        assertEquals("信用卡有效期为空,需要补全信息！", AppHost.toast());
        Activity card = AppHost.follow(shadowOf(ordering).getNextStartedActivity());
        assertTrue(card instanceof CompletionCreditCardActivity);
        // The completion screen shows only the card's last four digits, as stored on the server.
        AppHost.await(() -> text(card, R.id.tv_completion_credit_no).equals("**** **** **** 1234"));
        // Neither refusal paid, so the order keeps status 14.
        assertEquals(14, daily.lastOrder(token).status);
    }

    /** The paid order: its drivers; cancel under 2 hours asks first (153); once done, the finished order and rating each driver. */
    @Test
    public void paidOrderFinishedAndRated() throws Exception {
        // A 1-hour lead time lets the 65-minute booking through. It is still under 2 hours, so the
        // cancel below asks for confirmation first.
        daily.timeLimitHours = "1";
        home("13700000006");
        book(2, 65);
        Activity ordering = accepted(placeOrder());
        String no = daily.lastOrder(token).no;
        // 2000 covers two cars at 800 each, so paying succeeds on the first tap.
        daily.setBalance(token, 2000);
        ordering.findViewById(R.id.tv_ordering_pay_order).performClick();
        AppHost.await(ordering::isFinishing);
        // The paid page is built by hand and its controller kept, so pause and resume can make it
        // read the order again.
        ActivityController<DailypayedActivity> c = Robolectric.buildActivity(DailypayedActivity.class,
                shadowOf(ordering).getNextStartedActivity()).setup();
        DailypayedActivity paid = c.get();
        ListView drivers = (ListView) paid.findViewById(R.id.lv_payed_drivers);
        AppHost.await(() -> drivers.getCount() == 2);
        View car = drivers.getAdapter().getView(1, null, drivers);
        // Row 1 of the driver list has to show the car type and the plate of the server's second
        // car.
        assertEquals("舒适型 " + daily.order(no).cars.get(1).plate, text(car, R.id.tv_item_driver_msg_type) + " " + text(car, R.id.tv_item_driver_msg_plate));
        // With no car in the answer the summary is just "您预订".
        List<DailyApi.Car> answered = new ArrayList<>(daily.order(no).cars);
        // The server changes its data on other threads, so each edit of the car list holds the
        // server's lock. The copy taken before the clear is put back afterwards.
        synchronized (AppHost.server) { daily.order(no).cars.clear(); }
        // Pausing and resuming makes the page fetch the order again, so the emptied car list
        // reaches it.
        c.pause().resume();
        AppHost.await(() -> drivers.getCount() == 0);
        assertEquals("您预订", text(paid, R.id.tv_payed_use_carnum));
        synchronized (AppHost.server) { daily.order(no).cars.addAll(answered); }

        paid.findViewById(R.id.tv_payed_cancel).performClick();
        // The cancel dialog comes after a server answer, so the test waits until the latest
        // alert's message begins with "距用车".
        AppHost.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("距用车"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("距用车时间不足2小时，现在取消将扣除违约金￥320", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent reason = startedForResult(paid, CancelReasonActivity.class);
        // The confirmed cancel still goes to the reason screen, but with type 29 and return code
        // 153.
        assertEquals("29 153", reason.getStringExtra("cancelType") + " " + reason.getStringExtra("returnCode"));

        // Status 50 on the server, read again on resume, makes the paid page finish by itself.
        daily.setStatus(no, 50);
        c.pause().resume();
        AppHost.await(paid::isFinishing);
        // The finished order as the trip list opens it (charteredId, charteredNo).
        Activity done = AppHost.follow(new Intent(main, DailyServiceCompleteActivity.class)
                .putExtra("charteredId", String.valueOf(daily.order(no).id)).putExtra("charteredNo", no));
        ListView cars = (ListView) done.findViewById(R.id.lv_service_complete_drivers);
        AppHost.await(() -> cars.getCount() == 2);
        // The charge shown is the total for both cars, 2 × 800 = 1600.
        assertEquals("收取金额￥1600", text(done, R.id.tv_service_complete_money));
        View first = cars.getAdapter().getView(0, null, cars);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_item_driver_msg_evaluate).getVisibility());
        first.findViewById(R.id.tv_item_driver_msg_evaluate).performClick();
        Intent rateIt = shadowOf(done).getNextStartedActivity();
        assertEquals(daily.order(no).cars.get(0).orderNo, rateIt.getStringExtra("orderNo"));
        Activity rate = AppHost.follow(rateIt);
        View stars = rate.findViewById(R.id.ll_rate_container);
        // A single down event at x = width − 1 and y = 1, near the right edge of the star row,
        // sets a rating before submitting.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() - 1, 1, 0));
        rate.findViewById(R.id.tv_driver_rate_submit).performClick();
        AppHost.await(rate::isFinishing);
        // Only the first car is rated, so the list of drivers still to rate has to hold one entry,
        // the second car.
        assertTrue(daily.order(no).cars.get(0).rated);

        // The drivers still to rate, as the trip list opens them (orderNo).
        Activity toRate = AppHost.follow(new Intent(main, DailyrentalDriverRateListActivity.class).putExtra("orderNo", no));
        ListView left = (ListView) toRate.findViewById(R.id.lv_dailyrental_list);
        AppHost.await(() -> left.getCount() == 1);
        left.performItemClick(null, 0, 0);
        Intent next = shadowOf(toRate).getNextStartedActivity();
        assertEquals(DriverRateActivity.class.getName(), next.getComponent().getClassName());
        DailyApi.Car second = daily.order(no).cars.get(1);
        // The rating screen gets the second car's driver name and order number as extras.
        assertEquals(second.driverName + " " + second.orderNo, next.getStringExtra("myDriverName") + " " + next.getStringExtra("orderNo"));
    }

    // ---- the way there ----

    /** Logs in, starts the app, picks 北京 where the several-days tab asks for a city, opens the daily tab. */
    private void home(String phone) throws Exception {
        LoginJobsTest.login(phone);
        // Read right after login, while the app's user object holds this login's token.
        token = PaxApp.instance.user.token;
        Activity front = AppHost.launch();
        if (!(front instanceof MainActivity1)) {
            // On a first start the guide pager comes first. Every page the pager holds with a
            // click listener is clicked, and the screen that starts is followed.
            ViewPager pager = (ViewPager) front.findViewById(R.id.vp_explain_show);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
            }
            front = AppHost.follow(shadowOf(front).getNextStartedActivity());
        }
        main = (MainActivity1) front;
        // The test waits until all six home tabs exist. Index 2 is the several-days tab and index
        // 3 is the daily tab.
        AppHost.await(() -> tabs().getChildCount() == 6);
        tabs().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The city is chosen in the picker that this tab's not-open dialog opens (the dialog shows
        // only while the city list has not arrived: then the picker is started as it starts it).
        Dialog notOpen = showing("当前城市未开通多日接送服务，请选择服务城市!");
        // The intent that is used when the not-open dialog does not appear.
        Intent pick = new Intent(main, CityPickerActivity.class).putExtra("firstLoc", true).putExtra("serviceType", "10");
        if (notOpen != null) {
            notOpen.findViewById(R.id.left_bt).performClick();
            pick = shadowOf(main).getNextStartedActivity();
        }
        // The city list arrives from the server, so the test waits until the adapter exists and
        // has rows.
        Activity picker = AppHost.follow(pick);
        ListView cities = (ListView) picker.findViewById(R.id.lv_country_list);
        AppHost.await(() -> cities.getAdapter() != null && cities.getCount() > 0);
        for (int i = 0; i < cities.getCount(); i++) {
            // The loop goes on after a match, so every row named 北京 is clicked.
            if ("北京".equals(((CityBean.CityEntity) cities.getItemAtPosition(i)).cityName)) cities.performItemClick(null, i, i);
        }
        tabs().getChildAt(3).performClick();
        // The daily tab is ready once its fragment is attached and the three car-type rows have
        // been added.
        AppHost.await(() -> dailyTab() != null && ((ViewGroup) dailyTab().findViewById(R.id.layout_car_type_list)).getChildCount() == 3);
        tab = dailyTab();
        // The combos come after the car types (and after the lead time, asked for alongside them).
        AppHost.await(() -> !text(tab, R.id.tv_choose_combo).isEmpty());
    }

    /** Full day, cars of the first type, the user as rider, a time 130 minutes ahead, a pickup. */
    private void book(int cars) throws Exception {
        book(cars, 130);
    }

    private void book(int cars, int minutesAhead) throws Exception {
        // Always the first car-type row; book(1) and book(11) differ only in the number of clicks.
        addCars(0, cars);
        pickTime(minutesAhead);
        pickPickup();
    }

    private void addCars(int row, int count) {
        // Each click on the row's add button adds one car, so count is the number of cars added.
        for (int i = 0; i < count; i++) {
            ((ViewGroup) tab.findViewById(R.id.layout_car_type_list)).getChildAt(row).findViewById(R.id.iv_add_car_item).performClick();
        }
    }

    private Calendar pickTime(int minutesAhead) throws Exception {
        Activity picker = open(R.id.layout_make_order_time);
        // Calendar.add carries over into the hour and the date, so a time past midnight lands on
        // the next day.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesAhead);
        // The pickers work in whole minutes, so seconds and milliseconds are zeroed to make the
        // returned time equal to the booking the page sends.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        ((DatePicker) picker.findViewById(R.id.dp_daily_date)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.tp_daily_time)).setHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) picker.findViewById(R.id.tp_daily_time)).setMinute(at.get(Calendar.MINUTE));
        // OK has to close the picker and write a time onto the tab; the assertion checks both.
        picker.findViewById(R.id.tv_daily_time_ok).performClick();
        assertTrue(picker.isFinishing() && !text(tab, R.id.txt_show_make_order_time).isEmpty());
        return at;
    }

    /** The pickup: 国贸 searched in the location picker (its place search asks the platform geocoder). */
    private void pickPickup() throws Exception {
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("国贸大厦");
        place.setLocality("北京市");
        place.setAddressLine(0, "建国门外大街1号");
        place.setLatitude(39.909);
        place.setLongitude(116.459);
        shadowOf(GeocodeSearch.platformGeocoder(main)).setFromLocation(List.of(place));
        Activity picker = open(R.id.txt_make_order_start_address);
        type(picker, R.id.et_location_search, "国贸");
        ListView found = (ListView) picker.findViewById(R.id.lv_location_search);
        // Exactly one result is expected, as the geocoder was given one address.
        AppHost.await(() -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertEquals("国贸大厦", text(tab, R.id.txt_make_order_start_address));
    }

    /** Taps 预定 and gives the screen it opens. */
    private Intent placeOrder() throws Exception {
        tab.findViewById(R.id.btn_make_order).performClick();
        // peek waits without consuming the intent, and the next line then takes it.
        AppHost.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The pending page, kept to be destroyed by the test (its timer thread stops on destroy). */
    private static ActivityController<OrderPendingActivity> pending(Intent intent) {
        // The controller is returned rather than recorded, so each caller has to destroy it
        // itself.
        return Robolectric.buildActivity(OrderPendingActivity.class, intent).setup();
    }

    /** Every car found: the first poll accepts; gives the ordering page once it shows the order. */
    private Activity accepted(Intent intent) throws Exception {
        // The order is read before the pending page exists. Answering with 10 cars lets the page's
        // first poll accept.
        DailyApi.Order o = daily.lastOrder(token);
        daily.respond(o.no, "1", 10);
        ActivityController<OrderPendingActivity> c = pending(intent);
        // The page finishes itself after accepting, and its next intent is read before its
        // controller is destroyed.
        AppHost.await(c.get()::isFinishing);
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop().destroy();
        Activity ordering = AppHost.follow(next);
        // The ordering page is ready once its driver list has as many rows as the order object
        // read from the server has cars.
        AppHost.await(() -> ((ListView) ordering.findViewById(R.id.lv_ordering_drivers)).getCount() == o.cars.size());
        return ordering;
    }

    /**
     * The page counts each 120-second round down with real one-second sleeps; this moves the
     * count to its last second, as if the round had run.
     */
    private static void windCountdown(OrderPendingActivity p) throws Exception {
        // Works by the private field's name and type; renaming the field or changing its type
        // makes the reflection throw.
        Field seconds = OrderPendingActivity.class.getDeclaredField("seconds");
        seconds.setAccessible(true);
        seconds.setInt(p, 1);
    }

    /** The latest screen the activity started for a result, once it is of this class. */
    private static Intent startedForResult(Activity from, Class<?> type) throws Exception {
        // A one-element array holds the result, since the lambda can only change an effectively
        // final variable through it.
        Intent[] found = {null};
        AppHost.await(() -> {
            ShadowActivity.IntentForResult next;
            // Drains every intent started for a result on each pass and keeps the last one of the
            // wanted class, so screens started earlier in the same flow are skipped.
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent().getClassName().equals(type.getName())) found[0] = next.intent;
            }
            return found[0] != null;
        });
        // Clears the application's record of started activities, so later getNextStartedActivity
        // calls do not return intents left over from this flow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return found[0];
    }

    private Activity open(int id) throws Exception {
        tab.findViewById(id).performClick();
        return AppHost.follow(shadowOf(main).getNextStartedActivity());
    }

    private ViewGroup tabs() {
        // The tab buttons are the children of the first child of the tab view, not of the tab view
        // itself.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0);
    }

    private View dailyTab() {
        // The daily fragment is a child of one of the top-level fragments and is tagged with its
        // class name. The result is null until it has been attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            Fragment d = f.getChildFragmentManager().findFragmentByTag(DailyServFragment1.class.getName());
            if (d != null) return d.getView();
        }
        return null;
    }

    /** The app's dialog showing this message, or null. */
    private static Dialog showing(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View content = d.findViewById(R.id.dialogContent);
            // The dialog's content view is taken as the text itself, so an id of 0 reads the view
            // directly. Hidden dialogs are skipped.
            if (d.isShowing() && content != null && text(content, 0).equals(message)) return d;
        }
        return null;
    }

    private static PopupWindow popup() {
        // The latest popup shown anywhere in the application, or null when none has been shown
        // yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id), 0);
    }

    private static String text(View v, int id) {
        // An id of 0 means the given view itself. Any other id is looked up below it, and the view
        // found must be a TextView.
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }
}
