/*
 * Drives the passenger screens under Robolectric against a server started once for the class, with
 * a freshly logged-in user for each test. Helpers build orders through server APIs and app
 * requests, such as a paid finished call or a chartered order moved on to a given status. Screens
 * are opened with AppHost.follow and awaited with AppHost.await until their data shows. The tests
 * then click through views and compare the shown text with the server's records. Small static
 * helpers read text, count map markers and run callback requests as blocking calls.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dalrelin.paxapp.activity.CancelOrderDetailActivity;
import com.dalrelin.paxapp.activity.CancelReasonActivity;
import com.dalrelin.paxapp.activity.CompleteOrderDetailActivity;
import com.dalrelin.paxapp.activity.DailypayedActivity;
import com.dalrelin.paxapp.activity.DriverRateActivity;
import com.dalrelin.paxapp.activity.ObjectionProcessResultActivity;
import com.dalrelin.paxapp.activity.OrderMsgDetailActivity;
import com.valmetor.gbpassenger.activity.DriverDetail;
import com.valmetor.gbpassenger.activity.FeeDetail;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.AfterApi;
import server.DailyApi;
import server.OrderApi;
import server.PayApi;

/** After the trip: cancel with a reason, a finished order's details, rating, sharing, objection. */
@RunWith(RobolectricTestRunner.class)
public class AfterTripJobsTest {
    /**
     * Counts logins across the class, so each test logs in with a different number.
     */
    private static int phones = 0;
    private String phone;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void loggedIn() throws Exception {
        // Clears the city id that an earlier test may have left.
        PassengerUtils.cityId = "";
        // Eight-digit, zero-padded suffix: the first test gets 137 followed by 00002000, the next
        // 137 followed by 00002001.
        phone = "137" + String.format("%08d", 2000 + phones++);
        LoginJobsTest.login(phone);
    }

    private static AfterApi after() {
        return AfterApi.of(AppHost.server);
    }

    /** A call now from 望京SOHO to 国贸 that the driver finished and the topped-up balance paid (42 yuan); its number. */
    private static String finished() throws Exception {
        // Tops up 100 yuan first, so the 42-yuan fare can be paid from the balance.
        PayApi.of(AppHost.server).addCharge(PaxApp.instance.user.token, 100, "微信", 0);
        String no = OrderJobsTest.placeOrder(false, false);
        OrderJobsTest.driverFinishes(no);
        return no;
    }

    private static String orderId(String orderNo) {
        // The server's trip record supplies the id that the detail screens need alongside the
        // number.
        return String.valueOf(OrderApi.of(AppHost.server).trip(orderNo).order.get("orderId"));
    }

    /** The finished order's screen, as the trip list opens it, once its data is shown. */
    private static Activity completed(String orderNo) throws Exception {
        Activity a = AppHost.follow(new Intent(RuntimeEnvironment.getApplication(), CompleteOrderDetailActivity.class)
                .putExtra("orderId", orderId(orderNo)).putExtra("orderNo", orderNo));
        // Waits until the fee text begins with ￥, the sign that the order's data is shown.
        AppHost.await(() -> text(a, R.id.tv_complete_detail_fee).startsWith("￥"));
        return a;
    }

    /**
     * A chartered car of one 舒适型 from 天安门广场, booked hoursAhead on with the daily page's call
     * (serviceType "6" a day, 800 yuan; "7" half a day, 450); its driver answers and the user accepts
     * (14). Past 14 a top-up of the deposit pays it (15) and the drivers move it on to status. Gives
     * its number.
     */
    static String chartered(String serviceType, int hoursAhead, int status) throws Exception {
        DailyApi daily = DailyApi.of(AppHost.server);
        // Booking time in Unix seconds. Example: hoursAhead 1 gives now plus 3600; the 3600L keeps
        // the product in long arithmetic.
        String limit = daily.timeLimitHours, at = String.valueOf(System.currentTimeMillis() / 1000 + hoursAhead * 3600L);
        String price = serviceType.equals("6") ? "800" : "450", token = PaxApp.instance.user.token;
        // The daily limit is zeroed only around the placing call; finally puts the saved value
        // back even if the call throws, so other tests see it unchanged.
        daily.timeLimitHours = "0";
        JSONObject placed;
        try {
            placed = call(cb -> PassengerApi.placeCharteredOrder("1", serviceType, at, "张三", PaxApp.instance.user.userName, "116.397",
                    "39.908", "", "", "天安门广场", "", "1:1", price, "[]", "1", "", "", "", serviceType + "-1", "1", "", cb));
        } finally {
            daily.timeLimitHours = limit;
        }
        String no = placed.getString("mainOrderNo");
        int id = placed.getInt("mainOrderId");
        daily.respond(no, "1", 1);
        call(cb -> PassengerApi.acceptingOrder(token, id, no, "", cb));
        // Example: status 14 stops after accepting; 15 tops up and pays in advance but sets
        // nothing; 16 and above also sets the status directly.
        if (status > 14) {
            PayApi.of(AppHost.server).addCharge(token, Double.parseDouble(price), "微信", 0);
            call(cb -> PassengerApi.charteredPayAdvance(token, String.valueOf(id), cb));
            if (status > 15) daily.setStatus(no, status);
        }
        return no;
    }

