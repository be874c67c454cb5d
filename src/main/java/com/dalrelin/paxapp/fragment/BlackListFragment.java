/*
 * Shows the drivers on the user's blacklist. initViews binds a ListView to an adapter over one
 * list the fragment owns, and loadData fetches the blacklist from the server and refills that list
 * in place before notifying the adapter. When the fetch leaves the list empty, the fragment swaps
 * the list for the empty text itself. A failed request or a return code other than "0" ends in a
 * toast and keeps the rows shown before.
 */
package com.dalrelin.paxapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrelin.paxapp.adapter.DriverBlackListAdapter;
import com.dalrelin.paxapp.base.RootFragment;
import com.dalrelin.paxapp.bean.DriverBlackListBean;
import com.dalrelin.paxapp.helper.MyHelper;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;
import com.valmetor.gbpassenger.utils.PassengerApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机黑名单: the drivers the user has blacklisted (searchBanDriver). DriverBlackListAdapter takes
 * one off the list and calls showEmptyView when none is left.
 */
public class BlackListFragment extends RootFragment {
    /**
     * One list shared with the adapter; it is cleared and refilled, never replaced, so the adapter
     * always reads the current rows.
     */
    private final List<DriverBlackListBean.BlackDriverListBean> drivers = new ArrayList<>();
    private ListView listView;
    private View emptyView;
    private DriverBlackListAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_black_list, container, false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        listView = (ListView) findView(R.id.lv_black_list);
        emptyView = findView(R.id.tv_black_list_empty);
        // The adapter has to exist before a response arrives, since the handler calls
        // notifyDataSetChanged on it.
        adapter = new DriverBlackListAdapter(getActivity(), drivers, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        showLoading();
        PassengerApi.searchBanDriver(new JsonResponseHandler<DriverBlackListBean>() {
            @Override
            public void onResponse(int requestCode, DriverBlackListBean response, String errorStatus) {
                hideLoading();
                // Any code other than "0" shows the matching message and returns before the rows
                // are touched.
                if (!"0".equals(response.returnCode)) {
                    MyHelper.showToastNomal(getActivity(), Constants.returnCode(response.returnCode));
                    return;
                }
                drivers.clear();
                // A missing list counts as empty: the old rows are still cleared and the empty
                // view is shown.
                if (response.blackDriverList != null) {
                    drivers.addAll(response.blackDriverList);
                }
                adapter.notifyDataSetChanged();
                if (drivers.isEmpty()) {
                    showEmptyView();
                }
            }

            @Override
            public void onError(int status, String error) {
                hideLoading();
                // A network failure shows the message for code "999", the same toast path as a
                // server error code.
                MyHelper.showToastNomal(getActivity(), Constants.returnCode("999"));
            }
        });
    }

    public void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
