/*
 * Lists coupon gift (donation) records in pages fetched from the path in Url and appends each new
 * page when the user scrolls to the bottom. initView connects mList to the adapter, stores the
 * version name and sets a scroll listener. initData shows a progress dialog and sends one paged
 * request whose callback appends rows, marks the last page or reports an error. The scroll
 * listener and the callback share Page, isLastPage and keepTime: the listener decides when to
 * load, and the callback corrects Page and sets the last-page flag.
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
import com.dalrelin.paxapp.adapter.DonateDetailAdapter;
import com.dalrelin.paxapp.bean.DonateDetailInfo;
import com.dalrelin.paxapp.bean.DonateDetailResponse;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠送详情Fragment
 */

public class DonateDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Page requested next, starting at 1. It is raised by loadMoreData and lowered again after a
     * failure, without dropping below 1.
     */
    private int Page = 1;
    private int Limit = 20;
    private String Url = "/coupons/queryCouponPresentedDetail";
    /**
     * Set to the package's versionName and sent with each request; it is null if the package is
     * not found.
     */
    private String versionCode;
    private ListView mListView;
    private DonateDetailAdapter mAdapter;
    /**
     * Recalculated on each onScroll and checked when scrolling stops.
     */
    private Boolean isBottom = false;
    private List<DonateDetailInfo> mList;
    /**
     * Turned on by a successful empty page and never turned off, which stops further loading.
     */
    private Boolean isLastPage = false;
    /**
     * Last time a bottom event happened on the last page; it throttles the toast.
     */
    private long keepTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donate_detail, container, false);
        initView(view);
        // Must follow initView, since the callback relies on mList, mAdapter and versionCode
        // prepared there.
        initData();
        return view;
    }

    private void initView(View v) {
        mListView = (ListView) v.findViewById(R.id.lv_donate_detail);
        mList = new ArrayList<>();
        mAdapter = new DonateDetailAdapter(getActivity(), mList);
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
                        // Events closer than 2000 ms to the previous one are silent but still move
                        // keepTime forward. For example, events at 0, 1000 and 2500 ms give one
                        // toast.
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
                // True only when the last row is on screen. For example, 12 + 8 == 20 for a 20-row
                // list.
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
    }

    private void initData() {
        // Indeterminate progress dialog that closes immediately when offline or once the callback
        // runs.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "", true);
        if (!MyHelper.isNetworkConnected(getActivity())) {
            dialog.dismiss();
            Toast.makeText(getActivity(), "请检查您的网络状态!", Toast.LENGTH_SHORT).show();
        } else {
            PassengerApi.queryPagedList(Url, Page, Limit, versionCode, new ResultCallback() {
                @Override
                public void result(Object obj) {
                    dialog.dismiss();
                    if (obj != null) {
                        Gson gson = new Gson();
                        // Converts the reply's string form into a response with returnCode and
                        // list.
                        DonateDetailResponse data = gson.fromJson(obj.toString(), new TypeToken<DonateDetailResponse>() {
                        }.getType());
                        // Anything other than return code "0" leaves the rows as they are and
                        // shows the message from Constants.returnCode.
                        if (data.returnCode.equals("0")) {
                            if (data.list.size() != 0) {
                                mList.addAll(data.list);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // On success, an empty page signals the end of the records.
                                isLastPage = true;//数据加载完毕，设置最后一页标记
                            }
                        } else {
                            // Rolls back the page raised by loadMoreData so the failed page is
                            // fetched again. The first page stays at 1.
                            if (Page > 1) Page--;
                            //返回码不正确
                            MyHelper.showToastNomal(getActivity(), Constants.returnCode(data.returnCode));
                        }
                    } else {
                        if (Page > 1) Page--;
                        // A null reply counts as a failed request and shows the message mapped
                        // from "999".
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
        // Page is raised before the request only when online, and stepped back if the request fails.
        if (MyHelper.isNetworkConnected(getActivity())) {
            Page++;
        }
        // Offline, initData shows a toast and makes no request, and Page keeps its current value.
        initData();
    }
}