    @Test
    public void cancelPaidCharterWithReasonThenSeeIt() throws Exception {
        DailyApi daily = DailyApi.of(AppHost.server);
        // A paid full-day charter at 800 yuan, one hour ahead, at status 15.
        String no = chartered("6", 1, 15);
        int id = daily.order(no).id;
        assertEquals(15, daily.order(no).status);

        ActivityController<DailypayedActivity> paid = Robolectric.buildActivity(DailypayedActivity.class,
                new Intent().putExtra("charteredId", String.valueOf(id)).putExtra("charteredNo", no)).setup();
        AppHost.await(() -> text(paid.get(), R.id.tv_payed_use_carnum).startsWith("您预订"));
        paid.get().findViewById(R.id.tv_payed_cancel).performClick();
        // Cancelling first asks for confirmation in an alert dialog.
        AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("距用车时间不足2小时，现在取消将扣除违约金￥160",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Confirming starts the reason screen for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppHost.await(() -> shadowOf(paid.get()).peekNextStartedActivityForResult() != null);
        Intent toReason = shadowOf(paid.get()).getNextStartedActivityForResult().intent;
        // Built from the captured intent, so the reason screen gets the same extras.
        CancelReasonActivity reason = Robolectric.buildActivity(CancelReasonActivity.class, toReason).setup().get();
        ListView reasons = (ListView) reason.findViewById(R.id.lv_reason_show);
        AppHost.await(() -> reasons.getCount() == 4);
        // Chooses the second reason, passing a row made by the adapter as the clicked view.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        reason.findViewById(R.id.tv_reason_submit).performClick();
        AppHost.await(reason::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reason).getResultCode());
        // The server's order moves to status 60 once the reason is submitted.
        assertEquals(60, daily.order(no).status);
        // Handing the OK result back makes the paid-order screen finish.
        shadowOf(paid.get()).receiveResult(toReason, Activity.RESULT_OK, null);
        assertTrue(paid.get().isFinishing());

        // Empties the started-activity queue before the next screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity cancelled = AppHost.follow(new Intent(RuntimeEnvironment.getApplication(), CancelOrderDetailActivity.class)
                .putExtra("orderId", String.valueOf(id)).putExtra("orderNo", no).putExtra("isDaily", true));
        // Waits for the fee to show and for the latest dialog to close before reading the screen.
        AppHost.await(() -> !text(cancelled, R.id.tv_cancel_detail_fee).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        // The fee, the chosen reason and the start place, joined with spaces.
        assertEquals("￥160 等待时间太长 天安门广场", text(cancelled, R.id.tv_cancel_detail_fee) + " "
                + text(cancelled, R.id.tv_cancel_detail_num) + " " + text(cancelled, R.id.tv_cancel_detail_start_position));
        assertEquals(daily.order(no).cancelTime, text(cancelled, R.id.tv_cancel_detail_time));
        // The charter was placed with a start place only, and its map shows one marker.
        assertEquals(1, markers(cancelled, R.id.amp_cancel_detail));
    }

