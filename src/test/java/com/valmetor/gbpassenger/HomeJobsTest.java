/*
 * Robolectric tests that drive the passenger app's home screen against a local test server. The
 * server is started once for the class, and its home settings are reset before each test through
 * HomeApi. Each test launches the app with start(), which passes the explanation pager when it
 * shows, then uses AppHost.await to poll for results that arrive asynchronously from the server
 * before it asserts. Helpers find the tab row, the ad popup window and the prompt dialog. Login
 * and order steps come from LoginJobsTest and OrderJobsTest, and each test logs in with a
 * different phone number.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.CommonAddressActivity;
import com.dalrelin.paxapp.activity.CustomerFeedBackActivity;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.activity.MySelfTripActivity;
import com.dalrelin.paxapp.activity.NormalOrderPendingActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.home.*;
import com.dalrelin.paxapp.view.LoadingLayout;
import com.valmetor.gbpassenger.activity.CustomWebView;
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.dalrelin.paxapp.webView.OverseasWebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import server.HomeApi;
import server.OrderApi;
import server.PayApi;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs once before all tests, so every test shares one server and whatever state earlier tests
     * left on it; defaults() below exists to undo that.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** The stand-in's home settings back at their defaults. */
    @Before
    public void defaults() {
        // The city id is a static field, so it outlives each test in the same JVM and is cleared
        // here.
        PassengerUtils.cityId = "";
        // Groups 1 to 6 give the six tabs that mainScreenShowsTheServersGroups expects, since that
        // test sets no groups of its own.
        home().setGroups(1, 2, 3, 4, 5, 6);
        home().clearAds();
        home().setTaxiLink(null);
        home().setDailyCharter(0, "");
        // The overseas switch is off, with the message that tabChoiceFollowsTheGroupCode expects
        // when its overseas tab is tapped.
        home().setOverseas("0", "", "", "海外服务暂未开通，敬请期待");
    }

    /**
     * Wraps the shared AppHost.server, so settings made here are what the app reads at its next
     * request.
     */
    private static HomeApi home() {
        return HomeApi.of(AppHost.server);
    }

    /** From the app's start: the explanation pages, then the main screen. */
    static MainActivity1 start() throws Exception {
        // The first screen may be the explanation pager rather than the main screen, depending on
        // what the app has stored.
        Activity front = AppHost.launch();
        if (!(front instanceof MainActivity1)) {
            ViewPager pager = (ViewPager) front.findViewById(R.id.vp_explain_show);
            // Jumps to the last page. Only pages the pager has attached are its children, so the
            // loop below clicks just those with a listener.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                }
            }
            // follow turns the started intent into the running activity. If the pager led anywhere
            // but the main screen, the cast below throws ClassCastException.
            front = AppHost.follow(shadowOf(front).getNextStartedActivity());
        }
        return (MainActivity1) front;
    }

    /** The tab row (its text tabs). */
    private static ViewGroup tabs(MainActivity1 main) {
        // R.id.tab holds a single group whose children are the text tabs, in the order of the
        // server's groups.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0);
    }

    private static String tabNames(MainActivity1 main) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs(main).getChildCount(); i++) {
            // Joins the tab texts with single spaces and no leading one: tabs A, B and C give "A B
            // C".
            names.append(i == 0 ? "" : " ").append(((TextView) tabs(main).getChildAt(i)).getText());
        }
        return names.toString();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog, when the latest one is dismissed, or when it has no
        // dialogContent view, so await loops keep polling instead of throwing.
        View content = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialogContent);
        return content == null ? "" : ((TextView) content).getText().toString();
    }

    /** Six groups: six tabs and the all-services grid, whose cells open their tab (overseas: its page). */
    @Test
    public void mainScreenShowsTheServersGroups() throws Exception {
        // Switching overseas on with an order URL makes the sixth grid cell open that page instead
        // of showing the off message.
        home().setOverseas("1", "http://127.0.0.1/abroad/order.html", "", "");
        MainActivity1 main = start();
        // The tabs are built only after the server's groups arrive, so the test waits for all six.
        AppHost.await(() -> tabs(main).getChildCount() == 6);
        assertEquals("专车 接送机 多日用车 包天用车 出租车 海外用车", tabNames(main));
        assertTrue(main.getCurrentFragment() instanceof NormalServFragment1);

        main.findViewById(R.id.switch_all_service).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.all_service).getVisibility());
        GridView grid = (GridView) main.findViewById(R.id.gv_pop_all_service);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 2 is the third group (3), so the several-days page opens, the grid hides and
        // tab 2 is selected.
        grid.performItemClick(null, 2, 2);
        assertEquals(View.GONE, main.findViewById(R.id.all_service).getVisibility());
        assertTrue(main.getCurrentFragment() instanceof SeveralDaysServFragment1);
        assertTrue(tabs(main).getChildAt(2).isSelected());

        // The overseas switch reaches the session asynchronously. Until it reads "1", tapping cell
        // 5 would take the switched-off path.
        AppHost.await(() -> "1".equals(PaxApp.session.getOverseasSwitch()));
        main.findViewById(R.id.switch_all_service).performClick();
        grid.performItemClick(null, 5, 5);
        Activity overseas = AppHost.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(overseas instanceof OverseasWebViewActivity);
        assertEquals("http://127.0.0.1/abroad/order.html",
                shadowOf((WebView) overseas.findViewById(R.id.wv_custom)).getLastLoadedUrl());
        // Opening the overseas web page leaves the page that was already current in place.
        assertTrue(main.getCurrentFragment() instanceof SeveralDaysServFragment1);
    }

    /** Under six groups there is no all-services button; with no groups the page is blank. */
    @Test
    public void fewGroupsHideTheGridAndNoneGiveTheBlankPage() throws Exception {
        // Two groups give two tabs. Below six groups the all-services button is hidden.
        home().setGroups(1, 5);
        MainActivity1 main = start();
        AppHost.await(() -> tabs(main).getChildCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.switch_all_service).getVisibility());

        // An empty group list, with a second start(), gives the blank page and no tabs.
        home().setGroups();
        MainActivity1 again = start();
        AppHost.await(() -> again.getCurrentFragment() instanceof BlankFragment);
        assertEquals(0, tabs(again).getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.switch_all_service).getVisibility());
    }

    /**
     * The tab's group code picks the page (HomeTab); daily charter, taxi and overseas are checked
     * with the server first, and a code with no tab changes nothing.
     */
    @Test
    public void tabChoiceFollowsTheGroupCode() throws Exception {
        // With group 1 moved last, tab i shows group i+2 for i up to 5 and tab 6 shows group 1. So
        // tab 0 (group 2) is airport, tab 5 (group 7) has no page, tab 3 (group 5) is taxi, tab 2
        // (group 4) is daily charter, tab 4 (group 6) is overseas and tab 1 (group 3) is several
        // days.
        home().setGroups(2, 3, 4, 5, 6, 7, 1);
        // A daily-charter state of 1 with a message makes the tab show that message instead of its
        // page.
        home().setDailyCharter(1, "包天服务暂停");
        home().setTaxiLink("");
        home().setOverseas("0", "", "http://127.0.0.1/abroad/list.html", "海外服务暂未开通，敬请期待");
        MainActivity1 main = start();
        AppHost.await(() -> tabs(main).getChildCount() == 7);
        // The overseas list URL reaching the session shows the home settings have been read before
        // any tab is tapped.
        AppHost.await(() -> PaxApp.session.getOverseasListUrl().endsWith("list.html"));

        tabs(main).getChildAt(0).performClick();
        assertTrue(main.getCurrentFragment() instanceof ServForAirPortFragment);
        tabs(main).getChildAt(5).performClick();
        // Group 7 has no page, so the airport page from tab 0 stays current.
        assertTrue(main.getCurrentFragment() instanceof ServForAirPortFragment);
        tabs(main).getChildAt(3).performClick();
        // Taxi and daily charter are checked with the server on each tap, so their dialogs are
        // awaited. Overseas reads the session, so its message is asserted at once.
        AppHost.await(() -> dialogText().equals("出租车服务正在维护中..."));
        // Each dialog is dismissed because dialogText reads only the latest dialog, and only while
        // it shows.
        ShadowDialog.getLatestDialog().dismiss();
        tabs(main).getChildAt(2).performClick();
        AppHost.await(() -> dialogText().equals("包天服务暂停"));
        ShadowDialog.getLatestDialog().dismiss();
        tabs(main).getChildAt(4).performClick();
        assertEquals("海外服务暂未开通，敬请期待", dialogText());
        assertTrue(main.getCurrentFragment() instanceof ServForAirPortFragment);

        // The server is changed mid-test. The taps below are checked again, so the same tabs now
        // open their pages.
        home().setDailyCharter(0, "");
        home().setTaxiLink(null);
        tabs(main).getChildAt(2).performClick();
        AppHost.await(() -> main.getCurrentFragment() instanceof DailyServFragment1);
        tabs(main).getChildAt(3).performClick();
        AppHost.await(() -> main.getCurrentFragment() instanceof TaixServFragemnt);
        tabs(main).getChildAt(1).performClick();
        assertTrue(main.getCurrentFragment() instanceof SeveralDaysServFragment1);
        tabs(main).getChildAt(6).performClick();
        assertTrue(main.getCurrentFragment() instanceof NormalServFragment1);
        assertTrue(tabs(main).getChildAt(6).isSelected());
    }

    /** The home ad popup's view while it shows, else null. */
    private static View adPopup(Activity main) {
        // The popup is a separate window added to the window manager, not part of the activity's
        // view tree, so its view is found among the window manager's views.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        for (View v : windows.getViews()) {
            if (v.findViewById(R.id.vp_main_ad) != null) {
                return v;
            }
        }
        return null;
    }

    /** The server's ads show in the popup at start; tapping one opens its page. */
    @Test
    public void adsShowInThePopupAndOpenTheirPage() throws Exception {
        // Two ads are added: the first has a link and a title, the second has neither.
        home().addAd(AppHost.server.baseUrl() + "/ad1.png", "http://127.0.0.1/ad/spring.html", "春节活动");
        home().addAd(AppHost.server.baseUrl() + "/ad2.png", "", "");
        MainActivity1 main = start();
        // Waits for the popup and for more than one page in its adapter, which means both ads have
        // arrived.
        AppHost.await(() -> adPopup(main) != null && ((ViewPager) adPopup(main).findViewById(R.id.vp_main_ad)).getAdapter().getCount() > 1);
        ViewPager ads = (ViewPager) adPopup(main).findViewById(R.id.vp_main_ad);
        assertEquals(View.VISIBLE, adPopup(main).findViewById(R.id.indicator).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.shou_ad_img_carousel).getVisibility());
                // Clicks the first attached ad page that has a listener, then stops, so only one
                // page is started.
                for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i).hasOnClickListeners()) {
                ads.getChildAt(i).performClick();
                break;
            }
        }
        Activity page = AppHost.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(page instanceof CustomWebView);
        // The web screen takes its title and URL from the tapped ad.
        assertEquals("春节活动", ((TextView) page.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals("http://127.0.0.1/ad/spring.html",
                shadowOf((WebView) page.findViewById(R.id.wv_custom)).getLastLoadedUrl());
    }

    /** Without ads the popup shows the placeholder alone; back, then "关闭", close it and, with no user, open login. */
    @Test
    public void popupClosesFirstAndAsksForLogin() throws Exception {
        MainActivity1 main = start();
        // With no ads, the test waits until the pager has an adapter. That adapter holds a single
        // placeholder page and the indicator is gone.
        AppHost.await(() -> adPopup(main) != null && ((ViewPager) adPopup(main).findViewById(R.id.vp_main_ad)).getAdapter() != null);
        assertEquals(1, ((ViewPager) adPopup(main).findViewById(R.id.vp_main_ad)).getAdapter().getCount());
        assertEquals(View.GONE, adPopup(main).findViewById(R.id.indicator).getVisibility());

        // Back closes the popup first. The activity does not finish, and with no user logged in
        // the login screen is started.
        main.onBackPressed();
        assertEquals(null, adPopup(main));
        assertTrue(!main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shou_ad_img_carousel).getVisibility());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The carousel button reopens the popup. Its close button closes it with the same login
        // start.
        main.findViewById(R.id.shou_ad_img_carousel).performClick();
        AppHost.await(() -> adPopup(main) != null);
        adPopup(main).findViewById(R.id.tv_close_home_ads).performClick();
        assertEquals(null, adPopup(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The current-trip prompt's dialog, once one shows. */
    private static Dialog tripPrompt() {
        // Takes the first showing dialog that has a message_tv view. The account-state dialogs in
        // accountStateShowsItsDialogAtLogin are found the same way.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.message_tv) != null) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** At the next login the user's trip in progress (the driver driving) is offered; "查看" opens it. */
    @Test
    public void loginOffersTheCurrentTrip() throws Exception {
        String phone = "13700000001";
        MainActivity1 main = start();
        LoginJobsTest.login(phone);
        String no = OrderJobsTest.placeOrder(false, false);
        // Three advances move the order to the in-progress state that the login prompt reports.
        for (int i = 0; i < 3; i++) OrderApi.of(AppHost.server).advance(no);
        // Logging in again is what triggers the check for a current trip.
        LoginJobsTest.login(phone);
        AppHost.await(() -> tripPrompt() != null);
        Dialog prompt = tripPrompt();
        assertEquals("您有一个正在进行的行程", text(prompt, R.id.message_tv));
        assertEquals("查看", text(prompt, R.id.right_bt));
        prompt.findViewById(R.id.right_bt).performClick();
        Intent trip = shadowOf(main).getNextStartedActivity();
        // Class name and order number are compared as one string, so a failure shows both.
        assertEquals(MyOrderTrip.class.getName() + " " + no,
                trip.getComponent().getClassName() + " " + ((TheOrder) trip.getSerializableExtra("order")).orderNo());
        assertTrue(!prompt.isShowing());
    }

    /** Logs in with the prompt's order state and taps its button; gives the screen it opens. */
    private static Intent promptLeadsTo(MainActivity1 main, String phone, String words, String button) throws Exception {
        LoginJobsTest.login(phone);
        AppHost.await(() -> tripPrompt() != null);
        Dialog prompt = tripPrompt();
        // Message and button text are joined for the same reason, so one assertion checks both.
        assertEquals(words + " " + button, text(prompt, R.id.message_tv) + " " + text(prompt, R.id.right_bt));
        prompt.findViewById(R.id.right_bt).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The prompt routes by status: a finished order the balance did not cover (44) to payment, a
     * waiting one to the order's payment, several to the trip list.
     */
    @Test
    public void tripPromptRoutesByStatus() throws Exception {
        String phone = "13700000002";
        MainActivity1 main = start();
        LoginJobsTest.login(phone);
        String unpaid = OrderJobsTest.placeOrder(false, false);
        // A finished order that the balance does not cover leads the prompt to payment for that
        // order.
        OrderJobsTest.driverFinishes(unpaid);
        Intent next = promptLeadsTo(main, phone, "您有一笔订单待支付", "立即支付");
        assertEquals(PostPayActivity.class.getName() + " " + unpaid, next.getComponent().getClassName() + " " + next.getStringExtra("orderNo"));

        // Adds a charge for this user and rechecks the first order, so only the newly placed order
        // is left open.
        PayApi.of(AppHost.server).addCharge(PaxApp.instance.user.token, 42, "微信", 0);
        OrderJobsTest.answer(h -> PassengerApi.dueInRecheck(unpaid, h));
        String waiting = OrderJobsTest.placeOrder(false, false);
        next = promptLeadsTo(main, phone, "您有一个未完成的订单", "查看");
        assertEquals(PostPayActivity.class.getName() + " " + waiting, next.getComponent().getClassName() + " " + next.getStringExtra("orderNo"));

        // A second open order makes the count 2, and the prompt then leads to the trip list with
        // isSelfTrip true.
        OrderJobsTest.placeOrder(true, false);
        next = promptLeadsTo(main, phone, "您有2个未完成的行程", "查看");
        assertEquals(MySelfTripActivity.class.getName() + " true", next.getComponent().getClassName() + " " + next.getBooleanExtra("isSelfTrip", false));
    }

    /** After login: the side menu shows the user, and the socket goes to the user's first socket host. */
    @Test
    public void loginGivesTheHomeScreenTheUserAndSocketHost() throws Exception {
        MainActivity1 main = start();
        // Before login the side menu shows a placeholder name and hides the phone.
        assertEquals("未登录", ((TextView) main.findViewById(R.id.tv_side_user_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_side_user_phone).getVisibility());
        LoginJobsTest.login("13700000003");
        // The socket port reaches the session only after login, so the test waits for it to match
        // the server's socket port.
        AppHost.await(() -> String.valueOf(AppHost.server.socketPort()).equals(PaxApp.session.getSocketPort()));
        assertEquals("127.0.0.1", PaxApp.session.getSocketAddress());
        // The side menu shows the phone number both as the name and as the phone.
        assertEquals("13700000003 13700000003", ((TextView) main.findViewById(R.id.tv_side_user_name)).getText() + " "
                + ((TextView) main.findViewById(R.id.tv_side_user_phone)).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_side_user_phone).getVisibility());
    }

    /** From the app's start: the home screen's menu button opens the side menu, the row its screen. */
    static Activity fromMenu(int row) throws Exception {
        MainActivity1 main = start();
        // The menu button opens the drawer. The row is clicked without waiting for the slide, and
        // the next started activity is followed.
        main.findViewById(R.id.btn_backspace).performClick();
        main.findViewById(row).performClick();
        return AppHost.follow(shadowOf(main).getNextStartedActivity());
    }

    /** The side menu's rows lead a guest to the login screen; for a user each opens its screen and closes the menu. */
    @Test
    public void sideMenuRowsOpenTheirScreens() throws Exception {
        // A guest tapping the trips row is sent to login.
        assertTrue(fromMenu(R.id.tv_side_trips) instanceof LoginActivity);
        LoginJobsTest.login("13700000007");
        MainActivity1 main = start();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Rows and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] rows = {R.id.tv_side_trips, R.id.tv_side_wallet, R.id.tv_side_addresses, R.id.tv_side_invoice, R.id.tv_side_feedback};
        Class<?>[] screens = {MySelfTripActivity.class, AccountActivity.class, CommonAddressActivity.class,
                InvoiceActivity.class, CustomerFeedBackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(R.id.btn_backspace).performClick();
            // The drawer opens and closes through an animated slide, so each check waits for
            // settle().
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            main.findViewById(rows[i]).performClick();
            settle(drawer);
            assertTrue(!drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Runs the drawer's slide for a second, frame by frame (it moves on as it is drawn, which Robolectric doesn't). */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 17 ms each come to 1.02 s of main-looper time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            // computeScroll moves the drawer's scroller one step, which Robolectric would
            // otherwise not do for a drawer it never draws.
            drawer.computeScroll();
        }
    }

    /** A locked account (117) is offered a call to service; a low balance (136) the account page. */
    @Test
    public void accountStateShowsItsDialogAtLogin() throws Exception {
        // Account states are set on the server per phone number before each login.
        AppHost.server.setAccountState("13700000004", "117");
        AppHost.server.setAccountState("13700000005", "136");
        MainActivity1 main = start();
        LoginJobsTest.login("13700000004");
        AppHost.await(() -> tripPrompt() != null);
        assertEquals("您的账户存在异常，请联系客服", text(tripPrompt(), R.id.message_tv));
        tripPrompt().findViewById(R.id.right_bt).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // The locked account's button starts a dial intent to the service number.
        assertEquals(Intent.ACTION_DIAL + " tel:400-555-0100", call.getAction() + " " + call.getData());

        LoginJobsTest.login("13700000005");
        AppHost.await(() -> tripPrompt() != null);
        assertEquals("您的账户余额不足，请充值!", text(tripPrompt(), R.id.message_tv));
        tripPrompt().findViewById(R.id.right_bt).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // For the low-balance account, no socket host is stored in the session.
        assertEquals("", PaxApp.session.getSocketAddress());
    }

    /** The taxi tab loads the H5 page with the user's token; the page's bridge calls reach the app. */
    @Test
    public void taxiPageLoadsWithTokenAndItsBridgeReachesTheApp() throws Exception {
        // Two groups put the taxi tab (group 5) at index 1, and the link makes its page load.
        home().setGroups(1, 5);
        home().setTaxiLink("http://127.0.0.1/h5/taxi/index.html");
        MainActivity1 main = start();
        LoginJobsTest.login("13700000006");
        AppHost.await(() -> tabs(main).getChildCount() == 2);
        tabs(main).getChildAt(1).performClick();
        AppHost.await(() -> main.getCurrentFragment() instanceof TaixServFragemnt);
        String token = PaxApp.instance.user.token;
        WebView web = (WebView) main.getCurrentFragment().getView().findViewById(R.id.web);
        // The loaded URL is the link with channelId and the user's token appended as query
        // parameters.
        assertEquals("http://127.0.0.1/h5/taxi/index.html?channelId=h5_zhuanche&t=" + token, shadowOf(web).getLastLoadedUrl());

        // The object the page calls as appTaxi is the fragment itself.
        TaixServFragemnt bridge = (TaixServFragemnt) shadowOf(web).getJavascriptInterface("appTaxi");
        // getToken answers the page by loading a javascript: URL that passes the token.
        bridge.getToken();
        assertEquals("javascript:getTokenCallBack('" + token + "')", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView takes a javascript: URL for the page's URL: load the page again (its reload button).
        ((LoadingLayout) main.getCurrentFragment().getView().findViewById(R.id.loadingLayout)).getReloadButton().performClick();
        // After the reload, the location call likewise answers through a javascript: URL.
        bridge.taxiJSGetLocation();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:appCallBackLocation('"));
        bridge.callPhone("4005550100");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:4005550100", call.getAction() + " " + call.getData());
        // These arguments lead to the pending-order screen.
        bridge.getLoading("1", "10", "39.9", "116.4", "1", null);
        assertEquals(NormalOrderPendingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // An error from the page shows the prompt with the given message, and its button opens
        // payment for the given order number.
        bridge.getErrorLoading("A600", "219", "您有一笔订单待支付");
        assertEquals("您有一笔订单待支付", text(tripPrompt(), R.id.message_tv));
        tripPrompt().findViewById(R.id.right_bt).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PostPayActivity.class.getName() + " A600", pay.getComponent().getClassName() + " " + pay.getStringExtra("orderNo"));
    }
}
