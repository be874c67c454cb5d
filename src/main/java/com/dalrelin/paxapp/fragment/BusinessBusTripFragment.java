/*
 * Shows a business user's bus trips in one list, with current orders above paged history orders,
 * and opens a detail screen for a tapped order chosen by its status code. The first load runs when
 * the page becomes visible: the history count is fetched first, then page 1 of history, while
 * onResume fetches the current orders. A swipe refresh or the background timer both call
 * refreshData, which reloads current orders and restarts history paging from page 1. Scrolling to
 * the bottom asks for the next history page. The load callbacks fill the two lists that the
 * adapter also holds and then notify it, and a set of flags tells each callback whether to
 * replace, append or stay quiet.
 */
package com.dalrelin.paxapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.BusHttpRequestHelper;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ResponseCallback;
import com.dalrelin.paxapp.activity.BusCancelOrderDetailActivity;
import com.dalrelin.paxapp.activity.BusCheckPendingActivity;
import com.dalrelin.paxapp.activity.BusDailyOrderingActivity;
import com.dalrelin.paxapp.activity.BusDailyServiceCompleteActivity;
import com.dalrelin.paxapp.activity.BusDailypayedActivity;
import com.dalrelin.paxapp.adapter.BusTripAdapter;
import com.dalrelin.paxapp.busbean.BusCurrentTripBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessBusTripFragment extends Fragment {
    private SwipeRefreshLayout srl_business_refresh;
    private ListView lv_business_showtrip;
    private ProgressDialog showDialog;
    private BussinessTripHandler mySelfTripHandler;
    /**
     * Volatile because the timer thread reads it. Its loop ends once this field points at a
     * different runnable, so assigning a new one in onViewCreated stops any older timer thread.
     */
    private volatile RefreshDataRunnable refreshDataRunnable;
    private BusTripAdapter adapter;
    /**
     * Holds the total number of history orders from the count request, not a page count; the
     * scroll listener divides it by pageLimit to get the number of pages.
     */
    private int totalPage = 0;
    /**
     * The next history page to request, counted from 1; after a first load or a refresh it is set
     * to 2, and each appended page adds one.
     */
    private int currentPage = 1;
    private int pageLimit = 10;
    /**
     * True until the first non-empty history page has replaced the list; while true, empty or
     * failed history loads show no toast.
     */
    private boolean firstCreate = true;
    /**
     * Set by onScroll when the last row is visible and acted on in onScrollStateChanged to trigger
     * loading more.
     */
    private boolean isBottom = false;
    private boolean isRefresh = false;
    /**
     * Tells loadHistoryTrip to replace the history list instead of appending to it; refreshData
     * sets it and the first non-empty page clears it.
     */
    private boolean hisRefresh = false;
    private long lastUpTime = 0;
    private boolean isLoadMore = false;
    /**
     * Starts false and becomes true only when a history page comes back non-empty or a history
     * request fails, so at most one load-more request is in flight.
     */
    private boolean isLoadFinish = false;
    /**
     * A single reused Toast, so repeated messages replace the text shown instead of queueing one
     * toast after another.
     */
    private Toast toast = null;
    /**
     * Volatile flag that keeps the timer thread looping; onDetach clears it, and so does an empty
     * current-order list.
     */
    private volatile boolean refreshData = true;
    /**
     * False after a swipe and true after a timer refresh; loadCurrentTrip shows its completion
     * toast only when this is false.
     */
    private boolean isThread = false;
    /**
     * Start of the 10-minute window the timer thread measures; written on the UI thread and by the
     * timer thread, hence volatile.
     */
    private volatile long currentMills;
    /**
     * Makes the first visible-page load run only once per fragment instance.
     */
    private boolean isLoad;
    /**
     * Mirrors the user-visible hint; the timer thread posts a refresh only while this is true.
     */
    private volatile boolean isForegound = false;


    private List<BusCurrentTripBean.DataEntity.ListEntity> currentTrip;
    private List<BusCurrentTripBean.DataEntity.ListEntity> histTrip;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bus_bussiness_trip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
        currentMills = System.currentTimeMillis();
        // The handler is created on the UI thread, so messages the timer thread sends to it run
        // refreshData on the UI thread.
        mySelfTripHandler = new BussinessTripHandler(this);
        refreshDataRunnable = new RefreshDataRunnable();
        if (PaxApp.instance.user != null && PaxApp.instance.user.isBizAuth.equals("1")) {
            // The timer thread starts only for a logged-in user whose isBizAuth is "1"; other
            // users never get periodic refreshes.
            new Thread(refreshDataRunnable).start();
        }

        currentTrip = new ArrayList<>();
        histTrip = new ArrayList<>();
        // The adapter holds these same two lists, so the load callbacks clear and fill them in
        // place and then only call notifyDataSetChanged.
        adapter = new BusTripAdapter(getActivity(), currentTrip, histTrip, this);
        lv_business_showtrip.setAdapter(adapter);
        // The pager marks its current page visible before attaching it: the first load runs now.
        setUserVisibleHint(getUserVisibleHint());

    }

    private void initListener() {
        lv_business_showtrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of view types 2 and 5 open a detail screen; any other type leaves bean
                // null and the click is ignored.
                int type = adapter.getItemViewType(position);
                BusCurrentTripBean.DataEntity.ListEntity bean = null;
                switch (type) {
                    case 2:
                        bean = (BusCurrentTripBean.DataEntity.ListEntity) parent.getItemAtPosition(position);
                        break;
                    case 5:
                        bean = (BusCurrentTripBean.DataEntity.ListEntity) parent.getItemAtPosition(position);
                        break;
                }
                if (bean == null)
                    return;
                goDetail(bean);
            }
        });
        srl_business_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this refresh as started by the user, so the completion toast is shown.
                isThread = false;
                if (PaxApp.instance.user != null && PaxApp.instance.user.isBizAuth.equals("1")) {
                    refreshData();
                } else {
                    // Users without business authorisation have nothing to load, so the spinner is
                    // just stopped after 500 ms if it is still running.
                    mySelfTripHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (srl_business_refresh.isRefreshing()) {
                                srl_business_refresh.setRefreshing(false);
                            }
                        }
                    }, 500);

                }

            }

        });
        lv_business_showtrip.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The number of history pages is the order count divided by the page size, rounded
                // up. With 25 orders and 10 per page that gives 3 pages: after the first load
                // currentPage is 2, two loads take it to 4, and 4 > 3 shows the no-more-data
                // toast.
                if (isBottom) {
                    lastUpTime = System.currentTimeMillis();
                    double limit = pageLimit;
                    double ceil = Math.ceil(totalPage / limit);
                    if (currentPage > ceil) {
                        Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
                    } else {
                        // A new page is requested only after the previous history request has
                        // finished; isLoadMore tells loadHistoryTrip to append.
                        if (isLoadFinish) {
                            isLoadFinish = false;
                            isLoadMore = true;
                            loadHistoryTrip();
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastUpTime is set whenever the scroll state changes at the bottom, so for 2000
                // ms afterwards isBottom stays false, which keeps one scroll gesture from firing
                // several load-more requests.
                if (System.currentTimeMillis() - lastUpTime > 2000) {
                    isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
                } else {
                    isBottom = false;
                }
            }
        });


    }

    /**
     * Resets the paging state before the requests go out: currentPage 1 and hisRefresh true make
     * the next history page replace the list, and isRefresh lets loadCurrentTrip stop the spinner.
     */
    private void refreshData() {
        isRefresh = true;
        hisRefresh = true;
        isLoadMore = false;
        currentPage = 1;
        // When offline, the toast is shown only if the swipe spinner was running, so a timer
        // refresh made offline shows nothing.
        if (!MyHelper.isNetworkConnected(getActivity())) {
            if (srl_business_refresh.isRefreshing()) {
                srl_business_refresh.setRefreshing(false);
                showTextToast(Constants.returnCode("999"));
            }
        } else {
            // No request is sent while Constants.APP_VERSION is null or empty.
            if (Constants.APP_VERSION != null && !"".equals(Constants.APP_VERSION)) {
                loadCurrentTrip();
                // Loading the count first is needed because loadHistoryTrip is started from the
                // count callback after totalPage is updated.
                loadHistoryTripCount();
            }
        }
    }

    /**
     * Chooses the screen by the status value. Statuses 10 and 90 pass the whole order as
     * "busOrderBean", 20 and the ranges 30–59 and 60 and up except 90 pass orderNoGroup and
     * orderId, and any other value opens nothing. For example, status 45 opens
     * BusDailypayedActivity and 75 opens BusDailyServiceCompleteActivity.
     */
    private void goDetail(BusCurrentTripBean.DataEntity.ListEntity busCurrentTripBean) {
        int status = busCurrentTripBean.status;
        if (status == 10) {
            Intent intent = new Intent(getActivity(), BusCheckPendingActivity.class);
            intent.putExtra("busOrderBean", busCurrentTripBean);
            startActivity(intent);
        } else if (status == 20) {
            Intent intent = new Intent(getActivity(), BusDailyOrderingActivity.class);
            intent.putExtra("orderNoGroup", busCurrentTripBean.orderNoGroup);
            intent.putExtra("orderId", busCurrentTripBean.orderId);
            startActivity(intent);
        } else if (status >= 30 && status < 60) {
            Intent intent = new Intent(getActivity(), BusDailypayedActivity.class);
            intent.putExtra("orderNoGroup", busCurrentTripBean.orderNoGroup);
            intent.putExtra("orderId", busCurrentTripBean.orderId);
            startActivity(intent);
        } else if (status >= 60 && status != 90) {
            Intent intent = new Intent(getActivity(), BusDailyServiceCompleteActivity.class);
            intent.putExtra("orderNoGroup", busCurrentTripBean.orderNoGroup);
            intent.putExtra("orderId", busCurrentTripBean.orderId);
            startActivity(intent);
        } else if (status == 90) {
            Intent intent = new Intent(getActivity(), BusCancelOrderDetailActivity.class);
            intent.putExtra("busOrderBean", busCurrentTripBean);
            startActivity(intent);
        }
    }

    private void initView(View view) {
        srl_business_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_business_refresh);
        lv_business_showtrip = (ListView) view.findViewById(R.id.lv_business_showtrip);
    }

    /**
     * Runs only from setUserVisibleHint, right after showDialog is created, which is why it can
     * dismiss the dialog without a null check.
     */
    private void initData() {
        if (!MyHelper.isNetworkConnected(getActivity())) {
            showTextToast(Constants.returnCode("999"));
            if (showDialog.isShowing()) showDialog.dismiss();
        } else {
            if (Constants.APP_VERSION != null && !"".equals(Constants.APP_VERSION)) {
                loadHistoryTripCount();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current orders are reloaded each time the fragment resumes, for example after
        // returning from a detail screen, while history is loaded only by the first-visible load
        // and refreshes.
        if (!MyHelper.isNetworkConnected(getActivity())) {
            showTextToast(Constants.returnCode("999"));
            if (showDialog != null && showDialog.isShowing()) showDialog.dismiss();
        } else {
            if (Constants.APP_VERSION != null && !"".equals(Constants.APP_VERSION)) {
                loadCurrentTrip();
            }
        }
    }

    /**
     * Does nothing unless a user is logged in and isBizAuth is "1".
     */
    private void loadCurrentTrip() {
        if (PaxApp.instance.user != null && PaxApp.instance.user.isBizAuth.equals("1")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("bookingUserId", PaxApp.instance.user.customerId);
            String url = "/passenger/order/current/list";
            BusHttpRequestHelper.request(url, map, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    if (showDialog != null && showDialog.isShowing()) showDialog.dismiss();
                    int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                    if (responseCode == 100000) {
                        Gson gson = new Gson();
                        TypeToken<ArrayList<BusCurrentTripBean.DataEntity.ListEntity>> typeToken = new TypeToken<ArrayList<BusCurrentTripBean.DataEntity.ListEntity>>() {
                        };
                        JSONObject data = obj.optJSONObject("data");
                        JSONArray list = data.optJSONArray("list");
                        ArrayList<BusCurrentTripBean.DataEntity.ListEntity> currentList = gson.fromJson(list.toString(), typeToken.getType());
                        // The list is cleared only after parsing succeeds and then filled again,
                        // so a failed request keeps the old current orders.
                        currentTrip.clear();
                        if (currentList != null) {
                            currentTrip.addAll(currentList);
                            // An empty current-order list stops the timer thread for good, because
                            // no shown code sets refreshData back to true.
                            if (currentList.size() == 0) {
                                refreshData = false;
                            }
                        }

                        // For a refresh, the spinner is stopped here and isRefresh is cleared, so
                        // a later onResume reload updates the list without a toast.
                        if (isRefresh) {
                            if (!isThread) {
                                Toast.makeText(getActivity(), "刷新完毕", Toast.LENGTH_SHORT).show();
                            }
                            adapter.notifyDataSetChanged();
                            srl_business_refresh.setRefreshing(false);
                            isRefresh = false;

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // On any response code other than 100000 the current orders are emptied
                        // and the server's message is shown.
                        if (srl_business_refresh.isRefreshing())
                            srl_business_refresh.setRefreshing(false);
                        // 刷新无数据
                        currentTrip.clear();
                        adapter.notifyDataSetChanged();
                        String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                        MyHelper.showToastNomal(getActivity(), responseMessage);
                    }
                }

                @Override
                public void onFailure(String fail) {
                    if (showDialog != null && showDialog.isShowing()) showDialog.dismiss();
                    if (srl_business_refresh.isRefreshing()) srl_business_refresh.setRefreshing(false);
                    showTextToast(Constants.returnCode("999"));

                }
            });
        }


    }

    private void loadHistoryTripCount() {
        if (PaxApp.instance.user != null && PaxApp.instance.user.isBizAuth.equals("1")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("bookingUserId", PaxApp.instance.user.customerId);
            String url = "/passenger/order/user/history/num";
            BusHttpRequestHelper.request(url, map, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    if (obj != null) {
                        if (showDialog != null && showDialog.isShowing()) showDialog.dismiss();
                        try {
                            // getInt and getString throw if a field is missing; the catch below
                            // swallows that, and then no history page is requested.
                            int responseCode = obj.getInt("responseCode");
                            String responseMessage = obj.getString("responseMessage");
                            if (responseCode == 100000) {
                                JSONObject data = obj.getJSONObject("data");
                                totalPage = data.getInt("orderNum");
                                // The history page is always requested after totalPage holds the
                                // new count, using the currentPage already set by the caller.
                                loadHistoryTrip();
                            } else {
                                MyHelper.showToastNomal(getActivity(), responseMessage);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String fail) {
                    showTextToast(Constants.returnCode("999"));
                    if (showDialog != null && showDialog.isShowing()) showDialog.dismiss();
                }
            });
        }


    }

    private void loadHistoryTrip() {
        if (PaxApp.instance.user != null && PaxApp.instance.user.isBizAuth.equals("1")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("bookingUserId", PaxApp.instance.user.customerId);
            // Page number and size go as strings, for example pageNum "2" and pageSize "10" for
            // the second load.
            map.put("pageNum", "" + currentPage);
            map.put("pageSize", "" + pageLimit);
            String url = "/passenger/order/history/list";
            BusHttpRequestHelper.request(url, map, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    if (obj != null) {
                        Gson g = new Gson();
                        int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                        if (responseCode == 100000) {
                            TypeToken<ArrayList<BusCurrentTripBean.DataEntity.ListEntity>> typeToken = new TypeToken<ArrayList<BusCurrentTripBean.DataEntity.ListEntity>>() {
                            };
                            JSONObject data = obj.optJSONObject("data");
                            JSONArray list = data.optJSONArray("list");
                            ArrayList<BusCurrentTripBean.DataEntity.ListEntity> historyList = g.fromJson(list.toString(), typeToken.getType());
                            // An empty page leaves isLoadFinish unchanged and does not advance
                            // currentPage.
                            if (historyList != null && historyList.size() > 0) {
                                isLoadFinish = true;
                                // Appends for load-more; otherwise the page replaces the list only
                                // on the first load or after a refresh, and currentPage becomes 2
                                // because page 1 is now shown.
                                if (isLoadMore) {
                                    histTrip.addAll(historyList);
                                    currentPage++;
                                    isLoadMore = false;
                                } else {
                                    if (firstCreate || hisRefresh) {
                                        if (histTrip.size() > 0) histTrip.clear();
                                        histTrip.addAll(historyList);
                                        currentPage = 2;
                                        firstCreate = false;
                                        hisRefresh = false;
                                    }
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                // The no-more-data toast and the error toast are held back until
                                // the first non-empty history page has been shown.
                                if (!firstCreate) {
                                    MyHelper.showToastNomal(getActivity(), "没有更多数据了");
                                }
                            }
                        } else {
                            if (!firstCreate) {
                                String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                                showTextToast(Constants.returnCode(responseMessage));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String fail) {
                    // Failure also sets isLoadFinish, so the user can retry by scrolling to the
                    // bottom again.
                    isLoadFinish = true;
                    showTextToast(Constants.returnCode("999"));

                }
            });

        }


    }


    private void showTextToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    static class BussinessTripHandler extends Handler {

        WeakReference<BusinessBusTripFragment> mFragment;

        public BussinessTripHandler(BusinessBusTripFragment businessTripFragment) {
            mFragment = new WeakReference<BusinessBusTripFragment>(businessTripFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BusinessBusTripFragment tFragment = mFragment.get();
            // The refresh runs first and the list then jumps to the top; isThread is set
            // afterwards, so this refresh is treated as a timer refresh.
            tFragment.refreshData();
            tFragment.lv_business_showtrip.setSelection(0);
            tFragment.isThread = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 133 with RESULT_OK. The "notify" extra carries an
        // orderNoGroup, and the first history order that matches it gets evaluation set to 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 133 && data != null) {

            String orderNoGroup = data.getStringExtra("notify");
            if (orderNoGroup != null && !"".equals(orderNoGroup)) {
                for (int i = 0; i < histTrip.size(); i++) {
                    if (histTrip.get(i).orderNoGroup.equals(orderNoGroup)) {
                        histTrip.get(i).evaluation = 1;
                        break;
                    }
                }
            }
            // The adapter is redrawn even when no order matched.
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Wakes every 10 s. Once 600000 ms (10 minutes) have passed since currentMills, it posts a
     * refresh to the handler. It runs until refreshData is false or a newer runnable replaces it,
     * so shutdown can lag by up to one 10 s sleep.
     */
    class RefreshDataRunnable implements Runnable {
        @Override
        public void run() {
            while (refreshData && refreshDataRunnable == this) {
                try {
                    Thread.sleep(10000);
                    if (System.currentTimeMillis() - currentMills > 60000 * 10) {
                        currentMills = System.currentTimeMillis();
                        // 10分钟以后刷新数据
                        if (isForegound) {
                            mySelfTripHandler.sendEmptyMessage(0);

                        }

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the timer loop after its current sleep and drops any refresh message already
        // queued, so no refresh runs on a detached fragment.
        refreshData = false;
        mySelfTripHandler.removeMessages(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isForegound = isVisibleToUser;
        // Loads only the first time the page becomes visible, with a logged-in business user and
        // an attached activity; later visibility changes only update isForegound.
        if (isVisibleToUser && !isLoad) {
            if (getActivity() != null && PaxApp.instance.user != null && PaxApp.instance.user.isBizAuth.equals("1")) {
                showDialog = ProgressDialog.show(getActivity(), "", "加载中...", false);
                showDialog.setOnKeyListener(MyHelper.onKeyListener);
                // isLoad is set before the requests go out, so a second visible-hint call made
                // while the first load is still running does not start another load.
                isLoad = true;
                initData();
            }

        }
    }
}
