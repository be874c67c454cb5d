package com.dalrelin.paxapp.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.activity.CommonAddressActivity;
import com.dalrelin.paxapp.activity.CustomerFeedBackActivity;
import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.activity.MySelfTripActivity;
import com.dalrelin.paxapp.bean.UserBean;
import com.dalrelin.paxapp.bean.data.MyTripCloseDrawer;
import com.dalrelin.paxapp.helper.IntentUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.helper.UpdateApp;
import com.dalrelin.paxapp.service.LongConnService;
import com.valmetor.gbpassenger.InvoiceActivity;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.PassengerUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面: HomeFragment with a side menu that shows the user's name and phone and opens the user's
 * screens. Each login asks the long connection service to check its socket again, so the socket
 * starts as soon as a user is logged in.
 */
public class MainActivity1 extends BaseActivity implements View.OnClickListener {

    /** The side menu's rows, and the screen each opens. */
    private static final int[] MENU_ROWS = {R.id.tv_side_trips, R.id.tv_side_wallet, R.id.tv_side_addresses,
            R.id.tv_side_invoice, R.id.tv_side_feedback};
    private static final Class<?>[] MENU_SCREENS = {MySelfTripActivity.class, AccountActivity.class,
            CommonAddressActivity.class, InvoiceActivity.class, CustomerFeedBackActivity.class};

    private DrawerLayout drawerLayout;
    private View sideMenu;
    private TextView userNameView;
    private TextView userPhoneView;
    private HomeFragment homeFragment;
    /** The tab page HomeFragment shows, as last reported through onFragmentChanged. */
    private Fragment currentFragment;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startService(new Intent(MainActivity1.this, LongConnService.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main1);
        super.onCreate(savedInstanceState);
        registerReceiver(loginReceiver, new IntentFilter(PassengerUtils.loginAction));
    }

    @Override
    protected void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        sideMenu = findViewById(R.id.side_menu);
        userNameView = (TextView) findViewById(R.id.tv_side_user_name);
        userPhoneView = (TextView) findViewById(R.id.tv_side_user_phone);
        for (int i = 0; i < MENU_ROWS.length; i++) {
            View row = findViewById(MENU_ROWS[i]);
            row.setTag(MENU_SCREENS[i]);
            row.setOnClickListener(this);
        }
        // After a restore the manager has already re-added the fragment.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, homeFragment).commit();
        }
        refreshSideMenu();
        refreshUserInfo();
    }

    /** Loads the city's ads and asks the server whether a newer version is out. */
    @Override
    protected void initAfterLoad() {
        setCityId(MyHelper.getCurCityId(PaxApp.store.getCity()));
        new UpdateApp().checkUpdate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        homeFragment.resetToNormal();
    }

    /** The back key first closes the home ad popup, if it shows. */
    @Override
    public void onBackPressed() {
        if (!homeFragment.dismissAdPopupIfShowing()) {
            super.onBackPressed();
        }
    }

    /** The title names the city of the last location, or the app while none is known. */
    public void refreshTitle() {
        TextView title = (TextView) findViewById(R.id.tv_home_title);
        if (title != null) {
            String city = PaxApp.store.getCity();
            title.setText(TextUtils.isEmpty(city) ? getString(R.string.app_name) : city);
        }
    }

    /** Loads the home ads of this city; the loading dialog shows until they arrive (hideLoading). */
    public void setCityId(String cityId) {
        showLoadingDialog();
        homeFragment.loadAds(cityId);
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    /** Shows the phone line only while a user is logged in, and "未登录" in place of the name otherwise. */
    public void refreshSideMenu() {
        boolean loggedIn = PaxApp.instance.user != null;
        userPhoneView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (!loggedIn) {
            userNameView.setText(R.string.home_not_logged_in);
        }
    }

    /** Fills the side menu with the user's name (the phone when no name is set) and phone. */
    public void refreshUserInfo() {
        UserBean user = PaxApp.instance.user;
        if (user != null) {
            userNameView.setText(TextUtils.isEmpty(user.name) ? user.userName : user.name);
            userPhoneView.setText(user.userName);
        }
    }

    public void openSideMenu() {
        refreshSideMenu();
        refreshUserInfo();
        drawerLayout.openDrawer(sideMenu);
    }

    /** A side menu row closes the menu and opens its screen, or the login screen while no user is logged in. */
    @Override
    public void onClick(View row) {
        drawerLayout.closeDrawer(sideMenu);
        IntentUtil.redirect(this, PaxApp.instance.user == null ? LoginActivity.class : (Class<?>) row.getTag(), false, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseDrawer(MyTripCloseDrawer event) {
        if (event.close) {
            drawerLayout.closeDrawer(sideMenu);
        }
    }

    public void onFragmentChanged(Fragment fragment) {
        currentFragment = fragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
