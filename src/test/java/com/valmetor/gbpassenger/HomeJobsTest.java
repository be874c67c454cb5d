package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrelin.paxapp.home.*;
import com.dalrelin.paxapp.webView.OverseasWebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.HomeApi;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    private static HomeApi home() {
        return HomeApi.of(AppHost.server);
    }

    /** From the app's start: the explanation pages, then the main screen. */
    static MainActivity1 start() throws Exception {
        Activity front = AppHost.launch();
        if (!(front instanceof MainActivity1)) {
            ViewPager pager = (ViewPager) front.findViewById(R.id.vp_explain_show);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                }
            }
            front = AppHost.follow(shadowOf(front).getNextStartedActivity());
        }
        return (MainActivity1) front;
    }

    /** The tab row's names, once the groups have arrived. */
    private static ViewGroup tabs(MainActivity1 main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0);
    }

    private static String tabNames(MainActivity1 main) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs(main).getChildCount(); i++) {
            names.append(i == 0 ? "" : " ").append(((TextView) tabs(main).getChildAt(i)).getText());
        }
        return names.toString();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        View content = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialogContent);
        return content == null ? "" : ((TextView) content).getText().toString();
    }

    /** Six groups: six tabs and the all-services grid, whose cells open their tab (overseas: its page). */
    @Test
    public void mainScreenShowsTheServersGroups() throws Exception {
        home().setGroups(1, 2, 3, 4, 5, 6);
        home().setOverseas("1", "http://127.0.0.1/abroad/order.html", "", "");
        MainActivity1 main = start();
        AppHost.await(() -> tabs(main).getChildCount() == 6);
        assertEquals("专车 接送机 多日用车 包天用车 出租车 海外用车", tabNames(main));
        assertTrue(main.getCurrentFragment() instanceof NormalServFragment1);

        main.findViewById(R.id.switch_all_service).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.all_service).getVisibility());
        GridView grid = (GridView) main.findViewById(R.id.gv_pop_all_service);
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertEquals(View.GONE, main.findViewById(R.id.all_service).getVisibility());
        assertTrue(main.getCurrentFragment() instanceof SeveralDaysServFragment1);
        assertTrue(tabs(main).getChildAt(2).isSelected());

        AppHost.await(() -> "1".equals(PaxApp.session.getOverseasSwitch()));
        main.findViewById(R.id.switch_all_service).performClick();
        grid.performItemClick(null, 5, 5);
        Activity overseas = AppHost.follow(shadowOf(main).getNextStartedActivity());
        assertTrue(overseas instanceof OverseasWebViewActivity);
        assertEquals("http://127.0.0.1/abroad/order.html",
                shadowOf((WebView) overseas.findViewById(R.id.wv_custom)).getLastLoadedUrl());
        assertTrue(main.getCurrentFragment() instanceof SeveralDaysServFragment1);
        home().setOverseas("0", "", "", "海外服务暂未开通，敬请期待");
    }

    /** Under six groups there is no all-services button; with no groups the page is blank. */
    @Test
    public void fewGroupsHideTheGridAndNoneGiveTheBlankPage() throws Exception {
        home().setGroups(1, 5);
        MainActivity1 main = start();
        AppHost.await(() -> tabs(main).getChildCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.switch_all_service).getVisibility());

        home().setGroups();
        MainActivity1 again = start();
        AppHost.await(() -> again.getCurrentFragment() instanceof BlankFragment);
        assertEquals(0, tabs(again).getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.switch_all_service).getVisibility());
        home().setGroups(1, 2, 3, 4, 5, 6);
    }

    /**
     * The tab's group code picks the page (HomeTab); daily charter, taxi and overseas are checked
     * with the server first, and a code with no tab changes nothing.
     */
    @Test
    public void tabChoiceFollowsTheGroupCode() throws Exception {
        home().setGroups(2, 3, 4, 5, 6, 7, 1);
        home().setDailyCharter(1, "包天服务暂停");
        home().setTaxiLink("");
        home().setOverseas("0", "", "", "海外服务暂未开通");
        MainActivity1 main = start();
        AppHost.await(() -> tabs(main).getChildCount() == 7);

        tabs(main).getChildAt(0).performClick();
        assertTrue(main.getCurrentFragment() instanceof ServForAirPortFragment);
        tabs(main).getChildAt(5).performClick();
        assertTrue(main.getCurrentFragment() instanceof ServForAirPortFragment);
        tabs(main).getChildAt(3).performClick();
        AppHost.await(() -> dialogText().equals("出租车服务正在维护中..."));
        ShadowDialog.getLatestDialog().dismiss();
        tabs(main).getChildAt(2).performClick();
        AppHost.await(() -> dialogText().equals("包天服务暂停"));
        ShadowDialog.getLatestDialog().dismiss();
        tabs(main).getChildAt(4).performClick();
        assertEquals("海外服务暂未开通", dialogText());
        assertTrue(main.getCurrentFragment() instanceof ServForAirPortFragment);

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
}
