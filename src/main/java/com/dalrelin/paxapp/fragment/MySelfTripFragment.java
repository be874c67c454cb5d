/*
 * Shows the passenger's trips in one list: ongoing single and multi-leg trips first, then paged
 * history, and opens a detail screen when a row is tapped. PassengerApi callbacks deliver the
 * data, which is parsed with Gson or read as a JSONObject into three lists shared with
 * MyTripAdapter1, and notifyDataSetChanged then redraws the list. History loads in two steps:
 * loadHistoryTripCount stores the record count, then loadHistoryTrip fetches page currentPage of
 * pageLimit rows, and reaching the bottom requests the next page. Swipe-to-refresh, onResume and a
 * ten-minute background timer reload the data, while flags such as isRefresh, hisRefresh,
 * isLoadMore and isLoadFinish tell each callback whether to replace, append or refuse.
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfTripFragment extends Fragment {

	private SwipeRefreshLayout srl_selftrip_refresh;
	private ListView lv_selftrip_showtrip;
	private ProgressDialog showDialog;
	/**
	 * The adapter reads the three lists below directly, so every change to them must be followed
	 * by notifyDataSetChanged.
	 */
	private MyTripAdapter1 adapter;
	/**
	 * These lists are created once per view and handed to the adapter; callbacks clear and refill
	 * them in place rather than assigning new lists.
	 */
	private List<HistoryTrip.HistoryTripListEntity> histTrip;
	private List<CurrentTrip.CurrentTripListEntity> currentTrip;
	private List<CurrentTrip.MultiTripListEntity> currMutiList;
	private int totalPage = 0;// 历史数据总数
	/**
	 * After a successful load this holds the number of the next page to request: the first page
	 * sets it to 2, and each appended page adds 1.
	 */
	private int currentPage = 1;// 当前历史数据显示到第几页
	private int pageLimit = 10;// 条目限定数
	private boolean firstCreate = true;// 标识是不是第一次加载
	private boolean isBottom = false;// 是否滚到底部
	private boolean isRefresh = false;// 是否是刷新动作
	private boolean hisRefresh = false;// 历史数据是够是刷新动作
	private long lastUpTime = 0L;// 上一次滑动到底部的时间
	/**
	 * isLoadMore tells the next history reply to append rather than replace; isLoadFinish starts
	 * false and turns true once a history reply or a count parse error arrives, and a bottom
	 * scroll only sends a request while it is true.
	 */
	private boolean isLoadMore = false;
	private boolean isLoadFinish = false;
	private Toast toast = null;
	private MySelfTripHandler mySelfTripHandler;// 刷新数据
	/**
	 * The polling loop compares this field with its own runnable, so an older thread exits once
	 * onViewCreated installs a new one.
	 */
	private volatile RefreshDataRunnable refreshDataRunnable;// 刷新数据
	private volatile boolean refreshData = true;// 刷新数据
	/**
	 * True when the handler's timed refresh started the reload, which suppresses the
	 * refresh-finished toast that a swipe refresh shows.
	 */
	private boolean isThread = false;// 是否是线程
	private long currentMills;// 当前刷新时间
	/**
	 * The polling thread reads this to skip timed refreshes while the page is hidden.
	 */
	private boolean isForeGround;// 页面是否可视
	private boolean isLoad;// 是否已经加载过数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_myself_trip, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initListener();
		// Baseline for the ten-minute interval that RefreshDataRunnable measures.
		currentMills = System.currentTimeMillis();
		// Created on the main thread, so messages sent from the polling thread are handled there
		// and may touch views.
		mySelfTripHandler = new MySelfTripHandler(this);
		refreshDataRunnable = new RefreshDataRunnable();
		// A new polling thread starts each time the view is created. It stops when
		// refreshData becomes false or a later view creation replaces its runnable.
		new Thread(refreshDataRunnable).start();
		// 初始化行程数据集
		currentTrip = new ArrayList<CurrentTrip.CurrentTripListEntity>();
		histTrip = new ArrayList<HistoryTrip.HistoryTripListEntity>();
		currMutiList = new ArrayList<CurrentTrip.MultiTripListEntity>();
		adapter = new MyTripAdapter1(getActivity(), currentTrip, currMutiList, histTrip, this);
		lv_selftrip_showtrip.setAdapter(adapter);
		// The pager marks its current page visible before attaching it: the first load runs now.
		setUserVisibleHint(getUserVisibleHint());
	}

	class RefreshDataRunnable implements Runnable {

		@Override
		public void run() {
			// The loop stops after the next wake-up once onDetach clears refreshData, so a thread
			// can live up to ten seconds after detach.
			while (refreshData && refreshDataRunnable == this) {
				try {
					Thread.sleep(10000);
					// 10*60000 ms is ten minutes. The baseline is reset even while the page is
					// hidden, so a hidden page waits another full interval after it becomes
					// visible again.
					if (System.currentTimeMillis() - currentMills > 10*60000) {
						currentMills = System.currentTimeMillis();
						if(isForeGround){
						mySelfTripHandler.sendEmptyMessage(0);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void initListener() {
		lv_selftrip_showtrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Type 2 rows are ongoing trips, single or multi-leg; type 5 rows are history.
					// Any other type is ignored.
					int type = adapter.getItemViewType(position);
					switch (type) {
					case 2:
						// Single trips come first: with 3 current trips, type-2 positions below 4
						// go to goCurrentDetail, and later type-2 positions are multi-trip rows.
						if (position < 1 + currentTrip.size()) {// 单程进行中的订单
							CurrentTrip.CurrentTripListEntity currentTripListEntity = (CurrentTrip.CurrentTripListEntity) parent.getItemAtPosition(position);
							goCurrentDetail(currentTripListEntity);
						} else {
							CurrentTrip.MultiTripListEntity multiTripListEntity = (CurrentTrip.MultiTripListEntity) parent.getItemAtPosition(position);
							Intent intent = new Intent(getActivity(), SeveralTripListActivity.class);
							intent.putExtra("multiOrderId", multiTripListEntity.multiOrderId);
							startActivity(intent);
						}
						break;
					case 5:
						HistoryTrip.HistoryTripListEntity historyEntity = (HistoryTrip.HistoryTripListEntity) parent.getItemAtPosition(position);
						goHisDetail(historyEntity);

						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		srl_selftrip_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing isThread lets loadCurrentTrip show its refresh-finished toast for a
				// manual swipe.
				isThread = false;
				refreshData();
			}
		});
		lv_selftrip_showtrip.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This runs only when onScroll last saw the final row visible; stamping lastUpTime
				// then blocks new bottom detections for two seconds.
				if (isBottom) {
					lastUpTime = System.currentTimeMillis();
					double limit = pageLimit;
					// totalPage holds the record count, so this gives the page count: 25 records /
					// 10 = 2.5, rounded up to 3; after pages 1 to 3 load, currentPage is 4 > 3,
					// and the no-more-data toast shows.
					double ceil = Math.ceil(totalPage / limit);
					if (currentPage > ceil) {
						Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
					} else {
						// A request is sent only if the previous history reply has arrived;
						// isLoadFinish is cleared first so repeated scrolls cannot send
						// overlapping page requests.
						if (isLoadFinish) {
							isLoadFinish = false;
							isLoadMore = true;
							loadHistoryTrip();
						} else {
							Toast.makeText(getActivity(), "正在加载中，请稍后!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (System.currentTimeMillis() - lastUpTime > 2 * 1000) {// 2000代表的是两秒
					// For example, firstVisibleItem 5 plus 5 visible rows equals a total of 10, so
					// the bottom is reached.
					isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
				} else {
					isBottom = false;
				}
			}
		});
	}

	static class MySelfTripHandler extends Handler {
		WeakReference<MySelfTripFragment> mFragment;

		public MySelfTripHandler(MySelfTripFragment mySelfTripFragment) {
			mFragment = new WeakReference<MySelfTripFragment>(mySelfTripFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MySelfTripFragment tFragment = mFragment.get();
			// The weak reference lets the fragment be collected; a cleared reference or a detached
			// fragment drops the message.
			if (tFragment == null || tFragment.getActivity() == null) {
				return;
			}
			// isThread is set after refreshData returns, but the network callbacks run later, so
			// they see it as true and stay silent.
			tFragment.refreshData();
			tFragment.lv_selftrip_showtrip.setSelection(0);
			tFragment.isThread = true;
		}

	}

	/**
	 * 刷新当前行程和历史行程
	 */
	private void refreshData() {
		isRefresh = true;
		hisRefresh = true;// 历史数据和当前订单刷新标识
		// Resets paging to the start; a successful refresh reply then sets currentPage to 2.
		currentPage = 1;
		if (MyHelper.isNetworkConnected(getActivity())) {
			// An empty APP_VERSION closes the host activity instead of loading, the same check
			// used in initData and onResume.
			if (Constants.APP_VERSION == null || "".equals(Constants.APP_VERSION)) {
				getActivity().finish();
			} else {
				loadCurrentTrip();
				loadHistoryTripCount();
			}
		} else {
			// Offline, the spinner is stopped and the toast shown only when a swipe refresh
			// started this call; a timed refresh fails silently.
			if (srl_selftrip_refresh.isRefreshing()) {
				srl_selftrip_refresh.setRefreshing(false);
				showTextToast(Constants.returnCode("999"));
			}
		}
	}

	private void goCurrentDetail(CurrentTrip.CurrentTripListEntity currentTripListEntity) {
		if (Constants.dailyTrip(currentTripListEntity.serviceType)) {
			// A non-numeric status throws here, and the item-click try/catch absorbs it, so
			// nothing opens.
			int status = Integer.parseInt(currentTripListEntity.status);
			// Daily trips route on the numeric status: 14 opens DailyOrderingActivity, 15 to 44
			// opens DailypayedActivity, and any other value opens nothing.
			if (status == 14) {
				Intent intent = new Intent(getActivity(), DailyOrderingActivity.class);
				intent.putExtra("charteredId", currentTripListEntity.orderId);
				intent.putExtra("charteredNo", currentTripListEntity.orderNo);
				startActivity(intent);
			} else if (status >= 15 && status < 45) {
				Intent intent = new Intent(getActivity(), DailypayedActivity.class);
				intent.putExtra("charteredId", currentTripListEntity.orderId);
				intent.putExtra("charteredNo", currentTripListEntity.orderNo);
				startActivity(intent);
			}
		} else {
			// Non-daily trips pass a TheOrder carrying only the id, number, service type and
			// driver, plus the isUndoneOrder flag.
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
			int type = -1;
			// Status strings other than the four listed leave type at -1, which falls into the
			// default branch below and opens the completed-order screen.
			switch (historyEntity.status) {
			case "45":
				type = 0;
				break;
			case "50":
				type = 1;
				break;
			case "55":
				type = 2;
				break;
			case "60":
				type = 3;
				break;
			}
			Intent intent;
			switch (type) {
			case 3:// 取消
				intent = new Intent(getActivity(), CancelOrderDetailActivity.class)
						.putExtra("orderId", historyEntity.orderId)
						.putExtra("orderNo", historyEntity.orderNo).putExtra("isDaily", true);
				break;
			case 1:
			case 2:
			case 0:
			default:
				intent = new Intent(getActivity(), DailyServiceCompleteActivity.class)
						.putExtra("charteredId", historyEntity.orderId)
						.putExtra("charteredNo", historyEntity.orderNo);
				break;
			}
			startActivity(intent);
		} else {
			Intent intent;
			// Service type "10" history rows open the multi-trip list, with the history orderId
			// sent as multiOrderId.
			if ("10".equals(historyEntity.serviceType)) {
				intent = new Intent(getActivity(), SeveralTripListActivity.class);
				intent.putExtra("multiOrderId", historyEntity.orderId);
				intent.putExtra("driverId", historyEntity.driverId);
			} else {
				int type = -1;
				switch (historyEntity.status) {
				case "45":
					type = 0;
					break;
				case "50":
					type = 1;
					break;
				case "55":
					type = 2;
					break;
				case "60":
					type = 3;
					break;
				}

				switch (type) {
				case 3:// 取消
					intent = new Intent(getActivity(), CancelOrderDetailActivity.class)
							.putExtra("orderId", historyEntity.orderId)
							.putExtra("orderNo", historyEntity.orderNo);
					break;
				case 1:
				case 2:
				case 0:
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
		srl_selftrip_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_selftrip_refresh);
		lv_selftrip_showtrip = (ListView) view.findViewById(R.id.lv_selftrip_showtrip);
	}

	/**
	 * Only the history count is requested here; onResume loads the current trips.
	 */
	private void initData() {
		if (MyHelper.isNetworkConnected(getActivity())) {
			if (Constants.APP_VERSION == null || "".equals(Constants.APP_VERSION)) {
				getActivity().finish();
			} else {
				loadHistoryTripCount();
			}
		} else {
			showTextToast(Constants.returnCode("999"));
			if (showDialog != null && showDialog.isShowing()) {
				showDialog.dismiss();
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Current trips reload on every resume so that changes made in the detail screens show up
		// on return.
		if (MyHelper.isNetworkConnected(getActivity())) {
			if (Constants.APP_VERSION == null || "".equals(Constants.APP_VERSION)) {
				getActivity().finish();
			} else {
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
		if (PaxApp.instance.user != null) {
			PassengerApi.getCurrentTripList(PaxApp.instance.user.token, "1",
					new RequestCallback() {

						@Override
						public void onSuccess(Object obj) {
							if (showDialog != null && showDialog.isShowing()) {
								showDialog.dismiss();
							}
							if (obj != null) {
								Gson gson = new Gson();
								Type type = new TypeToken<CurrentTrip>() {
								}.getType();
								CurrentTrip currentTrips = gson.fromJson(obj.toString(), type);
								// Both current lists are emptied as soon as a reply arrives, then
								// refilled only when returnCode is "0".
								currentTrip.clear();
								currMutiList.clear();
								if (currentTrips.returnCode.equals("0")) {
									if (currentTrips.currentTripList != null) {
										currentTrip.addAll(currentTrips.currentTripList);
									}
									if(currentTrips.multi!=null){
										currMutiList.addAll(currentTrips.multi);
									}
									// A refresh reply also stops the swipe spinner and clears
									// isRefresh, so later plain replies skip that step.
									if (isRefresh) {
										if (!isThread) {
											Toast.makeText(getActivity(), "刷新完毕",
													Toast.LENGTH_SHORT).show();
										}
										adapter.notifyDataSetChanged();
										srl_selftrip_refresh.setRefreshing(false);
										isRefresh = false;
									} else {
										adapter.notifyDataSetChanged();
									}
								} else {
									if (srl_selftrip_refresh.isRefreshing()) {
										srl_selftrip_refresh.setRefreshing(false);
									}
									showTextToast(Constants.returnCode("999"));
								}
							}
						}

						@Override
						public void onFailed(String fail) {
							if (showDialog != null && showDialog.isShowing()) {
								showDialog.dismiss();
							}
							if (srl_selftrip_refresh.isRefreshing()) {
								srl_selftrip_refresh.setRefreshing(false);
							}
							showTextToast(Constants.returnCode("999"));
						}

					});
		} else {
			getActivity().finish();
		}
	}

	/**
	 * 异步请求历史行程总数
	 */
	private void loadHistoryTripCount() {
		if (PaxApp.instance.user != null) {
			PassengerApi.getHistoryTripCount(PaxApp.instance.user.token, "1",
					new RequestCallback() {

						@Override
						public void onSuccess(Object obj) {
							if (obj != null) {
								try {
									// The count reply is read as a JSONObject; a missing key
									// raises JSONException and goes to the catch below.
									String returnCode = ((JSONObject) obj).getString("returnCode");
									if (returnCode.equals("0")) {
										// recordCount is stored and the first history page is
										// requested only after the count arrives, so the
										// bottom-scroll check always has a total to compare.
										totalPage = ((JSONObject) obj).getInt("recordCount");
										loadHistoryTrip();
									} else {
										MyHelper.showToastNomal(getActivity(), Constants.returnCode(returnCode));
									}
								} catch (JSONException e) {
									e.printStackTrace();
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
							if (showDialog != null && showDialog.isShowing()) {
								showDialog.dismiss();
							}
							showTextToast(Constants.returnCode("999"));
						}
					});
		} else {
			getActivity().finish();
		}
	}

	/**
	 * 显示历史数据
	 */
	private void loadHistoryTrip() {
		if (PaxApp.instance.user != null) {
			// currentPage and pageLimit are read when the request is built, so a later change to
			// them does not alter a request already sent.
			PassengerApi.getHistoryTripList(PaxApp.instance.user.token, "1", currentPage,
					pageLimit, new RequestCallback() {

						@Override
						public void onSuccess(Object obj) {
							if (obj != null) {
								if (showDialog.isShowing()) {
									showDialog.dismiss();
								}
								Gson g = new Gson();
								Type t = new TypeToken<HistoryTrip>() {
								}.getType();
								HistoryTrip historyTrip = g.fromJson(obj.toString(), t);
								// isLoadFinish is set for every reply, so the next page may be
								// requested afterwards.
								isLoadFinish = true;
								if (historyTrip.returnCode.equals("0")) {
									// 返回的条目不为空时加载数据
									if (historyTrip.historyTripList != null
											&& historyTrip.historyTripList.size() > 0) {
										// Appending advances currentPage only when rows actually
										// arrived; an empty page leaves it unchanged.
										if (isLoadMore) {// 再次添加listView里面
											histTrip.addAll(historyTrip.historyTripList);
											currentPage = currentPage + 1;
											isLoadMore = false;
										} else if (firstCreate || hisRefresh) {// 第一次显示
											if(histTrip.size()>0){
												histTrip.clear();
											}
											histTrip.addAll(historyTrip.historyTripList);
											currentPage = 2;
											firstCreate = false;
											hisRefresh = false;
										}
										adapter.notifyDataSetChanged();
									} else {
										// An empty page on a refresh clears the old history, so
										// deleted trips disappear from the list.
										isLoadMore = false;
										if (hisRefresh) {
											histTrip.clear();
											hisRefresh = false;
											adapter.notifyDataSetChanged();
										}
										// 除了第一次显示才显示的提示
										if (!firstCreate) {
											MyHelper.showToastNomal(getActivity(), "没有更多数据了");

										}
									}
								} else {
									// A non-zero code cancels the pending append; the error toast
									// is skipped during the first load.
									isLoadMore = false;
									if (!firstCreate) {
										MyHelper.showToastNomal(getActivity(),
												Constants.returnCode(historyTrip.returnCode));
									}
								}
							}
						}

						@Override
						public void onFailed(String fail) {
							// Setting isLoadFinish on failure lets the next bottom scroll retry
							// the same page, because currentPage was not advanced.
							isLoadFinish = true;
							if (srl_selftrip_refresh.isRefreshing()) {
								srl_selftrip_refresh.setRefreshing(false);
							}
							showTextToast(Constants.returnCode("999"));
						}
					});
		} else {
			getActivity().finish();
		}
	}

	/**
	 * 显示提示
	 * 
	 * @param code
	 */
	private void showTextToast(String code) {
		try {
			// One Toast is kept and its text replaced, so rapid messages update a single toast
			// instead of queueing several.
			if (toast == null) {
				toast = Toast.makeText(getActivity(), code, Toast.LENGTH_SHORT);
			} else {
				toast.setText(code);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// For request code 133, the returned "notify" order number marks that history row with
			// appraisalTag "1".
			if (requestCode == 133) {
				if (data != null) {
					String orderNo = data.getStringExtra("notify");
					if (orderNo != null && !"".equals(orderNo)) {
						for (int i = 0; i < histTrip.size(); i++) {
							// Only the first row with a matching order number is updated.
							if (histTrip.get(i).orderNo.equals(orderNo)) {
								histTrip.get(i).appraisalTag = "1";
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// This ends the polling loop at its next wake-up, and the next line drops any timed
		// refresh already queued for the handler.
		refreshData = false;
		mySelfTripHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The polling thread reads this on every check, so hiding the page pauses timed refreshes
		// without stopping the thread.
		isForeGround = isVisibleToUser;
		if(isVisibleToUser){
			// The first time the page is visible with an activity attached, a progress dialog (not
			// cancelable on outside touch) is shown and history loads; isLoad keeps later
			// visibility changes from repeating it.
			if(!isLoad){
				if(getActivity()!=null){
					showDialog = ProgressDialog.show(getActivity(), "", "加载中...", false);
					showDialog.setOnKeyListener(MyHelper.onKeyListener);
					isLoad = true;
					initData();
				}
			}
		}
	}

}
