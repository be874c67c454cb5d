/*
 * Drives the airport pick-up and drop-off booking screens through Robolectric, against the server
 * that AppHost starts, and checks both the order the server stores and the pending screen the app
 * opens. Each test begins with airportTab(), which logs in a fresh user, fakes a GPS fix and a
 * geocoder answer, passes the guide pager and opens the airport tab. The static helpers then drive
 * the flight, place, rider and order pickers in turn, each by clicking a field, following the
 * activity it starts and waiting on the main looper. Every pending screen that order() builds is
 * recorded in PENDING and destroyed after each test.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.dalrelin.paxapp.activity.AirportOrderPushActivity;
import com.dalrelin.paxapp.activity.NormalOrderPendingActivity;
import com.dalrelin.paxapp.home.MainActivity1;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.OrderApi;

/** Airport pick-up and drop-off for another rider, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AirportJobsTest {
    /**
     * Counter for open(), so each login in this JVM uses a new phone number: the first gives
     * 13700007000, the next 13700007001.
     */
    private static int phones = 0;

    /** The pending screens opened: each polls from its own thread until destroyed. */
    private static final List<ActivityController<?>> PENDING = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        // AppHost only starts a server when none is running and no gbpassenger.server property is
        // set, so calling this from several test classes is harmless.
        AppHost.startServer();
    }

    @After
    public void endPendingScreens() {
        // Destroying each controller ends the polling thread of its pending screen, so no thread
        // from one test keeps talking to the server during the next.
        for (ActivityController<?> c : PENDING) c.pause().stop().destroy();
        // Cleared so that a later test does not pause, stop and destroy the same controllers a
        // second time.
        PENDING.clear();
    }

    /** Pick-up off tomorrow's CA1501 (lands at Hongqiao) for 张三 to the Oriental Pearl: order and pending screen. */
    @Test
    public void pickupForAnotherRider() throws Exception {
        MainActivity1 main = airportTab();
        Activity pending = bookPickup(main, page(main, "3"));
        // The pending screen carries the new order's number as the orderNo extra; the server's
        // record of that order is read back by that number.
        Map<String, Object> order = OrderApi.of(AppHost.server).trip(pending.getIntent().getStringExtra("orderNo")).order;
        // The fields are joined into one string so that a mismatch shows all of them at once.
        // Service type 3 matches the pick-up page's tag "3", and SHA is the arrival code the
        // server stored.
        assertEquals("3 张三 13911112222 CA1501 SHA", order.get("serviceTypeId") + " " + order.get("riderName") + " "
                + order.get("riderPhone") + " " + order.get("airlineNum") + " " + order.get("arrCode"));
        assertTrue(text(pending, R.id.tv_pending_car_type).startsWith("接机："));
        assertTrue(byText(pending.getWindow().getDecorView(), "等待司机接单").isShown());
    }

    /** Drop-off onto tomorrow's CA1501 (leaves Capital airport) for 李四 from Wangjing: order and pending screen. */
    @Test
    public void dropOffForAnotherRider() throws Exception {
        MainActivity1 main = airportTab();
        // Switches the airport tab to its drop-off page, which must happen before page(main, "5")
        // is read.
        main.findViewById(R.id.tv_airport_drop_off).performClick();
        View page = page(main, "5");
        flight(main, page, "CA1501", 1);
        // For a drop-off, picking the flight fills the destination with the departure airport,
        // without using the place picker.
        assertEquals("北京首都国际机场", text(page, R.id.txt_make_order_end_address_send));
        page.findViewById(R.id.layout_make_order_time).performClick();
        // The time field opens its own picker activity, and its OK button is pressed with whatever
        // date and time it offers.
        Activity time = AppHost.follow(shadowOf(main).getNextStartedActivity());
        time.findViewById(R.id.tv_date_picker_ok).performClick();
        assertTrue(text(page, R.id.txt_show_make_order_time).startsWith("用车时间："));
        place(main, page.findViewById(R.id.txt_make_order_start_address), "望京SOHO", "北京市", 39.9900, 116.4800);
        assertEquals("望京SOHO", text(page, R.id.txt_make_order_start_address));
        rider(main, page, "李四", "13922223333");
        // The fee estimate arrives in a separate server answer after the rider is set, so the test
        // polls until the text reads as "约" followed by digits and "元".
        AppHost.await(() -> text(page, R.id.tv_setting_est_fee).matches("约\\d+元"));
        assertEquals("李四", text(page, R.id.tv_setting_passenger));
        Activity pending = order(main, page);
        Map<String, Object> order = OrderApi.of(AppHost.server).trip(pending.getIntent().getStringExtra("orderNo")).order;
        // Besides the fields checked for the pick-up, this one checks depCode, the departure
        // airport, and serviceCityId 1, which the server stored for a start in Beijing.
        assertEquals("5 李四 13922223333 CA1501 PEK 1", order.get("serviceTypeId") + " " + order.get("riderName") + " "
                + order.get("riderPhone") + " " + order.get("airlineNum") + " " + order.get("depCode") + " " + order.get("serviceCityId"));
        assertTrue(text(pending, R.id.tv_pending_car_type).startsWith("送机："));
    }

    /** Once a driver takes the pick-up, the offer of the flight back opens; booking it fills the drop-off page. */
    @Test
    public void connectingFlightOfferAfterPickup() throws Exception {
        MainActivity1 main = airportTab();
        Activity pending = bookPickup(main, page(main, "3"));
        Map<String, Object> order = OrderApi.of(AppHost.server).trip(pending.getIntent().getStringExtra("orderNo")).order;
        assertEquals("CA1502", order.get("connectingFlightNo"));
        // advance moves the order forward on the server, so that the pending screen's next poll
        // sees a driver and starts the offer screen.
        OrderApi.of(AppHost.server).advance(String.valueOf(order.get("orderNo")));
        // peek leaves the intent in place, so getNextStartedActivity on the next line still
        // returns it.
        AppHost.await(() -> shadowOf(pending).peekNextStartedActivity() != null);
        Activity offer = AppHost.follow(shadowOf(pending).getNextStartedActivity());
        assertTrue(offer instanceof AirportOrderPushActivity);
        assertEquals("接机订单已派车 预约送机", text(offer, R.id.air_push_order_state) + " " + text(offer, R.id.air_push_make_order));
        // The driver information has to name the plate of the car the server assigned.
        assertTrue(text(offer, R.id.air_push_order_driver_info).contains("京B10001"));

        offer.findViewById(R.id.air_push_make_order).performClick();
        // await runs the main looper once before it tests its condition, so a condition that
        // always holds means a single idle pass that lets the click's posted work run.
        AppHost.await(() -> true);
        View dropOff = page(main, "5");
        assertTrue(dropOff.isShown());
        // The offer's connecting flight fills the drop-off page: the flight number, and the
        // departure airport of that flight as its destination.
        assertEquals("CA1502 上海虹桥国际机场", text(dropOff, R.id.txt_make_order_airline) + " "
                + text(dropOff, R.id.txt_make_order_end_address_send));
        // The take-off line has to show the connecting flight's departure time exactly as the
        // server stored it.
        assertEquals("航班预计" + order.get("connectingFlightDepartDate") + "起飞", text(dropOff, R.id.txt_make_order_take_off_time));
    }

    /** An empty flight number is refused by the flight picker; an order without a destination is not sent. */
    @Test
    public void emptyFlightNumberAndDestinationRefused() throws Exception {
        MainActivity1 main = airportTab();
        View page = page(main, "3");
        page.findViewById(R.id.layout_make_order_airline).performClick();
        // The flight picker is followed without choosing a flight, so its search runs with an
        // empty number field.
        Activity picker = AppHost.follow(shadowOf(main).getNextStartedActivity());
        picker.findViewById(R.id.btn_airline_search).performClick();
        // Both the toast and the empty result list show that the empty search was refused on the
        // screen and never produced any results.
        assertEquals("请输入航班号", AppHost.toast());
        assertEquals(0, ((ListView) picker.findViewById(R.id.lv_airline)).getCount());

        // With a flight chosen but no destination, the order button must start no activity, and
        // the destination field must stay empty.
        flight(main, page, "CA1501", 1);
        page.findViewById(R.id.btn_make_order).performClick();
        AppHost.await(() -> true);
        // A null next-started activity means the order button opened neither a pending screen nor
        // any other screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", text(page, R.id.txt_make_order_end_address));
    }

    // ---- the steps, each through the screens ----

    private static MainActivity1 airportTab() throws Exception {
        MainActivity1 main = open("接送机");
        // The airport tab's container shows up only after the tab's fragment is attached, which
        // can take some looper passes after the tab click.
        AppHost.await(() -> main.findViewById(R.id.fl_airport_container) != null);
        return main;
    }

    /** Logs in as a new user, starts the app (located in Shanghai) and opens the home tab of that name. */
    static MainActivity1 open(String tab) throws Exception {
        // Pads 7000 plus the counter to eight digits after "137", so this class never reuses a
        // number while the JVM runs.
        LoginJobsTest.login("137" + String.format("%08d", 7000 + phones++));
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider has to be enabled before a location is simulated on it, so that the
        // app's location request gets this fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // The fix is given the current time as its timestamp.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        // Any reverse geocoding of this fix then answers with the square's address in Shanghai.
        geocoder(address("人民广场", "上海市", 31.2304, 121.4737));
        Activity front = AppHost.launch();
        // On a first start the guide pager is shown instead of the main screen. The test jumps to
        // its last page, clicks every page the pager holds that has a click listener, and follows
        // whatever screen that click starts.
        if (!(front instanceof MainActivity1)) {
            ViewPager pager = (ViewPager) front.findViewById(R.id.vp_explain_show);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
            }
            front = AppHost.follow(shadowOf(front).getNextStartedActivity());
        }
        MainActivity1 main = (MainActivity1) front;
        // The home tabs are filled in after launch, so the test waits for a tab with exactly this
        // text before clicking it.
        AppHost.await(() -> byText(main.findViewById(R.id.tab), tab) != null);
        byText(main.findViewById(R.id.tab), tab).performClick();
        AppHost.await(() -> true);
        return main;
    }

    /** The pick-up with flight, destination and rider, ordered; gives the pending screen. */
    static Activity bookPickup(MainActivity1 main, View page) throws Exception {
        // The flight is one day ahead. Its arrival time, as read from the flight list, has to
        // match both the page's arrival line and its booking time.
        String arrives = flight(main, page, "CA1501", 1);
        // For a pick-up, choosing the flight fills the start address with the arrival airport.
        assertEquals("上海虹桥国际机场", text(page, R.id.txt_make_order_start_address));
        assertEquals("航班预计" + arrives + "到达", text(page, R.id.txt_make_order_take_off_time));
        assertEquals(arrives + " 北京时间", text(page, R.id.txt_show_make_order_time));
        place(main, page.findViewById(R.id.txt_make_order_end_address), "东方明珠", "上海市", 31.2397, 121.4998);
        assertEquals("东方明珠", text(page, R.id.txt_make_order_end_address));
        rider(main, page, "张三", "13911112222");
        // The fee estimate needs the flight, the destination and the rider, so the test waits for
        // it only after all three are set.
        AppHost.await(() -> text(page, R.id.tv_setting_est_fee).matches("约\\d+元"));
        // Checks the rider, the default car type (舒适型) and the default payment (预约人支付) shown on
        // the page before the order is placed.
        assertEquals("张三 舒适型 预约人支付", text(page, R.id.tv_setting_passenger) + " "
                + text(page, R.id.tv_setting_car_type) + " " + text(page, R.id.tv_setting_pay_type));
        return order(main, page);
    }

    /** Looks the flight up for days ahead and taps its first leg; gives its arrival, "yyyy-MM-dd HH:mm". */
    static String flight(MainActivity1 main, View page, String no, int days) throws Exception {
        // The flight picker opens with a date in ISO yyyy-MM-dd form, and the test moves it
        // forward by the given number of days.
        page.findViewById(R.id.layout_make_order_airline).performClick();
        Activity picker = AppHost.follow(shadowOf(main).getNextStartedActivity());
        LocalDate day = LocalDate.parse(text(picker, R.id.tv_airline_date)).plusDays(days);
        picker.findViewById(R.id.tv_airline_date).performClick();
        // The date field opens a dialog rather than an activity, so the shadow's latest dialog is
        // the date picker.
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts them from 1, so the month
        // is lowered by one.
        dates.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date label is updated after the dialog closes, so the test waits until it reads the
        // chosen day in ISO form.
        AppHost.await(() -> text(picker, R.id.tv_airline_date).equals(day.toString()));
        ((EditText) picker.findViewById(R.id.et_airline_no)).setText(no);
        picker.findViewById(R.id.btn_airline_search).performClick();
        ListView legs = (ListView) picker.findViewById(R.id.lv_airline);
        AppHost.await(() -> legs.getCount() > 0);
        String leg = String.valueOf(legs.getItemAtPosition(0));
        // The first leg in the list has to depart on the chosen day. Its full text is the failure
        // message, so a wrong leg is visible in the output.
        assertTrue(leg, leg.contains("起飞 " + day));
        legs.performItemClick(null, 0, 0);
        // The flight number reaches the booking page only after the picker finishes and the page
        // handles the result.
        AppHost.await(() -> no.equals(text(page, R.id.txt_make_order_airline)));
        // Keeps only the token and the HH:mm time that follow "到达 " in the leg text. The leading
        // .* is greedy, so if the text held more than one "到达 " the last one would win; with no
        // match the whole leg text is returned unchanged.
        return leg.replaceAll(".*到达 (\\S+ \\d\\d:\\d\\d).*", "$1");
    }

    /** Taps the address field, searches the name in the place picker and taps the result. */
    static void place(MainActivity1 main, View field, String name, String city, double lat, double lng) throws Exception {
        // The place picker's search asks the platform geocoder, so that geocoder is set to answer
        // with exactly this address before the search is typed.
        geocoder(address(name, city, lat, lng));
        field.performClick();
        Activity picker = AppHost.follow(shadowOf(main).getNextStartedActivity());
        ((EditText) picker.findViewById(R.id.et_location_search)).setText(name);
        ListView found = (ListView) picker.findViewById(R.id.lv_location_search);
        // Search results arrive after typing, through the looper, so the list is polled until it
        // has at least one entry.
        AppHost.await(() -> found.getCount() > 0);
        found.performItemClick(null, 0, 0);
        AppHost.await(() -> true);
    }

    /** 乘车人 → the rider picker: a new name and phone. */
    static void rider(MainActivity1 main, View page, String name, String phone) throws Exception {
        // The passenger field opens the rider picker. A new name and phone are typed in and
        // confirmed, instead of picking from the history.
        page.findViewById(R.id.passenger).performClick();
        Activity picker = AppHost.follow(shadowOf(main).getNextStartedActivity());
        ((EditText) picker.findViewById(R.id.et_pax_name)).setText(name);
        ((EditText) picker.findViewById(R.id.et_pax_phone)).setText(phone);
        picker.findViewById(R.id.tv_pax_confirm).performClick();
        AppHost.await(() -> true);
    }

    /** The page's order button; gives the pending screen it opens (destroyed after the test). */
    static Activity order(MainActivity1 main, View page) throws Exception {
        // The order is sent to the server first, and the pending screen is started only when the
        // answer arrives.
        page.findViewById(R.id.btn_make_order).performClick();
        AppHost.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NormalOrderPendingActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built by hand rather than through AppHost.follow, so its controller can be
        // kept and destroyed after the test, and so the screens it starts later are not followed
        // here.
        ActivityController<NormalOrderPendingActivity> pending = Robolectric.buildActivity(NormalOrderPendingActivity.class, next).setup();
        PENDING.add(pending);
        AppHost.await(() -> true);
        return pending.get();
    }

    /** The view of the airport tab's page ("3" pick-up, "5" drop-off). */
    static View page(MainActivity1 main, String tag) {
        // The airport tab holds one child fragment per page, tagged "3" and "5". That page must
        // already be added: a missing tag returns no fragment, and getView then throws.
        return ((Fragment) main.getCurrentFragment()).getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    static Address address(String name, String city, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, city + name);
        a.setLocality(city);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    static void geocoder(Address a) {
        // Sets the results of the shadowed platform geocoder that GeocodeSearch hands out for the
        // application, so later lookups get this single address.
        shadowOf(GeocodeSearch.platformGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(a));
    }

    static View byText(View root, String text) {
        // A breadth-first walk that starts at the root itself, so among equal texts the one
        // nearest the root is returned. Only an exact match on the whole text counts, and if
        // nothing matches the result is null.
        ArrayDeque<View> queue = new ArrayDeque<>(Arrays.asList(root));
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) queue.add(((ViewGroup) v).getChildAt(i));
        }
        return null;
    }

    static String text(Activity a, int id) {
        // Searches the activity's whole decor view, which also covers views outside the content
        // layout.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // The view with that id has to be a TextView; a missing id or a view of another type
        // throws instead of returning text.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
