/*
 * Drives the passenger app end to end under Robolectric against a local server: each test logs in
 * through start, which fakes a GPS fix and geocoder answers, launches the app and waits for the
 * booking fragment. From there taps on the booking page place orders, OrderApi advances them on
 * the server side, and the tests follow the activities and dialogs the app opens in response. The
 * static helpers placeOrder, driverFinishes, cancel, answer and myTrips are also called from
 * outside this class. Fields main, booking, phone and lastCommit are set per test and are valid
 * only after start.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.TextureMapView;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.CompleteOrderDetailActivity;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.activity.NormalOrderPendingActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.bean.HistoryTrip;
import com.dalrelin.paxapp.bean.MakeOrderPreBean;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.home.MainActivity1;
import com.dalrelin.paxapp.home.NormalServFragment1;
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.valmetor.gbpassenger.common.DateFormats;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.DailyApi;
import server.OrderApi;
import server.PayApi;
import server.StandInServer;

/**
 * Calling a car now or booking one, each from the app's start at 望京 (39.99, 116.48) to 国贸 after
 * a stand-in login. Fares for 舒适型: the pickup (望京SOHO or its boarding point 西口) to 国贸 is 9.2 km, 19 min:
 * 13 + 9.2 x 2.3 + 19 x 0.4 = 13 + 21 + 8 = 42 yuan.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Home activity reached by start; every booking-page lookup goes through its current fragment.
     */
    private MainActivity1 main;
    /**
     * The booking fragment taken from main once the ad popup is closed; text and tap read and
     * press views inside it, so both need start to have run.
     */
    private NormalServFragment1 booking;
    /**
     * Login phone of the running test, used to find that user's latest order on the server.
     */
    private String phone;
    /**
     * Wall-clock time of the last commit tap; it starts at 0, so the first commit in a test never
     * sleeps.
     */
    private long lastCommit;

    /**
     * Runs once for the class, so every test shares the same server held in AppHost.server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /**
     * PassengerUtils.cityId is static and so outlives a test; clearing it makes each test resolve
     * the city again from the simulated location.
     */
    @Before
    public void fresh() {
        PassengerUtils.cityId = "";
    }

    /**
     * Order controls on the shared server, built afresh on each call from AppHost.server.
     */
    private static OrderApi orders() { return OrderApi.of(AppHost.server); }

    /**
     * An order from 望京SOHO to 国贸 (舒适型: 42 yuan) by the logged-in user, placed with the booking
     * page's own calls (the estimate, then the order): now or booked an hour ahead, the user's own or
     * the organisation's. Gives its number.
     */
    static String placeOrder(boolean booked, boolean business) throws Exception {
        // Booking time in epoch seconds; a booking is set 3600 s (one hour) ahead, a call now uses
        // the current second.
        String at = String.valueOf(System.currentTimeMillis() / 1000 + (booked ? 3600 : 0));
        // First asks for the estimate with the same service type and time, then reads the first
        // entry of its estimated array, whose amount and id the order below carries.
        JSONObject fare = answer(h -> MyHelper.getMyFeeEstimate(booked ? "2" : "1", at, "116.48", "39.99", "116.4605", "39.9087",
                "", "", "", h)).getJSONArray("estimated").getJSONObject(0);
        MakeOrderPreBean o = new MakeOrderPreBean();
        o.serviceTypeId = booked ? "2" : "1";
        o.cityId = "1";
        o.bookingDate = at;
        o.riderPhone = PaxApp.instance.user.userName;
        o.bookingStartAddr = "望京SOHO";
        o.bookingEndAddr = "国贸";
        o.bookingStartPointLa = "39.99";
        o.bookingStartPointLo = "116.48";
        o.bookingEndPointLa = "39.9087";
        o.bookingEndPointLo = "116.4605";
        o.payFlag = "1";
        o.isBussniss = business;
        o.groupIds = "1";
        o.estimatedAmount = fare.getString("amount");
        o.estimatedId = fare.getString("estimatedId");
        // The order goes in with the estimate's amount and id; a returnCode other than "0" fails
        // with the whole response as the message.
        JSONObject placed = answer(h -> MyHelper.makeOrderNormalResponse(o, h));
        assertEquals(placed.toString(), "0", placed.getString("returnCode"));
        return placed.getString("orderNo");
    }

    /** The driver takes the order, arrives, drives and finishes it (then it is paid or its bill waits). */
    static void driverFinishes(String orderNo) {
        // Four advances take a fresh order through the same steps the call-now test makes one at a
        // time: taken, arrived, then two more until finished.
        for (int i = 0; i < 4; i++) orders().advance(orderNo);
    }

    /** The rider cancels the order with the call the trip screen makes (cancel type 12). */
    static void cancel(String orderNo) throws Exception {
        // One-element array so the callback lambda can store the answer; the wait below polls it.
        Object[] got = {null};
        // The order id is not known locally, so it is read from the server's record of the order
        // number.
        PassengerApi.asynCancelOrder(PaxApp.instance.user.token, "0", String.valueOf(orders().trip(orderNo).order.get("orderId")),
                orderNo, "12", r -> got[0] = r);
        until(() -> got[0] != null);
        // optString gives "" when returnCode is missing, so a reply without it fails here as well.
        assertEquals(got[0].toString(), "0", ((JSONObject) got[0]).optString("returnCode"));
    }

    /** Runs one of the app's requests with a handler that keeps its answer; gives the answer once it comes. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static JSONObject answer(Consumer<JsonResponseParser> request) throws Exception {
        // Same holder pattern as cancel: the anonymous handler writes into the array and until
        // polls until it is filled.
        JSONObject[] got = {null};
        // The raw JsonResponseParser in the Consumer type is why the rawtypes and unchecked
        // warnings are suppressed on this method.
        request.accept(new JsonResponseParser<JSONObject>() {
            @Override
            protected JSONObject parseResponse(String json) throws org.json.JSONException {
                // Keeps the full body as a JSONObject so callers can read any field, not just the
                // ones the app's own parsers keep.
                return new JSONObject(json);
            }

            @Override
            public void onResponse(int code, JSONObject response, String msg) {
                got[0] = response;
            }
        });
        // Blocks through AppHost.await until onResponse has run; a request that never answers is
        // left to that wait's own limit.
        until(() -> got[0] != null);
        return got[0];
    }

    /**
     * Builds a geocoder result; the address line is the district prefix plus the name, which is
     * why the placed order's start address reads 北京市朝阳区望京SOHO followed by 望京SOHO again.
     */
    private static Address place(String name, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, "北京市朝阳区" + name);
        a.setLocality("北京市");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Logs in, then starts the app located at 望京 and waits for the booking page's pickup and car type. */
    private void start(String phone) throws Exception {
        this.phone = phone;
        // Login comes before launch so the app opens already logged in.
        LoginJobsTest.login(phone);
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled before simulateLocation, or the app's location request
        // would not get the 39.99, 116.48 fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.99);
        here.setLongitude(116.48);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // Any reverse-geocode returns these two places, 望京SOHO first, so the located pickup
        // becomes 望京SOHO.
        shadowOf(GeocodeSearch.platformGeocoder(app)).setFromLocation(Arrays.asList(
                place("望京SOHO", 39.99, 116.48), place("国贸", 39.9087, 116.4605)));
        Activity front = AppHost.launch();
        // When the launch lands elsewhere, it is treated as the intro pager: jump to its last page
        // and click whatever child there has a click listener to move on to the next screen.
        if (!(front instanceof MainActivity1)) {
            ViewPager pager = (ViewPager) front.findViewById(R.id.vp_explain_show);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
            }
            front = AppHost.follow(shadowOf(front).getNextStartedActivity());
        }
        main = (MainActivity1) front;
        // The home screen shows an ad popup first; it must be closed before the booking page can
        // be used.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_close_home_ads).performClick();
        booking = (NormalServFragment1) main.getCurrentFragment();
        String locating = main.getString(R.string.geting_start_location);
        // The regex "|" + locating matches both the empty string and the locating placeholder, so
        // the wait ends only once a real pickup is shown, the car type is 舒适型 and the city list
        // holds 北京.
        until(() -> !text(R.id.txt_make_order_start_address).matches("|" + locating)
                && "舒适型".equals(text(R.id.tv_setting_car_type)) && PaxApp.instance.cityByName.containsKey("北京"));
    }

    /**
     * Reads a view inside the booking fragment; it needs start to have set booking.
     */
    private String text(int id) { return ((TextView) booking.getView().findViewById(id)).getText().toString(); }

    private void tap(int id) { booking.getView().findViewById(id).performClick(); }

    /** Picks 国贸 as the destination by a keyword search and waits for the fee estimate. */
    private void toGuomao() throws Exception {
        tap(R.id.txt_make_order_end_address);
        Activity picker = AppHost.follow(shadowOf(main).getNextStartedActivity());
        ((EditText) picker.findViewById(R.id.et_location_search)).setText("国贸");
        ListView rows = (ListView) picker.findViewById(R.id.lv_location_search);
        // The search for 国贸 is taken to be complete when the list holds two rows; the second row,
        // position 1, is clicked.
        until(() -> rows.getCount() == 2);
        rows.performItemClick(null, 1, 1);
        // The wait requires both a fee estimate beginning with 约 and 国贸 shown as the destination,
        // so the estimate belongs to the new route.
        until(() -> text(R.id.tv_setting_est_fee).startsWith("约") && "国贸".equals(text(R.id.txt_make_order_end_address)));
    }

    /** Taps 确认叫车 (the app takes one tap per 3 s). */
    private void commit() throws Exception {
        // Sleeps out the rest of 3100 ms since the previous tap, 100 ms past the 3 s limit; e.g.
        // with the last tap 1000 ms ago it sleeps 2100 ms, and a negative remainder is clamped to
        // 0.
        Thread.sleep(Math.max(0, lastCommit + 3100 - System.currentTimeMillis()));
        lastCommit = System.currentTimeMillis();
        tap(R.id.commit_order);
    }

    /** The screen the activity opens next, once it does. */
    private static Activity next(Activity from) throws Exception {
        // Peeks first so the intent is not consumed until it exists, then follows it into a
        // running activity.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppHost.follow(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Gathers all visible text depth first with a trailing space per TextView; a view that is
     * neither a TextView nor a ViewGroup yields "", since the loop condition rejects it.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static String screen(Activity a) { return texts(a.getWindow().getDecorView()); }

    /**
     * Reads the newest dialog; callers check it is non-null first where none may have been shown
     * yet.
     */
    private static String dialog() { return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()); }

    private static DialogUtil.PassengerDialog latest() { return (DialogUtil.PassengerDialog) ShadowDialog.getLatestDialog(); }

    private static void until(BooleanSupplier condition) throws InterruptedException { AppHost.await(condition); }

    /** Once the pending screen's 120 s countdown runs, lets it run out: its last seconds tick as usual. */
    private static void countdownEnds(Activity pending) throws Exception {
        // The countdown is a private field of the pending activity, so it is reached by
        // reflection.
        Field seconds = NormalOrderPendingActivity.class.getDeclaredField("seconds");
        seconds.setAccessible(true);
        until(() -> {
            try {
                // Seeing more than 60 means the 120 s countdown has been set and is running;
                // setting it earlier would be overwritten when the count starts.
                return seconds.getInt(pending) > 60;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Setting 1 leaves a single tick, so the screen goes through its normal end-of-countdown
        // path instead of waiting two minutes.
        seconds.setInt(pending, 1);
    }

    /**
     * Call a car now: pickup from the location (the boarding point the server recommends there, or
     * the place itself when that answer is late), destination from the picker, then the driver on
     * the way; once the driver finishes, the balance pays the fare and the finished order opens.
     */
    @Test
    public void callNowFromStartToDriverOnTheWay() throws Exception {
        start("13600000001");
        // A 50-yuan charge before ordering lets the balance cover the 42-yuan fare; the last
        // assertion expects 50 - 42 = 8 left.
        PayApi.of(AppHost.server).addCharge(PaxApp.instance.user.token, 50, "微信", 0);
        // Either pickup text passes, since which one shows depends on whether the boarding-point
        // answer arrived before the location was shown.
        assertTrue(text(R.id.txt_make_order_start_address), text(R.id.txt_make_order_start_address).matches("推荐上车点·西口|望京SOHO"));
        TextureMapView map = (TextureMapView) booking.getView().findViewById(R.id.mv_location_preview);
        assertEquals("the location dot and three recommended boarding points", 4, map.getMap().getMapScreenMarkers().size());
        toGuomao();
        assertEquals("约42元", text(R.id.tv_setting_est_fee));
        commit();
        Activity pending = next(main);
        OrderApi.Trip trip = orders().lastTrip(phone);
        String no = (String) trip.order.get("orderNo");
        assertEquals("1", trip.order.get("serviceCityId"));
        assertEquals("北京市朝阳区望京SOHO望京SOHO", trip.order.get("bookingStartAddr"));
        // The order must carry the simulated fix as its current point.
        assertEquals("39.99,116.48", trip.order.get("bookingCurrentPointLa") + "," + trip.order.get("bookingCurrentPointLo"));
        assertTrue(screen(pending), screen(pending).contains("即时用车：舒适型"));
        // The toast is checked after the pending screen opens, as the confirmation of the placed
        // order.
        until(() -> "订单申请处理中".equals(AppHost.toast()));

        // Each advance moves the server order one step; the app learns of it by polling, hence the
        // screen waits after each.
        orders().advance(no);
        Activity onTheWay = next(pending);
        until(() -> screen(onTheWay).contains("司机已出发"));
        assertTrue(screen(onTheWay), screen(onTheWay).contains("王师傅 京B10001"));
        orders().advance(no);
        // Moves the main looper clock 5 s so the app's delayed polling runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        until(() -> screen(onTheWay).contains("司机已到达"));
        orders().advance(no);
        orders().advance(no);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the last two advances the ride screen finishes itself and opens the completed
        // order.
        until(onTheWay::isFinishing);
        Activity detail = AppHost.follow(shadowOf(onTheWay).getNextStartedActivity());
        assertEquals(CompleteOrderDetailActivity.class, detail.getClass());
        until(() -> "￥42".equals(((TextView) detail.findViewById(R.id.tv_complete_detail_fee)).getText().toString()));
        assertEquals(8.0, DailyApi.of(AppHost.server).balance(PaxApp.instance.user.token), 0.001);
    }

    /**
     * A call now that the driver finishes while the balance does not cover the fare: the ride screen
     * opens the order's bill in its place; topped up, the balance pays it, and it stands in My trips' history.
     */
    @Test
    public void unpaidFareOpensTheBill() throws Exception {
        // This user gets no charge, so the balance cannot pay and the bill has to open.
        start("13600000008");
        toGuomao();
        commit();
        Activity pending = next(main);
        OrderApi.Trip trip = orders().lastTrip(phone);
        orders().advance(trip.no());
        Activity ride = next(pending);
        // Three more advances after the first finish the trip while the ride screen is open.
        for (int i = 0; i < 3; i++) orders().advance(trip.no());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        until(ride::isFinishing);
        Activity bill = AppHost.follow(shadowOf(ride).getNextStartedActivity());
        // Class and orderId extra are compared in one string so a failure shows both.
        assertEquals(PostPayActivity.class.getName() + " " + trip.order.get("orderId"),
                bill.getClass().getName() + " " + bill.getIntent().getStringExtra("orderId"));
        until(() -> "42.00元".equals(((TextView) bill.findViewById(R.id.tv_post_pay_due)).getText().toString()));
        // Tops up exactly the 42 due, so the balance payment covers it.
        TripsJobsTest.topUp(42);
        bill.findViewById(R.id.btn_post_pay_balance).performClick();
        until(bill::isFinishing);
        // The test expects the server status 45 once the bill is paid.
        assertEquals(45, trip.status);
        ListView history = (ListView) myTrips(main).findViewById(R.id.lv_selftrip_showtrip);
        // The test expects three rows in the history list here, with this trip at position 2.
        until(() -> history.getCount() == 3);
        assertEquals(trip.no(), ((HistoryTrip.HistoryTripListEntity) history.getItemAtPosition(2)).orderNo);
    }

    /**
     * The bill of an unpaid order, opened from the call-now page's 219 prompt and from My trips' 支付,
     * knows the order: its coupon line takes the account's coupon off what is due, and the balance pays the rest.
     */
    @Test
    public void billsFromThePromptAndMyTripsTakeCoupons() throws Exception {
        start("13600000009");
        toGuomao();
        // An unpaid finished order is made first through the app's own calls, so the next commit
        // is refused with the unpaid-order prompt.
        driverFinishes(placeOrder(false, false));
        commit();
        until(() -> ShadowDialog.getLatestDialog() != null && dialog().contains("您有一笔未支付的订单，请先支付"));
        latest().getOkButton().performClick();
        // The prompt's OK button opens the bill from the booking page.
        payWithCoupon(AppHost.follow(shadowOf(main).getNextStartedActivity()));

        // A second unpaid order, this time paid from the My trips list.
        driverFinishes(placeOrder(false, false));
        Activity trips = myTrips(main);
        ListView history = (ListView) trips.findViewById(R.id.lv_selftrip_showtrip);
        until(() -> history.getCount() == 4);
        // The row's view is built directly from the adapter and its 支付 control clicked; My trips
        // starts the bill for a result, so the intent is taken from the started-for-result queue
        // and the activity built by hand.
        history.getAdapter().getView(2, null, history).findViewById(R.id.tv_item_his_to_evaluate).performClick();
        payWithCoupon(Robolectric.buildActivity(PostPayActivity.class, shadowOf(trips).getNextStartedActivityForResult().intent).setup().get());
    }

    /** A 12-yuan coupon for the user, taken on the 42-yuan bill; a top-up of the 30 due, paid from the balance. */
    private void payWithCoupon(Activity bill) throws Exception {
        // The coupon is added only once the bill is open, so the bill must pick it up when the
        // coupon line is used.
        PayApi.Coupon coupon = PayApi.of(AppHost.server).addCoupon(phone, 1, 12);
        until(() -> "42.00元".equals(((TextView) bill.findViewById(R.id.tv_post_pay_due)).getText().toString()));
        // Taking the 12-yuan coupon must bring the due from 42 down to 42 - 12 = 30.
        PayJobsTest.takeCoupon(bill, coupon, "30.00元");
        TripsJobsTest.topUp(30);
        bill.findViewById(R.id.btn_post_pay_balance).performClick();
        until(bill::isFinishing);
        // The balance ends at 0 after paying 30 from a 30 top-up.
        assertEquals(0.0, DailyApi.of(AppHost.server).balance(PaxApp.instance.user.token), 0.001);
    }

    /** My trips, from the home screen's side menu. */
    static Activity myTrips(MainActivity1 main) throws Exception {
        // Clears earlier started activities so the one followed below is the My trips screen and
        // not a leftover.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.btn_backspace).performClick();
        main.findViewById(R.id.tv_side_trips).performClick();
        return AppHost.follow(shadowOf(main).getNextStartedActivity());
    }

    /** The fee row opens the estimate's parts for the chosen car type. */
    @Test
    public void feeDetailListsTheEstimate() throws Exception {
        start("13600000002");
        toGuomao();
        tap(R.id.rl_est_fee);
        Activity detail = next(main);
        // Normalises the screen text: collapses whitespace, drops everything before the first 舒适型
        // and everything from 计价规则 onward; the parts 13 + 21 + 8 add up to the 42 total.
        assertEquals("舒适型 ￥42 起步价 ￥13 里程费（9.2公里） ￥21 时长费（19分钟） ￥8",
                screen(detail).replaceAll("\\s+", " ").replaceAll("^.*?(舒适型)", "$1").replaceAll(" 计价规则.*", "").trim());
    }

    /** Book for later: the 预约 tab, a time from the picker; no driver yet; a second booking opens the first. */
    @Test
    public void bookForLaterThenExistingBooking() throws Exception {
        start("13600000003");
        toGuomao();
        // Switches to the booking tab before choosing a time.
        tap(R.id.order);
        tap(R.id.choose_time);
        Activity picker = next(main);
        // Tomorrow at 09:30, so the time is in the future whenever the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(9);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentMinute(30);
        picker.findViewById(R.id.tv_date_picker_ok).performClick();
        // The expected time is the same date with seconds and milliseconds zeroed, matching what
        // the picker can set.
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        until(() -> DateFormats.formatDateTime(tomorrow.getTimeInMillis()).equals(text(R.id.order_time)));
        until(() -> text(R.id.tv_setting_est_fee).startsWith("约"));

        commit();
        Activity pending = next(main);
        OrderApi.Trip trip = orders().lastTrip(phone);
        assertEquals("2", trip.order.get("serviceTypeId"));
        // The order's bookingDate is that moment in epoch seconds.
        assertEquals(String.valueOf(tomorrow.getTimeInMillis() / 1000), trip.order.get("bookingDate"));
        // With no driver for a booking, the pending screen opens the trip screen with the order
        // number and the noDriver flag.
        until(() -> shadowOf(pending).peekNextStartedActivity() != null);
        Intent noDriver = shadowOf(pending).getNextStartedActivity();
        assertEquals(MyOrderTrip.class.getName(), noDriver.getComponent().getClassName());
        assertEquals(trip.order.get("orderNo"), noDriver.getStringExtra("locOrderNo"));
        assertTrue(noDriver.getBooleanExtra("noDriver", false));

        // A second commit while the booking exists opens the existing order instead of placing
        // another; the intent carries the whole order object.
        commit();
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent existing = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOrderTrip.class.getName(), existing.getComponent().getClassName());
        assertEquals(trip.order.get("orderNo"), ((TheOrder) existing.getSerializableExtra("order")).orderNo());
    }

    /**
     * Pick drivers: one added by plate costs the assigned-driver fee; the check asks to recharge or
     * bind a card first; that driver takes the order and is then among the history drivers.
     */
    @Test
    public void assignedDriverTakesTheOrderAndJoinsHistory() throws Exception {
        start("13600000004");
        toGuomao();
        tap(R.id.driver);
        Activity drivers = next(main);
        ((EditText) drivers.findViewById(R.id.edit_select_driver)).setText("京B10002");
        drivers.findViewById(R.id.btn_select_driver_add).performClick();
        ListView added = (ListView) drivers.findViewById(R.id.lv_select_driver_add);
        until(() -> added.getCount() == 1);
        drivers.findViewById(R.id.tv_select_driver_sure).performClick();
        until(() -> "您指定1位司机".equals(text(R.id.tv_setting_driver)));
        // One assigned driver raises the estimate from 42 to 47 yuan, 5 yuan above the plain fare.
        assertEquals("约47元", text(R.id.tv_setting_est_fee));

        commit();
        until(() -> ShadowDialog.getLatestDialog() != null && dialog().contains("指定司机需支付指派费，请充值或绑定信用卡"));
        assertTrue(dialog(), dialog().contains("去充值") && dialog().contains("绑定信用卡"));
        // The refusal happens before any order is placed: the server has no trip for this user.
        assertEquals(null, orders().lastTrip(phone));
        ShadowDialog.getLatestDialog().dismiss();
        String token = PaxApp.instance.user.token;
        // With 50 charged the same commit now goes through.
        PayApi.of(AppHost.server).addCharge(token, 50, "微信", 0);

        commit();
        Activity pending = next(main);
        String no = (String) orders().lastTrip(phone).order.get("orderNo");
        orders().advance(no);
        Activity onTheWay = next(pending);
        until(() -> screen(onTheWay).contains("司机已出发") && screen(onTheWay).contains("李师傅 京B10002"));
        // The trip is finished so the driver is recorded before the driver screen is opened again.
        for (int i = 0; i < 3; i++) orders().advance(no);

        tap(R.id.driver);
        Activity again = next(main);
        assertEquals(DailySelectDriverActivity.class, again.getClass());
        ListView history = (ListView) again.findViewById(R.id.lv_select_driver_history);
        // The driver list now shows a single history driver, the one with plate 京B10002.
        until(() -> history.getCount() == 1);
        assertTrue(screen(again), screen(again).contains("京B10002"));
    }

    /** Pay way: an organisation's employee pays by the organisation unless choosing personal pay. */
    @Test
    public void payWayChoosesWhoPays() throws Exception {
        // Logs in first only to get a token so the server user can be marked as an organisation
        // member before start logs in again.
        LoginJobsTest.login("13600000005");
        AppHost.server.userByToken(PaxApp.instance.user.token).business = true;
        start("13600000005");
        assertEquals("机构支付", text(R.id.tv_setting_pay_type));
        toGuomao();
        tap(R.id.pay_type);
        // Pay types are offered in a dialog list; rows are built from its adapter, 机构支付 first and
        // 个人支付 second.
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals("机构支付", texts(rows.getAdapter().getView(0, null, rows)).trim());
        View personal = rows.getAdapter().getView(1, null, rows);
        assertTrue(texts(personal), texts(personal).startsWith("个人支付"));
        personal.findViewById(R.id.container).performClick();
        assertEquals("个人支付", text(R.id.tv_setting_pay_type));
        // Changing who pays requests a new estimate; committing waits for it.
        until(() -> text(R.id.tv_setting_est_fee).startsWith("约"));
        commit();
        Activity pending = next(main);
        assertTrue(screen(pending), screen(pending).contains("个人账户支付"));
    }

    /**
     * No driver by the end of the countdown: the other car types are offered; accepting asks again
     * with them (a new order replacing the waiting one); with none left the order is cancelled.
     */
    @Test
    public void noDriverOffersOtherCarTypesThenCancels() throws Exception {
        start("13600000006");
        toGuomao();
        commit();
        Activity pending = next(main);
        OrderApi.Trip first = orders().lastTrip(phone);
        // First countdown end: the offer popup must list 商务型 as another car type.
        countdownEnds(pending);
        PopupWindow offer = null;
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(offer.getContentView()), texts(offer.getContentView()).contains("商务型"));
        offer.getContentView().findViewById(R.id.tv_other_car_accept).performClick();
        // Accepting places a new order, so the server's latest trip object changes; the replaced
        // order is expected to have status 60.
        until(() -> orders().lastTrip(phone) != first);
        OrderApi.Trip second = orders().lastTrip(phone);
        assertEquals(60, first.status);
        // The new order carries groupIds 1,2; after the second acceptance 1,2,3.
        until(() -> "1,2".equals(second.groupIds));
        assertEquals("39.99,116.48", second.order.get("bookingCurrentPointLa") + "," + second.order.get("bookingCurrentPointLo"));
        assertTrue(screen(pending), screen(pending).contains("即时用车：舒适型、商务型"));

        countdownEnds(pending);
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_other_car_accept).performClick();
        until(() -> orders().lastTrip(phone) != second);
        OrderApi.Trip third = orders().lastTrip(phone);
        until(() -> "1,2,3".equals(third.groupIds));

        // With no car types left, the third countdown end shows no offer: the pending screen
        // finishes with the toast, and the last order is expected at status 60 with cancel type
        // 11.
        countdownEnds(pending);
        until(pending::isFinishing);
        assertEquals("您周围的司机都在服务中,请稍后再试", AppHost.toast());
        assertEquals(60, third.status);
        assertEquals("11", third.cancelType);
    }

    /**
     * The server's refusals: an unpaid order, finished with no balance (pay now, then paid from the
     * post-pay screen), a balance below zero (recharge), a doorman's pay way.
     */
    @Test
    public void refusalsLeadWhereTheAppSends() throws Exception {
        start("13600000007");
        toGuomao();
        // An unpaid finished order placed through the app's own calls makes the first commit
        // refused.
        String token = PaxApp.instance.user.token, unpaid = placeOrder(false, false);
        driverFinishes(unpaid);
        commit();
        until(() -> ShadowDialog.getLatestDialog() != null && dialog().contains("您有一笔未支付的订单，请先支付"));
        latest().getOkButton().performClick();
        Activity pay = AppHost.follow(shadowOf(main).getNextStartedActivity());
        // The bill opened from the prompt is for that order number.
        assertEquals(PostPayActivity.class.getName() + " " + unpaid, pay.getClass().getName() + " " + pay.getIntent().getStringExtra("orderNo"));
        PayApi.of(AppHost.server).addCharge(token, 42, "微信", 0);
        until(() -> ((TextView) pay.findViewById(R.id.tv_post_pay_due)).getText().toString().equals("42.00元"));
        pay.findViewById(R.id.btn_post_pay_balance).performClick();
        until(pay::isFinishing);

        // A negative balance makes the next commit ask to recharge; OK leads to the account
        // screen.
        DailyApi.of(AppHost.server).setBalance(token, -20);
        commit();
        until(() -> dialog().contains("您的账户余额不足，是否去充值？"));
        latest().getOkButton().performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No new order was placed: the latest trip is still the paid one.
        assertEquals(unpaid, orders().lastTrip(phone).no());

        DailyApi.of(AppHost.server).setBalance(token, 80);
        StandInServer.User user = AppHost.server.userByToken(token);
        // With the doorman flag set, the commit shows a pay-way dialog with the balance of 80; its
        // other button is pressed and the order is expected to carry doormanPayMethod 1.
        user.doorman = 1;
        commit();
        until(() -> dialog().contains("账户余额：80元"));
        assertTrue(dialog(), dialog().contains("余额支付") && dialog().contains("现金支付"));
        latest().getOtherButton().performClick();
        Activity pending = next(main);
        assertEquals("1", orders().lastTrip(phone).doormanPayMethod);
        assertTrue(pending instanceof NormalOrderPendingActivity);
    }
}
