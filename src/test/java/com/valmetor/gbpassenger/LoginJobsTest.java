/*
 * Tests SMS login and session handling under Robolectric against the server that AppHost starts.
 * login is the helper that other test classes share: it types a phone number, asks for a code,
 * waits for the sent toast, reads the code the server issued for that number, submits it and
 * returns once the login screen finishes. newPhone gives each test an unused number from a static
 * counter. freshStart clears the static city id before each test so that one test's city does not
 * carry into the next. Later tests cover a silent login from the stored token, an expired session
 * and the city id that goes with a login.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.bean.CityBean;
import com.dalrelin.paxapp.home.MainActivity1;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Shared by every test in the class, so each newPhone call gives a number not used before in
     * this run.
     */
    private static int phones = 0;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void freshStart() {
        // cityId is static and outlives each test, so it is cleared before every one.
        PassengerUtils.cityId = "";
    }

    private static String newPhone() {
        // %08d pads to eight digits, so the first call gives "138" + "00001000" = 13800001000.
        return "138" + String.format("%08d", 1000 + phones++);
    }

    /** Logs in through the login screen with the code the stand-in sent; returns the screen. */
    static LoginActivity login(String phone) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone_num)).setText(phone);
        ShadowToast.reset(); // an earlier login's toast says the same: wait for this code's
        login.findViewById(R.id.tv_login_resend_vai).performClick();
        // The code request is asynchronous, and the code can only be read once the sent toast has
        // appeared.
        AppHost.await(() -> "验证码已发送，请注意查看！".equals(AppHost.toast()));
        ((EditText) login.findViewById(R.id.et_login_vai_num)).setText(AppHost.server.smsCode(phone));
        login.findViewById(R.id.tv_login_login).performClick();
        // The screen finishing is the sign that the code was accepted.
        AppHost.await(login::isFinishing);
        return login;
    }

    @Test
    public void smsLoginStoresUserAndToken() throws Exception {
        String phone = newPhone();
        login(phone);
        assertEquals(phone, PaxApp.instance.user.userName);
        // The token is saved under "token" in the preferences named after the package, and the
        // server maps it back to the same phone.
        String token = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .getString("token", "");
        assertEquals(phone, AppHost.server.userByToken(token).phone);
        // The first broadcast the app sent is LOGIN_IN, with returnCode "0".
        Intent loggedIn = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Constants.LOGIN_IN, loggedIn.getAction());
        assertEquals("0", loggedIn.getStringExtra("returnCode"));
    }

    @Test
    public void emptyPhoneAndWrongCodeShowTheAppsMessages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_resend_vai).performClick();
        // No phone was typed, and the toast is asserted with no wait, so this check happens on the
        // screen before any request.
        assertEquals("请输入合法手机号", AppHost.toast());

        String phone = newPhone();
        ((EditText) login.findViewById(R.id.et_login_phone_num)).setText(phone);
        login.findViewById(R.id.tv_login_resend_vai).performClick();
        AppHost.await(() -> "验证码已发送，请注意查看！".equals(AppHost.toast()));
        // Picks a code that is sure to differ from the real one: 111111 if the server happened to
        // issue 000000, and 000000 otherwise.
        String wrong = AppHost.server.smsCode(phone).equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.et_login_vai_num)).setText(wrong);
        login.findViewById(R.id.tv_login_login).performClick();
        // The expected toast is the text that Constants.returnCode gives for the server's code
        // "104".
        AppHost.await(() -> Constants.returnCode("104").equals(AppHost.toast()));
        assertTrue(!login.isFinishing());
        assertNull(PaxApp.instance.user);
    }

    @Test
    public void storedTokenLogsInSilentlyOnNextStart() throws Exception {
        // The main screen is stopped while the login screen runs and is restarted afterwards, as
        // when returning from login.
        ActivityController<MainActivity1> main = Robolectric.buildActivity(MainActivity1.class).setup();
        main.pause().stop();
        String phone = newPhone();
        login(phone);
        main.restart().resume();
        String token = PaxApp.instance.user.token;

        // The next start: the saved session is all that is left.
        PaxApp.instance.user = null;
        PassengerUtils.cityId = "";
        // The user comes back only through the saved session, and the same token shows that no new
        // login took place.
        AppHost.launch();
        AppHost.await(() -> PaxApp.instance.user != null);
        assertEquals(phone, PaxApp.instance.user.userName);
        assertEquals(token, PaxApp.instance.user.token);
    }

    @Test
    public void expiredSessionClearsItAndOpensLogin() throws Exception {
        Robolectric.buildActivity(MainActivity1.class).setup();
        String phone = newPhone();
        // Logging the same phone in twice gives a new token, which leaves the first one stale.
        login(phone);
        final String token = PaxApp.instance.user.token;
        login(phone);
        assertNotEquals(token, PaxApp.instance.user.token);
        // Clears earlier starts so that the only started activity seen is the one that relogin
        // causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        final boolean[] answered = {false};
        // relogin with the stale token is expected to open the login screen and clear the saved
        // token without calling either callback method.
        PassengerApi.relogin(token, phone, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                answered[0] = true;
            }

            @Override
            public void onFailed(String msg) {
                answered[0] = true;
            }
        });
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PaxApp.session.getToken());
        assertTrue(!answered[0]);
    }

    /** Located in 上海 at the start: the login sends 上海's city id, and the airport page's city picker marks 上海 current. */
    @Test
    public void locatedCityGoesWithTheLoginAndMarksThePicker() throws Exception {
        // Sets the device position and the reverse-geocoded address, so the app locates the user
        // in 上海 at start.
        SocketJobsTest.locate(31.2304, 121.4737);
        AirportJobsTest.geocoder(AirportJobsTest.address("人民广场", "上海市", 31.2304, 121.4737));
        MainActivity1 main = HomeJobsTest.start();
        // The login only carries a city id once the city is known and the city list has loaded, so
        // both are awaited first.
        AppHost.await(() -> "上海".equals(PaxApp.store.getCity()) && !PaxApp.instance.cityByName.isEmpty());
        String phone = newPhone();
        login(phone);
        // The server keeps "2" as 上海's id for this user.
        assertEquals("2", AppHost.server.user(phone).cityId);

        // Opens the airport tab, then the start address on page "3", then the city choice in the
        // dialog that appears.
        AirportJobsTest.byText(main.findViewById(R.id.tab), "接送机").performClick();
        AppHost.await(() -> main.findViewById(R.id.fl_airport_container) != null);
        AirportJobsTest.page(main, "3").findViewById(R.id.txt_make_order_start_address).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_city).performClick();
        Activity picker = AppHost.follow(shadowOf(main).getNextStartedActivity());
        ListView cities = (ListView) picker.findViewById(R.id.lv_country_list);
        // Collects the names of all entries marked current, so "上海" alone shows that no other city
        // is marked.
        AppHost.await(() -> cities.getCount() == 4);
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < cities.getCount(); i++) {
            CityBean.CityEntity city = (CityBean.CityEntity) cities.getItemAtPosition(i);
            if (city.isCurrentCity) current.append(city.cityName);
        }
        assertEquals("上海", current.toString());
    }

    /** A start on an ended session opens one login screen, though each request at start carried the old token. */
    @Test
    public void expiredSessionOnStartOpensOneLoginScreen() throws Exception {
        HomeJobsTest.start();
        String phone = newPhone();
        login(phone);
        // Ends the session on the server, so the stored token is no longer valid.
        SocketJobsTest.loginElsewhere(phone);
        // Clearing the user and the city mimics a cold start that has only the stored token.
        PaxApp.instance.user = null;
        PassengerUtils.cityId = "";
        final int[] screens = {0};
        // Counts login screens that were actually created, while the loop below counts login
        // intents that were started but never built. Together they must come to one.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) { if (a instanceof LoginActivity) screens[0]++; }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            public void onActivityDestroyed(Activity a) {}
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppHost.launch();
        AppHost.await(() -> "".equals(PaxApp.session.getToken()));
        // Keeps the looper running for 3 seconds, so late replies carrying the old token have time
        // to open more login screens.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (LoginActivity.class.getName().equals(next.getComponent().getClassName())) screens[0]++;
        }
        assertEquals(1, screens[0]);
    }
}
