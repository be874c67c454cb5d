/*
 * Lists coupon consumption records, loading them in pages of Limit rows from the path in Url and
 * appending each page as the user scrolls. onCreateView runs initView, which wires mList to the
 * adapter, reads the version name and attaches the scroll listener, and then initData, which sends
 * the first request. A scroll that comes to rest at the bottom either calls loadMoreData or, once
 * isLastPage is set, shows a throttled no-more-data toast. The request callback changes Page,
 * mList and isLastPage, and the scroll listener reads those same fields.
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
import com.dalrelin.paxapp.adapter.ConsumeDetailAdapter;
import com.dalrelin.paxapp.bean.ConsumeDetailInfo;
import com.dalrelin.paxapp.bean.ConsumeDetailResponse;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费详情Fragment
 */

public class ConsumeDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * One-based page index. It is lowered back (never below 1) whenever a request fails, so a
     * failed page is retried instead of skipped.
     */
    private int Page = 1;
    private int Limit = 20;
    private String Url = "/coupons/queryCouponConsumerDetail";
    /**
     * Filled with the package's versionName in initView and passed to every request; it remains
     * null if the lookup fails.
     */
    private String versionCode;
    private ListView mListView;
    private ConsumeDetailAdapter mAdapter;
    /**
     * True when the last row is visible. It is written on every onScroll and read when scrolling
     * stops.
     */
    private Boolean isBottom = false;
    private List<ConsumeDetailInfo> mList;
    /**
     * Latches true after a successful empty page and is never reset in this instance.
     */
    private Boolean isLastPage = false;
    /**
     * Timestamp used to keep the no-more-data toast from repeating.
     */
    private long keepTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consume_detail, container, false);
        initView(view);
        // Runs after initView because the callback fills mList and notifies mAdapter, both created
        // there.
        initData();
        return view;
    }

    private void initView(View v) {
        mListView = (ListView) v.findViewById(R.id.lv_show_consume_detail);
        mList = new ArrayList<>();
        mAdapter = new ConsumeDetailAdapter(getActivity(), mList);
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
                        // A toast appears only when at least 2000 ms have passed since the
                        // previous bottom event. Each suppressed event still moves keepTime
                        // forward, so continuous attempts 1 s apart never show a second toast.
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
                // Example: rows 10 to 19 visible gives firstVisibleItem 10 plus visibleItemCount
                // 10, which equals totalItemCount 20.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    private void initData() {
        // Indeterminate progress dialog. It is dismissed in the offline branch or when the
        // callback runs.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "", true);
        if (!MyHelper.isNetworkConnected(getActivity())) {
            dialog.dismiss();
            Toast.makeText(getActivity(), "请检查您的网络状态!", Toast.LENGTH_SHORT).show();
        } else {
            // Page and Limit are read when the request is made; the callback later adjusts Page
            // based on the outcome.
            PassengerApi.queryPagedList(Url, Page, Limit, versionCode, new ResultCallback() {
                @Override
                public void result(Object obj) {
                    dialog.dismiss();
                    if (obj != null) {
                        Gson gson = new Gson();
                        ConsumeDetailResponse data = gson.fromJson(obj.toString(), new TypeToken<ConsumeDetailResponse>() {
                        }.getType());
                        // Success requires return code "0". Other codes leave the list unchanged
                        // and show the message mapped by Constants.returnCode.
                        if (data.returnCode.equals("0")) {
                            if (data.list.size() != 0) {
                                mList.addAll(data.list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty successful page marks the end, and later bottom scrolls
                                // no longer request data.
                                isLastPage = true;//数据加载完毕，设置最后一页标记
                            }
                        } else {
                            // Steps Page back after a bad return code. For example, if page 3
                            // fails, Page returns to 2 and the next scroll asks for 3 again.
                            if (Page > 1) Page--;
                            //返回码不正确
                            MyHelper.showToastNomal(getActivity(), Constants.returnCode(data.returnCode));
                        }
                    } else {
                        if (Page > 1) Page--;
                        // A null reply is reported with the message that Constants.returnCode
                        // gives for "999".
                        Toast.makeText(getActivity(), Constants.returnCode("999"), Toast.LENGTH_SHORT).show();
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
        // Page is incremented before initData only when online, so each request uses the next page number.
        if (MyHelper.isNetworkConnected(getActivity())) {
            Page++;
        }
        // If offline, initData only shows a toast, and the unchanged Page is reused on the next
        // attempt.
        initData();
    }
}
