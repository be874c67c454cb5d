/*
 * Lets the user pick a coupon for an order across two pages, gift coupons on page 0 and discount
 * coupons on page 1, or drop the coupon altogether. initData builds both fragments with the order
 * id and opens the page named in the intent. Tab clicks and swipes both go through resetTitle, so
 * the highlighted tab follows the page. Choosing no coupon calls orderCoupons, which reports the
 * change to the server and, only when it answers with code 0, hands couponEntity back as the
 * result and closes. A broadcast with the close action also finishes the screen; its receiver is
 * registered in initOthers and removed in onDestroy.
 */
package com.dalrelin.paxapp.activity;

import android.content.BroadcastReceiver;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.adapter.MyPagerAdapter;
import com.dalrelin.paxapp.bean.AvailableCouponBean;
import com.dalrelin.paxapp.fragment.DiscountCouponChooseFragment;
import com.dalrelin.paxapp.fragment.GiftCouponChooseFragment;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChooseGiftCouponActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_choose_coupon_not_use;
    private ViewPager vp_choose_container;
    private MyPagerAdapter myPagerAdapter;
    private List<Fragment> fragmentLists;
    private String orderId;
    private String orderNo;
    private TextView tv_choose_discount;
    private TextView tv_choose_gift;
    /**
     * Page to open first, 0 for gift and 1 for discount, taken from the pageIndex extra.
     */
    private int pageIndex;
    /**
     * Action filter for the close broadcast handled by myBroadcastReceiver.
     */
    private IntentFilter intentFilter = new IntentFilter(Constants.CLOSE_CHOOSE_CLOOSE_PAGE);
    private ImageView iv_choose_back;

    // 选中的优惠券
    /**
     * 回传调用页面，优惠券实体
     */
    public AvailableCouponBean.CouponEntity couponEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so lookups made during the base class's
        // onCreate find these views.
        setContentView(R.layout.activity_choose_coupon);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        tv_choose_coupon_not_use = (TextView) findViewById(R.id.tv_choose_coupon_not_use);
        vp_choose_container = (ViewPager) findViewById(R.id.vp_choose_container);
        tv_choose_discount = (TextView) findViewById(R.id.tv_choose_discount);
        tv_choose_gift = (TextView) findViewById(R.id.tv_choose_gift);
        iv_choose_back = (ImageView) findViewById(R.id.iv_choose_back);

    }

    @Override
    public void initData() {
        super.initData();
        orderId = getIntent().getStringExtra("orderId");
        orderNo = getIntent().getStringExtra("orderNo");
        // A missing or non-numeric pageIndex extra makes parseInt throw.
        pageIndex = Integer.parseInt(getIntent().getStringExtra("pageIndex"));
        fragmentLists = new ArrayList<>();
        GiftCouponChooseFragment giftCouponChooseFragment = new GiftCouponChooseFragment();
        DiscountCouponChooseFragment discountCouponChooseFragment = new DiscountCouponChooseFragment();
        // One Bundle instance is given to both fragments, so each reads the same orderId argument.
        Bundle bundle = new Bundle();
        bundle.putString("orderId",orderId);
        giftCouponChooseFragment.setArguments(bundle);
        discountCouponChooseFragment.setArguments(bundle);
        // Adding gift first and discount second fixes them as pages 0 and 1, the positions that
        // resetTitle and onClick rely on.
        fragmentLists.add(giftCouponChooseFragment);
        fragmentLists.add(discountCouponChooseFragment);
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),fragmentLists);
        vp_choose_container.setAdapter(myPagerAdapter);
        vp_choose_container.setCurrentItem(pageIndex);
    }

    @Override
    public void initListener() {
        super.initListener();
        tv_choose_discount.setOnClickListener(this);
        tv_choose_gift.setOnClickListener(this);
        iv_choose_back.setOnClickListener(this);
        vp_choose_container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the page changes by swiping.
                resetTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tv_choose_coupon_not_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the entity first means a successful call returns null as the chosen
                // coupon; the request sends coupon id -1 with amount 0.
                couponEntity = null;
                orderCoupons("-1", "0");
            }
        });
    }

    /**
     * Sets both tabs to the unselected colours, then gives the tab for position its selected
     * background and text colour. Position 0 marks the gift tab and 1 the discount tab; any other
     * value leaves both unselected.
     */
    private void resetTitle(int position) {
        for (int i = 0; i < 2; i++) {
            tv_choose_discount.setBackgroundColor(getResources().getColor(2131492987));
            tv_choose_discount.setTextColor(getResources().getColor(2131492984));
            tv_choose_gift.setBackgroundColor(getResources().getColor(2131492987));
            tv_choose_gift.setTextColor(getResources().getColor(2131492984));
        }
        if (position == 0) {
            tv_choose_gift.setBackgroundDrawable(getResources().getDrawable(2130837572));
            tv_choose_gift.setTextColor(getResources().getColor(2131492987));
        }
        if (position == 1) {
            tv_choose_discount.setBackgroundDrawable(getResources().getDrawable(2130837572));
            tv_choose_discount.setTextColor(getResources().getColor(2131492987));
        }
    }

    @Override
    public void initOthers() {
        super.initOthers();
        // Registered here and unregistered in onDestroy; the two must stay paired, because
        // unregisterReceiver throws for a receiver that was never registered.
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_choose_back:
                finish();
                break;
            case R.id.tv_choose_gift:
                // Tab clicks update the highlight directly, then move the pager to the matching
                // page.
                resetTitle(0);
                vp_choose_container.setCurrentItem(0);
                break;
            case R.id.tv_choose_discount:
                resetTitle(1);
                vp_choose_container.setCurrentItem(1);
                break;
        }
    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching intentFilter closes this screen without setting a result.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * 向服务器提交订单所用的优惠券
     */
    public void orderCoupons(String couponsId, String amount) {
        // Sends the static PassengerUtils.orderId with this screen's orderNo extra and the given
        // coupon id and amount; the callback handles the outcome.
        PassengerApi.changeCoupons(PassengerUtils.orderId, orderNo, couponsId, amount, new RequestCallback() {

            @Override
            public void onSuccess(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                // optString returns an empty string when returnCode is absent, and that value
                // falls to the default branch.
                String returnCode = jsonObject.optString("returnCode");
                switch (returnCode) {
                    case "0":
                        // -1 is Activity.RESULT_OK; the current couponEntity, possibly null, goes
                        // back under the PICK_CP_RESULT key before the screen closes.
                        setResult(-1, new Intent().putExtra(C.P$.MODULE$.PICK_CP_RESULT(), couponEntity));
                        finish();
                        break;
                    // Code 106 and every other non-zero code show the message Constants.returnCode
                    // gives for that code, and the screen stays open for another choice.
                    case "106":
                        MyHelper.showToastNomal(ChooseGiftCouponActivity.this, Constants.returnCode(returnCode));
                        break;
                    default:
                        MyHelper.showToastNomal(ChooseGiftCouponActivity.this, Constants.returnCode(returnCode));
                        break;
                }
            }

            @Override
            public void onFailed(String fail) {
                // A failed request shows the message for code 999 and leaves the screen open.
                MyHelper.showToastNomal(ChooseGiftCouponActivity.this, Constants.returnCode("999"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
