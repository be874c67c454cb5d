package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.dalrelin.paxapp.activity.ExplainActivity;
import com.dalrelin.paxapp.activity.ForceOffActivity;
import com.dalrelin.paxapp.home.MainActivity1;
import com.dalrelin.paxapp.service.LocationService;
import com.dalrelin.paxapp.socket.SocketService;
import com.dalrelin.paxapp.socket.util.SocketConnectionState;
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.valmetor.gbpassenger.utils.PassengerUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.OrderApi;

/**
 * The long-lived socket, each job from the app's start at 望京 (39.99, 116.48) and a stand-in login:
 * heartbeats, the server's messages (5001 nearby cars, 5007 forced offline, 5008 push), and the
 * passenger's location while an order is open.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketJobsTest {
    private static int phones = 0;
    private String phone, token;
    private ActivityController<MainActivity1> home;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void freshStart() throws Exception {
        PassengerUtils.cityId = "";
        phone = "139" + String.format("%08d", 3000 + phones++);
        // Screens of earlier tests stay registered on the static bus; this test's screens only.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void stopSocket() {
        SocketService socket = PaxApp.instance.getSocketClient();
        socket.stop();
        AppHost.server.setHeartbeatSpeed(3000);
        AppHost.server.answerHeartbeats(true);
    }

    /**
     * Starts the app located at 望京 (its home map settles there) and logs a new user in: the home
     * screen waits behind the login screen and comes back; loggedIn: the user logged in before the
     * app started.
     */
    private void start(boolean loggedIn) throws Exception {
        locate(39.99, 116.48);
        shadowOf(GeocodeSearch.platformGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(
                place("望京SOHO", 39.99, 116.48)));
        if (loggedIn) LoginJobsTest.login(phone);
        Activity front = AppHost.launch();
        if (front instanceof ExplainActivity) { // a new install: the explanation pages come first
            ViewPager pager = (ViewPager) front.findViewById(R.id.vp_explain_show);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) pager.getChildAt(i).performClick();
        }
        home = Robolectric.buildActivity(MainActivity1.class, shadowOf(front).getNextStartedActivity()).setup();
        if (!loggedIn) {
            home.pause().stop();
            LoginJobsTest.login(phone);
            home.restart().resume();
        }
        token = PaxApp.instance.user.token;
    }

    /** Runs the services the app started (the long connection one starts the socket) until a heartbeat arrives. */
    private void connect() throws Exception {
        runStartedServices();
        AppHost.await(() -> AppHost.server.heartbeats(token) >= 1);
    }

    static void locate(double lat, double lng) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    private static Address place(String name, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, "北京市朝阳区" + name);
        a.setLocality("北京市");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Runs the services the app started (Android would create each and hand it the intent). */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i)
                    .create().startCommand(0, 1);
        }
    }

    private static double number(Object value) {
        return ((Number) value).doubleValue();
    }

    /** The login starts the socket (MainActivity1's login receiver starts LongConnService). */
    @Test
    public void socketConnectsAfterLoginWithHeartbeatsAnswered() throws Exception {
        start(false);
        connect();
        AppHost.await(() -> AppHost.server.heartbeats(token) >= 2);
        assertTrue(SocketConnectionState.connected);
        assertEquals(1, AppHost.server.socketConnections(token));
        assertEquals(PaxApp.session.getVersion(), AppHost.server.lastHeartbeat(token).get("version"));
    }

    /** Without a logged-in user the long connection service leaves the socket closed. */
    @Test
    public void noSocketWithoutALoggedInUser() throws Exception {
        AppHost.launch();
        runStartedServices();
        assertTrue(!PaxApp.instance.getSocketClient().started);
        assertTrue(!PaxApp.instance.getSocketClient().connected);
    }

    /** The heartbeat carries the point the home map settled on: at 望京, its nearest pickup spot. */
    @Test
    public void heartbeatsCarryTheLocation() throws Exception {
        start(false);
        connect();
        AppHost.await(() -> {
            Map<String, Object> beat = AppHost.server.lastHeartbeat(token);
            LatLng here = PaxApp.instance.lastLatLng;
            return beat != null && here != null && number(beat.get("lat")) == here.latitude && number(beat.get("lon")) == here.longitude;
        });
        assertEquals(39.99, PaxApp.instance.lastLatLng.latitude, 0.002);
        assertEquals(116.48, PaxApp.instance.lastLatLng.longitude, 0.002);
    }

    /** Each heartbeat's answer names the interval ("speed") the app then keeps. */
    @Test
    public void serverSpeedSetsTheHeartbeatInterval() throws Exception {
        AppHost.server.setHeartbeatSpeed(400);
        start(false);
        connect();
        AppHost.await(() -> PaxApp.session.getHeartTime() == 400 && AppHost.server.heartbeats(token) >= 3);
        int from = AppHost.server.heartbeats(token);
        List<Long> seen = new ArrayList<>(); // when each later heartbeat was first seen
        AppHost.await(() -> {
            while (seen.size() < AppHost.server.heartbeats(token) - from) seen.add(System.currentTimeMillis());
            return seen.size() >= 6;
        });
        long shortest = Long.MAX_VALUE;
        for (int i = 1; i < seen.size(); i++) shortest = Math.min(shortest, seen.get(i) - seen.get(i - 1));
        assertTrue(shortest < 2000); // at the default 3000 ms no two come closer; a slow machine only widens gaps
    }

    /** The fifth heartbeat after four unanswered ones reconnects instead (after 5 s). */
    @Test
    public void fourUnansweredHeartbeatsMakeTheAppReconnect() throws Exception {
        AppHost.server.setHeartbeatSpeed(300);
        start(false);
        connect();
        AppHost.await(() -> PaxApp.session.getHeartTime() == 300);
        AppHost.server.answerHeartbeats(false);
        int from = AppHost.server.heartbeats(token);
        AppHost.await(() -> AppHost.server.socketConnections(token) == 2);
        assertTrue(AppHost.server.heartbeats(token) >= from + 4);
    }

    /** The server answers the socket's login with another node's address; the app goes there and keeps it. */
    @Test
    public void redirectMovesTheSocketToAnotherAddress() throws Exception {
        start(false);
        int other = AppHost.server.openSocketPort();
        AppHost.server.redirectNext("127.0.0.1", other);
        connect();
        assertEquals("127.0.0.1", PaxApp.session.getSocketAddress());
        assertEquals(String.valueOf(other), PaxApp.session.getSocketPort());
    }

    /** The drivers' markers on the home map (each carries its driver id). */
    private List<Marker> cars() {
        List<Marker> cars = new ArrayList<>();
        for (Marker m : ((TextureMapView) home.get().findViewById(R.id.mv_location_preview)).getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof Integer) cars.add(m);
        }
        return cars;
    }

    /** 5001: the free drivers near the last heartbeat; on the next message the same cars move. */
    @Test
    public void nearbyCarsAppearAndMoveOnTheHomeMap() throws Exception {
        start(false);
        connect();
        int acks = AppHost.server.acks().size();
        assertTrue(OrderApi.of(AppHost.server).pushNearbyCars(token));
        AppHost.await(() -> cars().size() == 12);
        LatLng first = cars().get(0).getPosition();
        assertEquals(39.99, first.latitude, 0.003);
        assertEquals(116.48, first.longitude, 0.003);

        assertTrue(OrderApi.of(AppHost.server).pushNearbyCars(token));
        Marker car = cars().get(0);
        AppHost.await(() -> !car.getPosition().equals(first));
        assertEquals(12, cars().size());
        assertEquals(acks, AppHost.server.acks().size()); // nearby cars are not acknowledged
    }

    /** Another phone logs in as the same user (the stand-in's SMS login). */
    static void loginElsewhere(String phone) throws Exception {
        post("/login/getVal", "phoneNumber=" + phone);
        post("/passenger/loginV30", "username=" + phone + "&code=" + AppHost.server.smsCode(phone));
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        c.getInputStream().readAllBytes();
    }

    /**
     * Another phone's login sends this socket 5007. The app acknowledges it, clears the session and
     * opens ForceOffActivity. The acknowledgement leaves on the socket's own thread while the main
     * thread goes on to stop the socket, so here the main thread runs one task at a time until the
     * 5007 broadcast has queued the acknowledgement, and no more until it is sent (as on a phone,
     * where opening the next screen takes the main thread longer than the socket thread takes to
     * send).
     */
    @Test
    public void loginElsewhereForcesThisAppOffline() throws Exception {
        start(false);
        connect();
        int acks = AppHost.server.acks().size();
        boolean[] queued = {false};
        BroadcastReceiver after = new BroadcastReceiver() { // after the app's receivers of the broadcast
            @Override public void onReceive(Context context, Intent intent) { queued[0] = true; }
        };
        LocalBroadcastManager.getInstance(home.get()).registerReceiver(after, new IntentFilter("com.valmetor.gbdriver.action.socket.force_offline"));
        loginElsewhere(phone);
        for (long end = System.currentTimeMillis() + 15000; AppHost.server.acks().size() == acks; Thread.sleep(5)) {
            assertTrue("no acknowledgement", System.currentTimeMillis() < end);
            if (!queued[0]) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        LocalBroadcastManager.getInstance(home.get()).unregisterReceiver(after);
        AppHost.await(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        assertEquals(ForceOffActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, PaxApp.instance.user);
        assertEquals("", PaxApp.session.getToken());
    }

    /** 5008: a message for the user is acknowledged (313 with its msgId); the server's own 313 keeps the socket open. */
    @Test
    public void pushMessagesAreAcknowledged() throws Exception {
        start(false);
        connect();
        assertTrue(AppHost.server.sendToUser(token, "{\"cmd\":313,\"data\":{\"msgId\":\"" + AppHost.server.nextMsgId() + "\"}}"));
        String id = AppHost.server.nextMsgId();
        assertTrue(AppHost.server.sendToUser(token, "{\"cmd\":5008,\"data\":{\"msgId\":\"" + id
                + "\",\"body\":\"{\\\"title\\\":\\\"优惠\\\",\\\"content\\\":\\\"周末用车八折\\\"}\"}}"));
        AppHost.await(() -> AppHost.server.acks().contains(id));
        assertEquals(1, AppHost.server.socketConnections(token));
    }

    /** The current-trip prompt's dialog, once one shows. */
    private static Dialog tripPrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.message_tv) != null) return d;
        }
        return null;
    }

    /**
     * The trip in progress, opened from the prompt after login, starts LocationService: each new
     * position is stored; the rider cancels the order there, and the closed trip screen stops the
     * service.
     */
    @Test
    public void locationIsFollowedWhileAnOrderIsOpen() throws Exception {
        LoginJobsTest.login(phone);
        OrderApi.of(AppHost.server).advance(OrderJobsTest.placeOrder(false, false));
        start(true);
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_close_home_ads).performClick();
        AppHost.await(() -> tripPrompt() != null);
        tripPrompt().findViewById(R.id.right_bt).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(MyOrderTrip.class.getName(), open.getComponent().getClassName());
        ActivityController<MyOrderTrip> trip = Robolectric.buildActivity(MyOrderTrip.class, open).setup();
        runStartedServices();

        locate(39.95, 116.45);
        AppHost.await(() -> PaxApp.store.getLatitude().equals("39.95"));
        assertEquals("116.45", PaxApp.store.getLongitude());
        trip.get().findViewById(R.id.tv_trip_cancel).performClick();
        AppHost.await(trip.get()::isFinishing);
        trip.pause().stop().destroy();
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
