/*
 * Shows the account's charge records in a list that is fetched page by page from the path in Url
 * and grows as the user scrolls. initView builds the list over the shared mList, reads the app's
 * version name and installs a scroll listener. initData sends one paged request, and its callback
 * parses the reply with Gson and either appends rows or marks the last page. Scrolling to rest at
 * the bottom calls loadMoreData, which moves Page forward and calls initData again. Page,
 * isLastPage and keepTime are the state shared by the scroll listener and the request callback.
 */
package com.dalrelin.paxapp.fragment;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.adapter.ChargeDetailAdapter;
import com.dalrelin.paxapp.bean.ChargeDetailInfo;
import com.dalrelin.paxapp.bean.ChargeDetailInfoResponse;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值详情Fragment
 */

public class ChargeDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * One-based page number sent with each request. loadMoreData raises it, and a failed reply
     * lowers it again (never below 1), so the next scroll retries the same page.
     */
    private int Page = 1;
    private int Limit = 20;
    /**
     * Holds the package's versionName, not its version code, and is sent with every request. It
     * stays null if the package lookup throws.
     */
    private String versionCode;
    private ListView mListView;
    private ChargeDetailAdapter mAdapter;
    /**
     * Recomputed on every onScroll call. Loading is considered only if this is true at the moment
     * scrolling stops.
     */
    private Boolean isBottom = false;
    private List<ChargeDetailInfo> mList;
    /**
     * Set once a successful reply carries an empty list and never cleared. From then on, bottom
     * scrolls only produce the no-more-data toast.
     */
    private Boolean isLastPage = false;
    private String Url = "/getAccountDetil";
    /**
     * Time of the last bottom-of-list event on the last page; it throttles that toast.
     */
    private long keepTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_detail, container, false);
        // initView must run first: the request callback appends to mList, refreshes mAdapter and
        // sends versionCode, and all of these are set up there.
        initView(view);
        initData();
        return view;
    }

    private void initView(View v) {
        mListView = (ListView) v.findViewById(R.id.lv_charge_detail);
        mList = new ArrayList<>();
        mAdapter = new ChargeDetailAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);

        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //根据ListView的状态，加载更多数据
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && isBottom) {//满足加载条件
                    if (isLastPage) {//最后一页时提示没有更多数据，两秒内不重复提示
                        // Each event within 2000 ms of the previous one only refreshes keepTime,
                        // so the toast needs two quiet seconds. For example, events at 0, 1500 and
                        // 3000 ms show one toast, while events at 0 and 2500 ms show two.
                        if (System.currentTimeMillis() - keepTime < 2000) {
                            keepTime = System.currentTimeMillis();
                        } else {
                            Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
                            keepTime = System.currentTimeMillis();
                        }
                    } else {
                        loadMoreData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 15 with 5 rows visible and 20 in total gives 15 + 5
                // == 20, so the last row is on screen.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    private void initData() {
        // Closed right away when offline, otherwise in the request callback.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "", true);
        if (!MyHelper.isNetworkConnected(getActivity())) {
            dialog.dismiss();
            Toast.makeText(getActivity(), "请检查您的网络状态!", Toast.LENGTH_SHORT).show();
        } else {
            PassengerApi.queryPagedList(Url, Page, Limit, versionCode, new ResultCallback() {
                @Override
                public void result(Object obj) {
                    // Left before the answer came: the screen and its dialog are gone.
                    if (getActivity() == null) return;
                    dialog.dismiss();
                    if (obj != null) {
                        Gson gson = new Gson();
                        // Parses the reply's string form into a response carrying returnCode and
                        // detilList.
                        ChargeDetailInfoResponse data = gson.fromJson(obj.toString(), new TypeToken<ChargeDetailInfoResponse>() {
                        }.getType());
                        // Only return code "0" counts as success. Any other code is turned into a
                        // user message by Constants.returnCode.
                        if (data.returnCode.equals("0")) {
                            if (data.detilList.size() != 0) {
                                mList.addAll(data.detilList);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // On success, an empty page is how the end of the records is
                                // detected, and nothing is appended.
                                isLastPage = true;//数据加载完毕，设置最后一页标记
                            }
                        } else {
                            // Undoes the raise made by loadMoreData so the same page is requested
                            // next time. On the first page, Page stays 1.
                            if (Page > 1) Page--;
                            //返回码不正确
                            MyHelper.showToastNomal(getActivity(), Constants.returnCode(data.returnCode));
                        }
                    } else {
                        // A null reply is treated as a failed request, and Page is rolled back the
                        // same way.
                        if (Page > 1) Page--;
                        Toast.makeText(getActivity(), "请求失败，请检查您的网络状态!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
    }

    //加载更多
    private void loadMoreData() {
        // The page is advanced only when online, and stepped back if the request fails.
        if (MyHelper.isNetworkConnected(getActivity())) {
            Page++;
        }
        // When offline, initData only shows the network toast and sends nothing. Page was left
        // unchanged, so the next attempt asks for the same page.
        initData();
    }
}
