/*
 * Pages the user's coupons into one growing list: initData asks for page 1, and the scroll
 * listener asks for the next page once the list comes to rest with its last row in view. The page,
 * loading and isLastPage fields are shared between the listener and the request callback. loading
 * blocks a second request while one is out. A failed page is undone by stepping page back, so the
 * next scroll asks for the same page again. Each good page is appended to mList, which the adapter
 * reads directly.
 */
package com.valmetor.gbpassenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.activity.CouponDetailActivity;
import com.dalrelin.paxapp.adapter.CouponQuerysAdapter;
import com.dalrelin.paxapp.bean.CouponQuerysBean;
import com.dalrelin.paxapp.helper.MyHelper;
import com.google.gson.Gson;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 优惠券: all of the user's coupons (used, usable, expired), 20 a page, the next page asked for
 * when the list rests at its end, until a page comes back empty. "明细" opens the coupon account
 * details.
 */
public class CouponAty extends BaseActivity implements View.OnClickListener {

    /** Status 0 asks for coupons in every state. */
    private static final int ALL = 0, LIMIT = 20;
    /**
     * The adapter is built over this same list; rows are only ever appended, then
     * notifyDataSetChanged redraws.
     */
    private final ArrayList<CouponQuerysBean.ListBean> mList = new ArrayList<>();
    private CouponQuerysAdapter mAdapter;
    /**
     * 1-based number of the last page requested; it is raised before the request and lowered again
     * if that page fails.
     */
    private int page = 1;
    /**
     * isBottom is refreshed on every scroll callback; isLastPage stops paging for good once an
     * empty page arrives; loading is true from request to answer.
     */
    private boolean isBottom, isLastPage, loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon_aty);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ListView listView = (ListView) findViewById(R.id.lv_coupon_aty);
        mAdapter = new CouponQuerysAdapter(this, mList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging waits for the scroll to settle, so one fling past the end asks for one
                // page, not one per scroll frame.
                if (scrollState == SCROLL_STATE_IDLE && isBottom && !isLastPage && !loading) {
                    page++;
                    loadPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is in view, e.g. rows 15 to 19 of 20: 15 + 5 == 20. An
                // empty list also counts, since 0 + 0 == 0.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        findViewById(R.id.iv_coupon_aty_back).setOnClickListener(this);
        findViewById(R.id.tv_coupon_aty_detail).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadPage();
    }

    private void loadPage() {
        loading = true;
        PassengerApi.queryCouponsList(page, LIMIT, ALL, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                loading = false;
                String code = ((JSONObject) data).optString("returnCode");
                if (!"0".equals(code)) {
                    // Stepping back undoes the page++ of the scroll listener, so the next scroll
                    // retries this page; page 1 is never lowered.
                    if (page > 1) page--;
                    MyHelper.showToastNomal(CouponAty.this, Constants.returnCode(code));
                    return;
                }
                CouponQuerysBean bean = new Gson().fromJson(data.toString(), CouponQuerysBean.class);
                // An empty page ends paging; on page 1 it means the user has no coupons, later it
                // means the list is complete.
                if (bean.list.isEmpty()) {
                    isLastPage = true;
                    MyHelper.showToastNomal(CouponAty.this, page == 1 ? "暂无优惠券" : "没有更多数据!");
                } else {
                    mList.addAll(bean.list);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String msg) {
                loading = false;
                if (page > 1) page--;
                MyHelper.showToastNomal(CouponAty.this, Constants.returnCode("999"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_coupon_aty_back:
                finish();
                break;
            case R.id.tv_coupon_aty_detail:
                startActivity(new Intent(this, CouponDetailActivity.class));
                break;
        }
    }
}
