/*
 * Shows the passenger's business trips in one list: current single trips and multi-trip groups
 * from one request, then paged history trips from a count request followed by page requests.
 * onViewCreated builds the adapter over three lists that every later load clears or appends to in
 * place before calling notifyDataSetChanged. The first time the page becomes visible it shows a
 * progress dialog and loads history; onResume reloads current trips, and a swipe or the timer
 * reloads both. A background thread checks the clock every 10 seconds and, when the page is
 * visible and 10 minutes have passed, posts to a handler that refreshes and scrolls to the top.
 * Taps on a row open a detail screen chosen from the row's service type and status code.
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
import com.valmetor.gbpassenger.activity.MyOrderTrip;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.activity.CancelOrderDetailActivity;
import com.dalrelin.paxapp.activity.CompleteOrderDetailActivity;
import com.dalrelin.paxapp.activity.DailyOrderingActivity;
import com.dalrelin.paxapp.activity.DailyServiceCompleteActivity;
import com.dalrelin.paxapp.activity.DailypayedActivity;
import com.dalrelin.paxapp.activity.SeveralTripListActivity;
import com.dalrelin.paxapp.adapter.MyTripAdapter1;
import com.dalrelin.paxapp.bean.CurrentTrip;
import com.dalrelin.paxapp.bean.HistoryTrip;
import com.dalrelin.paxapp.helper.MyHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessTripFragment extends Fragment {

    /**
     * Current single trips; emptied on every current-trip reply before the new ones are added, so
     * a non-zero returnCode leaves it empty.
     */
    private List<CurrentTrip.CurrentTripListEntity> currentTrip;
    /**
     * History rows in page order; replaced on first load or refresh and appended to when paging.
     */
    private List<HistoryTrip.HistoryTripListEntity> histTrip;
    /**
     * Multi-trip groups returned with the current trips; the item click listener treats them as
     * coming after the current trips.
     */
    private List<CurrentTrip.MultiTripListEntity> currMutiList;
    private MyTripAdapter1 adapter;
    private ProgressDialog showDialog;
    private ListView lv_business_showtrip;
    /**
     * Holds the server's recordCount, a record total rather than a page total; the scroll listener
     * turns it into a page count with pageLimit.
     */
    private int totalPage = 0;
    /**
     * Next history page to request: reset to 1 by a refresh, set to 2 after a first page is shown
     * and raised by one after each appended page.
     */
    private int currentPage = 1;
    private int pageLimit = 10;
    /**
     * True until the first non-empty history page replaces the list; while true, the empty-page
     * and error toasts are suppressed.
     */
    private boolean firstCreate = true;
    /**
     * Set by onScroll when the last item is on screen; onScrollStateChanged uses it to start
     * paging.
     */
    private boolean isBottom = false;
    private boolean isRefresh = false;
    /**
     * Makes the next history reply replace the list instead of being ignored, and clears it when
     * that reply is empty.
     */
    private boolean hisRefresh = false;
    /**
     * Time of the last paging attempt; onScroll ignores the bottom for two seconds after it.
     */
    private long lastUpTime = 0l;
    /**
     * Marks the pending history request as a next-page load so its reply is appended.
     */
    private boolean isLoadMore = false;
    private boolean isLoadFinish = false;
    private Toast toast = null;
    private SwipeRefreshLayout srl_business_refresh;
    /**
     * Read by the timer thread, hence volatile; once false its loop ends and is not restarted for
     * this view.
     */
    private volatile boolean refreshData = true;
    private RefreshDataRunnable refreshDataRunnable;
    /**
     * Written on the UI thread by setUserVisibleHint and read by the timer thread; only a visible
     * page gets timed refreshes.
     */
    private volatile boolean isForeGround;
    private BussinessTripHandler mySelfTripHandler;
    /**
     * True after a timer-triggered refresh so its reply skips the "done" toast; a swipe sets it
     * back to false.
     */
    private boolean isThread = false;
    /**
     * Time of the last timed refresh; the timer thread both reads and resets it.
     */
    private volatile long currentMills;
    /**
     * Makes the dialog-and-history load in setUserVisibleHint run once per fragment instance.
     */
    private boolean isLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bussiness_trip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
        currentMills = System.currentTimeMillis();
        // Handler and runnable are created before the thread starts because the loop posts through
        // mySelfTripHandler.
        mySelfTripHandler = new BussinessTripHandler(this);
        refreshDataRunnable = new RefreshDataRunnable();
        new Thread(refreshDataRunnable).start();
        // The three lists are handed to the adapter once; the fragment mutates these objects and
        // never reassigns them.
        currentTrip = new ArrayList<>();
        histTrip = new ArrayList<>();
        currMutiList = new ArrayList<>();
        adapter = new MyTripAdapter1(getActivity(), currentTrip, currMutiList, histTrip, this);
        lv_business_showtrip.setAdapter(adapter);
        // The pager marks its current page visible before attaching it: the first load runs now.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void initListener() {
        lv_business_showtrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // View type 2 covers current single and multi trips, 5 covers history rows;
                    // other types do nothing.
                    int type = adapter.getItemViewType(position);
                    switch (type) {
                        case 2:
                            // Positions past currentTrip.size() are multi-trip groups. With two
                            // current trips, position 3 opens SeveralTripListActivity and
                            // positions 2 and below open the current-trip detail.
                            if (position >= currentTrip.size() + 1) {
                                CurrentTrip.MultiTripListEntity multiTripListEntity = (CurrentTrip.MultiTripListEntity) parent.getItemAtPosition(position);
                                Intent intent = new Intent(getActivity(), SeveralTripListActivity.class);
                                intent.putExtra("multiOrderId", multiTripListEntity.multiOrderId);
                                startActivity(intent);
                            } else {
                                CurrentTrip.CurrentTripListEntity currentTripListEntity = (CurrentTrip.CurrentTripListEntity) parent
                                        .getItemAtPosition(position);
                                goCurrentDetail(currentTripListEntity);

                            }

                            break;
                        case 5:
                            HistoryTrip.HistoryTripListEntity historyEntity = (HistoryTrip.HistoryTripListEntity) parent
                                    .getItemAtPosition(position);

                            goHisDetail(historyEntity);
                            break;

                    }
                } catch (Exception e) {
                    // Catches, among others, a non-numeric status parsed in goCurrentDetail or a
                    // cast failure, so a bad row does not crash the list.
                    e.printStackTrace();
                }
            }
        });

        srl_business_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user-started refresh, so its reply shows the "done" toast.
                isThread = false;
                refreshData();
            }
        });

        lv_business_showtrip.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isBottom) {
                    // Starts the two-second window in which onScroll will not report the bottom
                    // again.
                    lastUpTime = System.currentTimeMillis();

                    double limit = pageLimit;
                    // Page count from the record count: with totalPage 25, ceil(25 / 10.0) is 3,
                    // and once pages 1 to 3 are loaded currentPage is 4, so the toast shows
                    // instead of a request.
                    double ceil = Math.ceil(totalPage / limit);

                    if (currentPage > ceil) {
                        Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // isLoadFinish is false until a history page reply has arrived or a
                    // request has failed, so paging waits for the first page and never runs two
                    // requests at once.
                    if (isLoadFinish) {
                        isLoadFinish = false;
                        isLoadMore = true;
                        loadHistoryTrip();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Within two seconds of the last paging attempt the bottom is not reported, so a
                // fling that stays at the end does not fire again.
                if (System.currentTimeMillis() - lastUpTime > 2000L) {
                    // True when the last visible index reaches the item count, e.g. first 12 +
                    // visible 8 = 20 of 20 items.
                    isBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
                } else {
                    isBottom = false;
                }
            }
        });
    }

    private void refreshData() {
        // Both flags make the replies replace their lists, and currentPage 1 means history starts
        // again from the first page.
        isRefresh = true;
        hisRefresh = true;
        currentPage = 1;
        if (MyHelper.isNetworkConnected(getActivity())) {
            // Requests are sent only when APP_VERSION is non-empty; otherwise nothing is loaded.
            if (Constants.APP_VERSION != null && !"".equals(Constants.APP_VERSION)) {
                loadCurrentTrip();
                loadHistoryTripCount();
            }
        } else {
            // Without a network only a running swipe spinner is stopped and reported; a timed
            // refresh stays silent.
            if (srl_business_refresh.isRefreshing()) {
                srl_business_refresh.setRefreshing(false);
                showTextToast(Constants.returnCode("999"));
            }
        }

    }

    private void goCurrentDetail(CurrentTrip.CurrentTripListEntity currentTripListEntity) {
        // Daily trips open a screen by status: 14 opens the ordering screen, 15 to 44 the paid
        // screen, and any other status does nothing.
        if (Constants.dailyTrip(currentTripListEntity.serviceType)) {
            // Throws NumberFormatException for a non-numeric status; the item click listener
            // catches it.
            int status = Integer.parseInt(currentTripListEntity.status);
            if(status == 14){

                Intent intent = new Intent(getActivity(), DailyOrderingActivity.class);
                intent.putExtra("charteredId", currentTripListEntity.orderId);
                intent.putExtra("charteredNo", currentTripListEntity.orderNo);
                startActivity(intent);
            }else if(status >=15 && status < 45){
                Intent intent = new Intent(getActivity(), DailypayedActivity.class);
                intent.putExtra("charteredId", currentTripListEntity.orderId);
                intent.putExtra("charteredNo", currentTripListEntity.orderNo);
                startActivity(intent);
            }

        } else {
            // Other current trips open MyOrderTrip with a TheOrder carrying id, number, service
            // type and driver, flagged as not finished.
            Intent intent = new Intent(getActivity(), MyOrderTrip.class);
            intent.putExtra("isUndoneOrder", true);
            TheOrder theOrder = new TheOrder();
            theOrder.orderId_$eq(currentTripListEntity.orderId);
            theOrder.orderNo_$eq(currentTripListEntity.orderNo);
            theOrder.serviceTypeId_$eq(currentTripListEntity.serviceType);
            theOrder.driverId_$eq(currentTripListEntity.driverId);
            intent.putExtra("order", theOrder);
            startActivity(intent);
        }
    }

    private void goHisDetail(HistoryTrip.HistoryTripListEntity historyEntity) {
        if (Constants.dailyTrip(historyEntity.serviceType)) {
            Intent intent = null;
            
            String status;
            // Server status codes map to 0 to 3: 45, 50 and 55 open the completed screen, 60 the
            // cancelled screen, and anything else falls to -1, which also opens the completed
            // screen.
            switch (historyEntity.status) {
                case "45":
                    status = "0";
                    break;
                case "50":
                    status = "1";
                    break;
                case "55":
                    status = "2";
                    break;
                case "60":
                    status = "3";
                    break;
                default:
                    status = "-1";
                    break;
            }
            
            switch (status) {
                case "0":
                    intent = new Intent(getActivity(), DailyServiceCompleteActivity.class)
                            .putExtra("charteredId", historyEntity.orderId)
                            .putExtra("charteredNo", historyEntity.orderNo);
                    break;
                case "1":
                    intent = new Intent(getActivity(), DailyServiceCompleteActivity.class)
                            .putExtra("charteredId", historyEntity.orderId)
                            .putExtra("charteredNo", historyEntity.orderNo);
                    break;
                case "2":
                    intent = new Intent(getActivity(), DailyServiceCompleteActivity.class)
                            .putExtra("charteredId", historyEntity.orderId)
                            .putExtra("charteredNo", historyEntity.orderNo);
                    break;
                case "3":
                    // Only a daily cancelled order adds isDaily, so the cancelled screen can tell
                    // the two kinds apart.
                    intent = new Intent(getActivity(), CancelOrderDetailActivity.class)
                            .putExtra("orderId", historyEntity.orderId)
                            .putExtra("orderNo", historyEntity.orderNo)
                            .putExtra("isDaily", true);
                    break;
                default:
                    intent = new Intent(getActivity(), DailyServiceCompleteActivity.class)
                            .putExtra("charteredId", historyEntity.orderId)
                            .putExtra("charteredNo", historyEntity.orderNo);
                    break;
            }
            startActivity(intent);
        } else {
            Intent intent = null;
            // Service type 10 is a multi-trip order; its orderId is passed as multiOrderId along
            // with the driver.
            if ("10".equals(historyEntity.serviceType)) {
                intent = new Intent(getActivity(), SeveralTripListActivity.class);
                intent.putExtra("multiOrderId", historyEntity.orderId);
                intent.putExtra("driverId", historyEntity.driverId);
            } else {
                // Same status mapping as the daily branch, but completed rows open
                // CompleteOrderDetailActivity; for example status 60 opens
                // CancelOrderDetailActivity.
                String status = historyEntity.status;
                switch (status) {
                    case "45":
                        status = "0";
                        break;
                    case "50":
                        status = "1";
                        break;
                    case "55":
                        status = "2";
                        break;
                    case "60":
                        status = "3";
                        break;
                    default:
                        status = "-1";
                        break;
                }

                switch (status) {
                    case "0":
                        intent = new Intent(getActivity(), CompleteOrderDetailActivity.class)
                                .putExtra("orderId", historyEntity.orderId)
                                .putExtra("orderNo", historyEntity.orderNo);
                        break;
                    case "1":
                        intent = new Intent(getActivity(), CompleteOrderDetailActivity.class)
                                .putExtra("orderId", historyEntity.orderId)
                                .putExtra("orderNo", historyEntity.orderNo);
                        break;
                    case "2":
                        intent = new Intent(getActivity(), CompleteOrderDetailActivity.class)
                                .putExtra("orderId", historyEntity.orderId)
                                .putExtra("orderNo", historyEntity.orderNo);
                        break;
                    case "3":
                        intent = new Intent(getActivity(), CancelOrderDetailActivity.class)
                                .putExtra("orderId", historyEntity.orderId)
                                .putExtra("orderNo", historyEntity.orderNo);
                        break;
                    default:
                        intent = new Intent(getActivity(), CompleteOrderDetailActivity.class)
                                .putExtra("orderId", historyEntity.orderId)
                                .putExtra("orderNo", historyEntity.orderNo);
                        break;
                }
            }
            startActivity(intent);
        }
    }

    private void initView(View view) {
        srl_business_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_business_refresh);
        lv_business_showtrip = (ListView) view.findViewById(R.id.lv_business_showtrip);
    }

    private void initData() {
        // First-visit load: only the history count and pages, since onResume already loads current
        // trips.
        if (MyHelper.isNetworkConnected(getActivity())) {
            if (Constants.APP_VERSION != null && !"".equals(Constants.APP_VERSION)) {
                loadHistoryTripCount();
            }
        } else {
            showTextToast(Constants.returnCode("999"));
            // Without a network the dialog shown by setUserVisibleHint is closed here, or it would
            // stay up.
            if (showDialog != null && showDialog.isShowing()) {
                showDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so current trips are fresh after returning from a detail screen.
        if (MyHelper.isNetworkConnected(getActivity())) {
            if (Constants.APP_VERSION != null && !"".equals(Constants.APP_VERSION)) {
                loadCurrentTrip();
            }
        } else {
            showTextToast(Constants.returnCode("999"));
            if (showDialog != null && showDialog.isShowing()) {
                showDialog.dismiss();
            }
        }
    }

    private void loadCurrentTrip() {
        // Without a logged-in user the hosting activity is closed instead of sending a request.
        if (PaxApp.instance.user != null) {
            PassengerApi.getCurrentTripList(PaxApp.instance.user.token, "2", new RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if (showDialog != null && showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                    if (obj != null) {
                        Gson gson = new Gson();
                        TypeToken<CurrentTrip> typeToken = new TypeToken<CurrentTrip>() {
                        };
                        CurrentTrip currentTrips = gson.fromJson(obj.toString(), typeToken.getType());
                        currentTrip.clear();
                        currMutiList.clear();
                        // Lists are cleared before the returnCode check, so an error reply shows
                        // no current trips.
                        if (currentTrips.returnCode.equals("0")) {
                            if (currentTrips.currentTripList != null) {
                                currentTrip.addAll(currentTrips.currentTripList);
                                // An empty current-trip list stops the timer loop; later refreshes
                                // come only from swipes and resumes.
                                if (currentTrips.currentTripList.size() == 0) {
                                    refreshData = false;
                                }
                            }
                            if (currentTrips.multi != null) {
                                currMutiList.addAll(currentTrips.multi);
                            }

                            // A refresh reply also stops the spinner and resets isRefresh; a
                            // timer-triggered one skips the toast because the handler has set
                            // isThread.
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
                            if (srl_business_refresh.isRefreshing()) {
                                srl_business_refresh.setRefreshing(false);
                            }
                            MyHelper.showToastNomal(getActivity(), Constants.returnCode(currentTrips.returnCode));
                        }
                    }
                }

                @Override
                public void onFailed(String fail) {
                    if (showDialog != null && showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                    if (srl_business_refresh.isRefreshing()) {
                        srl_business_refresh.setRefreshing(false);
                    }
                    showTextToast(Constants.returnCode("999"));
                }
            });
        } else {
            getActivity().finish();
        }
    }

    private void loadHistoryTripCount() {
        if (PaxApp.instance.user != null) {
            PassengerApi.getHistoryTripCount(PaxApp.instance.user.token, "2", new RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if (obj != null) {
                        try {
                            String returnCode = ((JSONObject) obj).getString("returnCode");
                            if (returnCode.equals("0")) {
                                // Stores the record count, then requests the page at currentPage,
                                // which a refresh has reset to 1.
                                totalPage = ((JSONObject) obj).getInt("recordCount");
                                loadHistoryTrip();
                            } else {
                                MyHelper.showToastNomal(getActivity(), Constants.returnCode(returnCode));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A bad count reply unblocks paging, closes the dialog and reports a
                            // generic error.
                            isLoadFinish = true;
                            if (showDialog != null && showDialog.isShowing()) {
                                showDialog.dismiss();
                            }
                            showTextToast(Constants.returnCode("999"));
                        }

                    }
                }

                @Override
                public void onFailed(String fail) {
                    showTextToast(Constants.returnCode("999"));
                    if (showDialog != null && showDialog.isShowing()) {
                        showDialog.dismiss();
                    }
                }
            });
        } else {
            getActivity().finish();
        }
    }

    private void loadHistoryTrip() {
        if (PaxApp.instance.user != null) {
            PassengerApi.getHistoryTripList(PaxApp.instance.user.token, "2", currentPage, pageLimit, new RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if (obj != null) {
                        if (showDialog != null && showDialog.isShowing()) {
                            showDialog.dismiss();
                        }
                        Gson gson = new Gson();
                        TypeToken<HistoryTrip> token = new TypeToken<HistoryTrip>() {
                        };
                        HistoryTrip historyTrip = gson.fromJson(obj.toString(), token.getType());
                        // Paging is allowed again after every reply.
                        isLoadFinish = true;
                        if (historyTrip.returnCode.equals("0")) {
                            if (historyTrip.historyTripList != null && historyTrip.historyTripList.size() > 0) {
                                // A next-page reply appends and moves currentPage on by one.
                                if (isLoadMore) {
                                    histTrip.addAll(historyTrip.historyTripList);
                                    currentPage++;
                                    isLoadMore = false;
                                } else {
                                    // Otherwise the rows replace the list only on first load or
                                    // refresh, and currentPage becomes 2 since page 1 is now
                                    // shown; any other reply changes nothing.
                                    if (firstCreate || hisRefresh) {
                                        if (histTrip.size() > 0) {
                                            histTrip.clear();
                                        }
                                        histTrip.addAll(historyTrip.historyTripList);
                                        currentPage = 2;
                                        firstCreate = false;
                                        hisRefresh = false;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page ends paging; on refresh it empties the list, since
                                // there is no history any more.
                                isLoadMore = false;
                                if (hisRefresh) {
                                    histTrip.clear();
                                    hisRefresh = false;
                                    adapter.notifyDataSetChanged();
                                }
                                // The "no more data" toast is skipped before the first non-empty
                                // page, so a user with no history sees no message on first open.
                                if (!firstCreate) {
                                    MyHelper.showToastNomal(getActivity(), "没有更多数据了");
                                }
                            }
                        } else {
                            isLoadMore = false;
                            // Error codes are shown only after the first successful page.
                            if (!firstCreate) {
                                showTextToast(Constants.returnCode(historyTrip.returnCode));
                            }
                        }
                    }
                }

                @Override
                public void onFailed(String fail) {
                    // A failed request unblocks paging so the next scroll to the bottom retries
                    // the same currentPage.
                    isLoadFinish = true;
                    showTextToast(Constants.returnCode("999"));
                }
            });
        } else {
            getActivity().finish();
        }
    }

    private void showTextToast(String msg) {
        try {
            // One Toast is reused so repeated messages replace the shown text instead of queueing;
            // any exception, such as from a detached fragment, is printed and dropped.
            if (toast == null) {
                toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 133 carries the order number in "notify"; the first history
        // row with that number gets appraisalTag "1".
        if (resultCode == Activity.RESULT_OK && requestCode == 133 && data != null) {
            String orderNo = data.getStringExtra("notify");
            if (orderNo != null && !"".equals(orderNo)) {
                for (int i = 0; i < histTrip.size(); i++) {
                    if (histTrip.get(i).orderNo.equals(orderNo)) {
                        histTrip.get(i).appraisalTag = "1";
                        break;
                    }
                }
            }
            // The list is redrawn for any OK result with this code, even when no row matched.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the loop started for this view; onViewCreated starts a new one.
        refreshDataRunnable.running = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the timer loop and drops a refresh message still queued on the handler.
        refreshData = false;
        mySelfTripHandler.removeMessages(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Updated on every visibility change so the timer refreshes only the page being shown.
        isForeGround = isVisibleToUser;
        if (isVisibleToUser && !isLoad) {
            // Before the fragment is attached, getActivity() is null and the first load waits for
            // the call from onViewCreated.
            if (getActivity() != null) {
                showDialog = ProgressDialog.show(getActivity(), "", "加载中...", false);
                // The dialog is not cancelable and uses the shared key listener from MyHelper.
                showDialog.setOnKeyListener(MyHelper.onKeyListener);
                isLoad = true;
                initData();//第一次到达时初始化
            }
        }
    }

    /**收到定时消息时刷新行程列表并回到列表顶部**/
    static class BussinessTripHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep a destroyed fragment in memory.
         */
        WeakReference<BusinessTripFragment> mFragment;

        public BussinessTripHandler(BusinessTripFragment businessTripFragment) {
            mFragment =new WeakReference<>(businessTripFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BusinessTripFragment tFragment = mFragment.get();
            tFragment.refreshData();
            // The view is scrolled back to the first row after each timed refresh.
            tFragment.lv_business_showtrip.setSelection(0);
            tFragment.isThread = true;
        }

    }

    /**每10秒检查一次，距上次刷新超过10分钟且页面可见时发送刷新消息**/
    class RefreshDataRunnable implements Runnable {

        /**
         * Cleared by onDestroyView so each view's thread stops on its own, while refreshData is
         * shared by all of them.
         */
        volatile boolean running = true;

        @Override
        public void run() {
            // The loop ends within one 10-second sleep after refreshData becomes false, either in
            // onDetach or when the current-trip list comes back empty, or after its view is
            // destroyed.
            while (refreshData && running) {
                try {
                    Thread.sleep(10000L);

                    // 600000 ms is 10 minutes: with currentMills set at view creation, the first
                    // check after 600 seconds, at about 610 seconds, fires.
                    if (System.currentTimeMillis() - currentMills > 600000L) {
                        // The clock is reset even when the page is hidden, so a hidden page waits
                        // another full 10 minutes after becoming visible.
                        currentMills = System.currentTimeMillis();
                        if (isForeGround) {
                            // Message 0 is what onDetach removes; the handler runs the refresh on
                            // the thread it was created on.
                            mySelfTripHandler.sendEmptyMessage(0);
                        }
                    }

                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