    /**
     * A call now the driver finished and the balance paid: in my trips' history, its row opens the
     * finished order with its fare, messages, fee lines and driver; its rating button rates the
     * driver; the invoice amount grows by its fare.
     */
    @Test
    public void finishedCallNowInHistoryDetailRatedAndInvoiced() throws Exception {
        String no = finished();
        Activity trips = HomeJobsTest.fromMenu(R.id.tv_side_trips);
        ListView history = (ListView) trips.findViewById(R.id.lv_selftrip_showtrip);
        // Three rows are expected, and the order is read from the last one, index 2.
        AppHost.await(() -> history.getCount() == 3);
        View row = history.getAdapter().getView(2, null, history);
        assertEquals("￥42 待评价", text(row, R.id.tv_item_his_book_cancel_time) + " " + text(row, R.id.tv_item_his_to_evaluate));
        // Clicking the row makes the trip list start the finished order's screen.
        history.performItemClick(row, 2, 2);
        Activity a = AppHost.follow(shadowOf(trips).getNextStartedActivity());
        assertEquals(CompleteOrderDetailActivity.class, a.getClass());
        AppHost.await(() -> text(a, R.id.tv_complete_detail_fee).startsWith("￥"));
        // Fee, minutes, kilometres and car model, joined with spaces.
        assertEquals("￥42 19 9.2 大众帕萨特", text(a, R.id.tv_complete_detail_fee) + " " + text(a, R.id.tv_complete_detail_minutes)
                + " " + text(a, R.id.tv_complete_detail_kilo) + " " + text(a, R.id.tv_complete_detail_car_model));
        assertEquals(2, markers(a, R.id.amp_complete_detail));

        // More opens a popup whose message entry leads to the order's details.
        a.findViewById(R.id.tv_complete_order_more).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.tv_pop_cancel_order_msg).performClick();
        Activity msg = AppHost.follow(shadowOf(a).getNextStartedActivity());
        assertEquals(OrderMsgDetailActivity.class, msg.getClass());
        AppHost.await(() -> !text(msg, R.id.tv_order_info_up_addr).isEmpty());
        assertEquals("预约时间：" + OrderApi.of(AppHost.server).trip(no).created + " 望京SOHO 国贸 舒适型", text(msg, R.id.tv_order_booking_time)
                + " " + text(msg, R.id.tv_order_info_up_addr) + " " + text(msg, R.id.tv_order_info_down_addr) + " " + text(msg, R.id.tv_price_txt));

        a.findViewById(R.id.rl_complete_detail_trip_detail).performClick();
        Activity fees = AppHost.follow(shadowOf(a).getNextStartedActivity());
        assertEquals(FeeDetail.class, fees.getClass());
        ListView lines = (ListView) fees.findViewById(R.id.lv_fee_detail);
        // Waits for three fee lines; the second must show ￥21.
        AppHost.await(() -> lines.getCount() == 3);
        assertEquals(no + " ￥42", text(fees, R.id.tv_fee_detail_order_no) + " " + text(fees, R.id.tv_fee_detail_total));
        assertTrue(screen(lines.getAdapter().getView(1, null, lines)).contains("￥21"));

        a.findViewById(R.id.ll_complete_detail_driver_detail).performClick();
        Activity driver = AppHost.follow(shadowOf(a).getNextStartedActivity());
        assertEquals(DriverDetail.class, driver.getClass());
        AppHost.await(() -> !text(driver, R.id.tv_driver_detail_name).isEmpty());
        assertEquals("王师傅 京B10001 大众帕萨特 暂无评分", text(driver, R.id.tv_driver_detail_name) + " "
                + text(driver, R.id.tv_driver_detail_plates) + " " + text(driver, R.id.tv_driver_detail_car) + " "
                + text(driver, R.id.tv_driver_detail_score));

        // The rating button on the history row makes the trip list start the rating screen for a
        // result.
        row.findViewById(R.id.tv_item_his_to_evaluate).performClick();
        Activity rate = AppHost.follow(shadowOf(trips).getNextStartedActivityForResult().intent);
        AppHost.await(() -> ((ViewGroup) rate.findViewById(R.id.tag_driver_rate_better)).getChildCount() == 4
                && text(rate, R.id.tv_driver_rate_title).contains("王师傅"));
        ((ViewGroup) rate.findViewById(R.id.ll_rate_container)).getChildAt(3).performClick();
        ViewGroup better = (ViewGroup) rate.findViewById(R.id.tag_driver_rate_better);
        ((ViewGroup) better.getChildAt(1)).getChildAt(0).performClick();
        ((EditText) rate.findViewById(R.id.edt_driver_rate_memo)).setText("很准时");
        rate.findViewById(R.id.tv_driver_rate_submit).performClick();
        AppHost.await(rate::isFinishing);
        assertEquals("提交成功！", AppHost.toast());
        OrderApi.Trip t = OrderApi.of(AppHost.server).trip(no);
        assertEquals("4 驾驶平稳 很准时", t.score + " " + t.ratedTags + " " + t.ratedMemo);

