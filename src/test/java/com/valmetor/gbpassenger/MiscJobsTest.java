/*
 * Covers saved addresses, the city picker, feedback, deep links and the update prompt, each run
 * under Robolectric against the server that AppHost starts. Tests log in through
 * LoginJobsTest.login with numbers from this class's own counter. The MiscApi and AirportApi
 * helpers set up or read server state such as the published version, a user's cities and stored
 * feedback. freshStart clears the static city id before each test. noUpdate publishes version 1
 * after each test, so a later launch is offered nothing. Place searches return Address lists
 * supplied through the shadow of the platform geocoder.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.dalrelin.paxapp.activity.AddAdressActivity;
import com.dalrelin.paxapp.activity.CityPickerActivity;
import com.dalrelin.paxapp.activity.CommonAddressActivity;
import com.dalrelin.paxapp.activity.MySelfTripActivity;
import com.dalrelin.paxapp.bean.CityBean;
import com.dalrelin.paxapp.bean.FavoriteAddressInfo;
import com.dalrelin.paxapp.home.MainActivity1;
import com.dalrelin.paxapp.view.SideBar;
import com.valmetor.gbpassenger.utils.PassengerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import server.AirportApi;
import server.MiscApi;

/** Saved addresses, the city picker, feedback, deep links and the update offer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /**
     * The first login in this class uses 137 + 00002000 = 13700002000.
     */
    private static int phones = 0;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void freshStart() {
        PassengerUtils.cityId = "";
    }

    /** Other tests start the app too: no newer version is left published. */
    @After
    public void noUpdate() {
        // Version 1, not forced, with an empty memo and link.
        MiscApi.of(AppHost.server).publish(1, false, "", "");
    }

    private static String login() throws Exception {
        String phone = "137" + String.format("%08d", 2000 + phones++);
        LoginJobsTest.login(phone);
        return phone;
    }

    private static Address place(String name, double lat, double lng) {
        // All places are in 北京市, and each address line is "北京市朝阳区" followed by the name, which the
        // saved address is later compared with.
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, "北京市朝阳区" + name);
        a.setLocality("北京市");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** On the saved-address list: add, the keyword searched, the first place found tapped. Gives the add screen. */
    private Activity addFirstFound(CommonAddressActivity common, String keyword, Address... places) throws Exception {
        common.findViewById(R.id.add_address_location).performClick();
        Activity add = AppHost.follow(shadowOf(common).getNextStartedActivity());
        assertTrue(add instanceof AddAdressActivity);
        // The results are set before the keyword is typed, so the search that typing starts
        // returns these places.
        shadowOf(GeocodeSearch.platformGeocoder(app)).setFromLocation(Arrays.asList(places));
        ((EditText) add.findViewById(R.id.et_add_address_keyword)).setText(keyword);
        ListView found = (ListView) add.findViewById(R.id.lv_add_address_result);
        // One row for each place given, and the first row is the one saved.
        AppHost.await(() -> found.getCount() == places.length);
        found.performItemClick(null, 0, 0);
        return add;
    }

    /** The saved-address list: empty at first, two addresses added by place searches (each the first found), then deleted. */
    @Test
    public void favouriteAddressesListAddDelete() throws Exception {
        login();
        CommonAddressActivity common = (CommonAddressActivity) HomeJobsTest.fromMenu(R.id.tv_side_addresses);
        ListView list = (ListView) common.findViewById(R.id.id_address_list);
        // The empty-state view being visible is the sign that the list loaded with no addresses.
        AppHost.await(() -> common.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);

        // The search finds two places, but only the first, 国贸, is saved.
        Activity add = addFirstFound(common, "国贸", place("国贸", 39.9087, 116.4605), place("望京SOHO", 39.99, 116.48));
        AppHost.await(() -> add.isFinishing() && list.getCount() == 1);
        FavoriteAddressInfo saved = (FavoriteAddressInfo) list.getItemAtPosition(0);
        assertEquals("国贸", saved.addrName);
        assertEquals("北京市朝阳区国贸", saved.address);
        assertEquals("1", saved.type);
        assertEquals("国贸", text(list.getAdapter().getView(0, null, list), R.id.add_address_item_name));
        Activity second = addFirstFound(common, "望京SOHO", place("望京SOHO", 39.99, 116.48));
        AppHost.await(() -> second.isFinishing() && list.getCount() == 2);

        // Row 0 is deleted each time, and each round waits for the count to drop by one before the
        // next. left is a fresh variable each round so the lambda can use it.
        for (int rows = 2; rows > 0; rows--) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
            int left = rows - 1;
            AppHost.await(() -> list.getCount() == left);
        }
        // A new instance loads from the server, which confirms that the deletes were stored there.
        CommonAddressActivity again = Robolectric.buildActivity(CommonAddressActivity.class).setup().get();
        AppHost.await(() -> again.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
    }

    /** The city picker: the user's common cities on top, all cities by pinyin, a letter jumps, a tap chooses. */
    @Test
    public void cityPickerCommonAndAllCitiesLetterAndChoice() throws Exception {
        String phone = login();
        // Records 上海 as a city this user has used, which puts it first among the common cities.
        AirportApi.useCity(AppHost.server, phone, "上海");
        // The current city is 北京, so the 北京 entry in the full list is marked current.
        PaxApp.instance.cityName = "北京";
        Activity picker = Robolectric.buildActivity(CityPickerActivity.class,
                new Intent(app, CityPickerActivity.class).putExtra("serviceType", "10")).setup().get();
        ListView all = (ListView) picker.findViewById(R.id.lv_country_list);
        GridView common = (GridView) picker.findViewById(R.id.gv_city_usually);
        // The full list holds four cities. The common grid holds five entries, the user's one city
        // followed by entries with empty names.
        AppHost.await(() -> all.getCount() == 4 && common.getCount() == 5);
        assertEquals("上海", ((CityBean.CityEntity) common.getItemAtPosition(0)).cityName);
        assertEquals("", ((CityBean.CityEntity) common.getItemAtPosition(1)).cityName);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < all.getCount(); i++) names.append(((CityBean.CityEntity) all.getItemAtPosition(i)).cityName);
        // Sorted by pinyin: Beijing, Guangzhou, Hangzhou, Shanghai.
        assertEquals("北京广州杭州上海", names.toString());
        assertTrue(((CityBean.CityEntity) all.getItemAtPosition(0)).isCurrentCity);

        // The side bar reads 常用 B G H S; touching its last fifth picks S.
        SideBar bar = (SideBar) picker.findViewById(R.id.sidrbar);
        long now = SystemClock.uptimeMillis();
        // With five equal parts, 0.9 of the height falls in the fifth part (0.8 to 1.0), which is
        // S. The list jumps to row 3, the first S city, and the letter is shown in tv_toastLog.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 0.9f, 0));
        assertEquals(3, all.getSelectedItemPosition());
        assertEquals("S", text(picker.getWindow().getDecorView(), R.id.tv_toastLog));

        // Tapping row 3 closes the picker, and the chosen city comes back under the extra "8".
        all.performItemClick(null, 3, 3);
        assertTrue(picker.isFinishing());
        CityBean.CityEntity chosen = (CityBean.CityEntity) shadowOf(picker).getResultIntent().getSerializableExtra("8");
        assertEquals("上海", chosen.cityName);
        assertEquals("2", chosen.cityId);
    }

    /**
     * Feedback: an empty text, one typed emoji and pasted emoji are refused on the screen; a pasted
     * sentence with punctuation and a two-character word are kept and sent.
     */
    @Test
    public void feedbackRefusesEmptyAndEmojiThenSends() throws Exception {
        String phone = login();
        Activity feedback = HomeJobsTest.fromMenu(R.id.tv_side_feedback);
        feedback.findViewById(R.id.btn_feed_back_confirm).performClick();
        assertEquals("请输入您的意见或建议", AppHost.toast());

        EditText input = (EditText) feedback.findViewById(R.id.edit_input_feed_back);
        // Each insert at the cursor acts as typed input, so the screen's filter sees every piece
        // separately.
        input.getText().insert(input.getSelectionEnd(), "司机很好，");
        input.getText().insert(input.getSelectionEnd(), "谢谢");
        input.getText().insert(input.getSelectionEnd(), "!");
        // A single emoji is one surrogate pair. It is refused and the text stays as it was.
        input.getText().insert(input.getSelectionEnd(), "\uD83D\uDE00");
        assertEquals("不支持表情输入", AppHost.toast());
        assertEquals("司机很好，谢谢!", input.getText().toString());
        // Resetting lets the next assertion see a new toast rather than the previous one.
        ShadowToast.reset();
        input.getText().insert(input.getSelectionEnd(), "\uD83D\uDE00\uD83D\uDE00");
        assertEquals("不支持表情输入", AppHost.toast());
        assertEquals("司机很好，谢谢!", input.getText().toString());
        // Eight characters are kept, and 8 + 192 gives a 200-character limit.
        assertEquals("还可以输入192个字", text(feedback.getWindow().getDecorView(), R.id.tv_feed_back_limit));

        feedback.findViewById(R.id.btn_feed_back_confirm).performClick();
        AppHost.await(feedback::isFinishing);
        // The server stores feedback per phone and holds exactly the kept text.
        assertEquals(List.of("司机很好，谢谢!"), MiscApi.of(AppHost.server).feedback(phone));
    }

    /** A gbpassenger://ride.example/mytrip link opens the main screen, which opens the trip list once the ad closes. */
    @Test
    public void deepLinkOpensTheScreenItNames() throws Exception {
        login();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gbpassenger://ride.example/mytrip"));
        // The manifest resolves the link to exactly one activity, the main screen.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, targets.size());
        assertEquals(MainActivity1.class.getName(), targets.get(0).activityInfo.name);

        Activity main = AppHost.follow(link.setClassName(app, targets.get(0).activityInfo.name));
        // The home ad opens as a popup, and closing it is what starts the trip list.
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_close_home_ads).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MySelfTripActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("fromOutSide", false));
    }

    private Dialog startAndAwaitUpdate() throws Exception {
        // versionCode 1 is written to the app's preferences before launch.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("versionCode", 1).commit();
        assertTrue(AppHost.launch() instanceof MainActivity1);
        // A dialog that has dialogContent is the update prompt, as opposed to other dialogs the
        // launch may show.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** At start the main screen asks for a newer version and offers the one the stand-in publishes. */
    @Test
    public void updateCheckOffersThePublishedVersion() throws Exception {
        // Version 2 is newer than the stored 1, with a memo and a download link.
        MiscApi.of(AppHost.server).publish(2, false, "修复了若干问题", "http://127.0.0.1/app.apk");
        Dialog offer = startAndAwaitUpdate();
        assertTrue(offer.isShowing());
        assertEquals("修复了若干问题", text(offer.getWindow().getDecorView(), R.id.dialogContent));
        assertEquals("立即升级", text(offer.getWindow().getDecorView(), R.id.left_bt));
        // The close icon stays visible because this update is not forced.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.update_dialog_close).getVisibility());
    }

    /** A forced update hides the close icon and shows the default prompt for an empty memo; an up-to-date app sees nothing. */
    @Test
    public void forcedUpdateCannotBeClosedAndCurrentVersionSeesNoOffer() throws Exception {
        MiscApi.of(AppHost.server).publish(2, true, "", "http://127.0.0.1/app.apk");
        Dialog offer = startAndAwaitUpdate();
        assertEquals("发现新版本,请更新!", text(offer.getWindow().getDecorView(), R.id.dialogContent));
        assertEquals(View.GONE, offer.findViewById(R.id.update_dialog_close).getVisibility());

        offer.dismiss();
        // Dismissing and resetting means that any dialog seen later comes from the second launch.
        ShadowDialog.reset();
        MiscApi.of(AppHost.server).publish(1, false, "不该出现", "");
        // Waiting for the server's check count to rise shows that the app has asked and been
        // answered.
        int checks = MiscApi.of(AppHost.server).checks();
        Activity main = AppHost.launch();
        AppHost.await(() -> MiscApi.of(AppHost.server).checks() > checks);
        // About half a second of idling gives a late offer time to appear.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // Either no dialog at all or none with update content, and the main screen keeps running.
        assertTrue(latest == null || latest.findViewById(R.id.dialogContent) == null);
        assertFalse(main.isFinishing());
    }
}