        Activity invoice = HomeJobsTest.fromMenu(R.id.tv_side_invoice);
        // The invoice amount has grown by the 42-yuan fare.
        AppHost.await(() -> text(invoice, R.id.invoice_text_amount).equals("42.00元"));
    }

        /** No star chosen: the app's own check refuses and sends nothing; "not now" just leaves. */
    @Test
    public void ratingWithoutStarsRefusedAndNotNowLeaves() throws Exception {
        String no = finished();
        Activity rate = rateScreen(no);
        // Submitting with no star only brings up the app's toast.
        rate.findViewById(R.id.tv_driver_rate_submit).performClick();
        assertEquals("请为师傅服务添加星级评价！", AppHost.toast());
        rate.findViewById(R.id.tv_driver_rate_refuse).performClick();
        assertTrue(rate.isFinishing());
        // The server still holds a score of 0.
        assertEquals(0, OrderApi.of(AppHost.server).trip(no).score);
    }

    @Test
    public void shareFinishedOrder() throws Exception {
        String no = finished();
        Activity a = completed(no);
        a.findViewById(R.id.tv_complete_detail_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView platforms = (GridView) sheet.findViewById(R.id.content_list);
        // The share sheet offers two platforms, and the first one is chosen.
        assertEquals(2, platforms.getCount());
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The server records one share for the order, with the value "2".
        assertEquals(List.of("2"), after().shares(no));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text starts with the trip line and an http
        // address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我刚刚完成了一次行程：望京SOHO → 国贸 http://"));
    }

    @Test
    public void feeObjectionResult() throws Exception {
        String no = finished();
        // Files a fee objection and settles it on the server with a 10-yuan reduction before the
        // result screen opens.
        after().fileDissent(no, "费用过高", "绕路了");
        after().settleDissent(no, 10, "经核实司机绕路，减免10元");
        Activity result = AppHost.follow(new Intent(RuntimeEnvironment.getApplication(), ObjectionProcessResultActivity.class)
                .putExtra("orderId", orderId(no)));
        AppHost.await(() -> !text(result, R.id.tv_objects_processing_type).isEmpty());
        // Type, detail, reduction, state and reason, joined with spaces.
        assertEquals("费用过高 绕路了 ￥10 减免费用 经核实司机绕路，减免10元", text(result, R.id.tv_objects_processing_type) + " "
                + text(result, R.id.tv_objects_processing_info) + " " + text(result, R.id.tv_objects_processing_derate_money)
                + " " + text(result, R.id.tv_objects_processing_state) + " " + text(result, R.id.tv_objects_processing_reason));
    }

    /** The rating screen with the order number (as the home screen starts it after a trip), once its tags are shown. */
    private static Activity rateScreen(String orderNo) throws Exception {
        Activity rate = AppHost.follow(new Intent(RuntimeEnvironment.getApplication(), DriverRateActivity.class)
                .putExtra("orderNo", orderNo).putExtra("isBusiness", false));
        // Four tags and the driver's name in the title show that the screen has loaded.
        AppHost.await(() -> ((ViewGroup) rate.findViewById(R.id.tag_driver_rate_better)).getChildCount() == 4
                && text(rate, R.id.tv_driver_rate_title).contains("王师傅"));
        return rate;
    }

    private static int markers(Activity a, int mapId) {
        // Counts the markers currently on the map view's screen.
        return ((MapView) a.findViewById(mapId)).getMap().getMapScreenMarkers().size();
    }

    private static String text(Activity a, int id) {
        // Looks up through the decor view, so any view in the window can be read.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first text of every TextView under v, each followed by a space; for example, a row
     * holding texts A and B gives "A B ".
     */
    private static String screen(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(screen(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    /** Runs an app request for a test's setup and gives its answer. */
    static JSONObject call(java.util.function.Consumer<RequestCallback> request) throws Exception {
        // A one-element array carries the answer out of the callback.
        final Object[] got = new Object[1];
        request.accept(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                got[0] = o;
            }

            @Override
            public void onFailed(String s) {
                // A failure becomes text that is not JSON, so parsing it below throws and the
                // setup fails.
                got[0] = "failed " + s;
            }
        });
        // Blocks until either callback has run.
        AppHost.await(() -> got[0] != null);
        // Answers that are not already a JSONObject are parsed from their text.
        JSONObject answer = got[0] instanceof JSONObject ? (JSONObject) got[0] : new JSONObject(got[0].toString());
        // Every answer must carry returnCode "0"; on failure the whole answer is shown as the
        // message.
        assertEquals(answer.toString(), "0", answer.optString("returnCode"));
        return answer;
    }
}
