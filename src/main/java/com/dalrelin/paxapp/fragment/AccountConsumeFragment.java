/*
 * Shows the account's consumption history as a paged list that grows as the user scrolls. initView
 * wires the list to a shared backing list and reads the app's version name. It also installs a
 * scroll listener that records when the end is reached. Once scrolling stops at the end, the
 * listener calls loadMoreData, which advances Page and reuses initData to fetch that page.
 * initData appends results, marks the last page when a page comes back empty, and steps Page back
 * on failure. Page, isLastPage and the list are shared state between the scroll listener and the
 * request callback.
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
import com.dalrelin.paxapp.adapter.AccountConsumeAdapter;
import com.dalrelin.paxapp.bean.AccountConsumeInfo;
import com.dalrelin.paxapp.bean.AccountConsumeResponse;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountConsumeFragment extends Fragment implements View.OnClickListener{
	private ListView mListView;
	private List<AccountConsumeInfo> mList;
	private AccountConsumeAdapter mAdapter;
	/**
	 * One-based page number sent with each request. It goes up in loadMoreData and back down when
	 * a load fails.
	 */
	private int Page =1;
	private int Limit =20;
	private String versionCode;
	
	private Boolean isBottom = false;
	/**
	 * Set once a successful reply holds an empty page. After that, reaching the end only shows a
	 * toast and sends no request.
	 */
	private Boolean isLastPage = false;//标志是否是最后一页
	private String Url = "/getConsumptionDetil";
	/**
	 * Time of the last end-of-list attempt on the last page, used to limit how often the "no more
	 * data" toast appears.
	 */
	private long keepTime = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_account_consume, container, false);
		
		//初始化View
		initView(view);
		//初始化数据
		initData();
		
		
		return view;
	}

	private void initView(View v) {
		mListView = (ListView) v.findViewById(R.id.lv_consume_detail);
		mList = new ArrayList<AccountConsumeInfo>();
		mAdapter = new AccountConsumeAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		try {
			// Reads the version name into versionCode, which is sent with every request. If the
			// lookup fails, it stays null.
			versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
					PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		/*
		 * 上拉备注为滚动到最后
		 */
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (isBottom) {
						if (isLastPage) {
							// Every attempt refreshes keepTime, so the toast shows only after 2000
							// ms without one. Idle events at 0 s and 1.5 s give one toast; a third
							// at 3.6 s shows another.
							if (System.currentTimeMillis() - keepTime < 2000) {
								keepTime = System.currentTimeMillis();
							} else {
								Toast.makeText(getActivity(), "没有更多数据!", Toast.LENGTH_SHORT).show();
								keepTime = System.currentTimeMillis();
							}
						}else{
							loadMoreData();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// True when the last visible item is the last one: first 15 plus 5 visible equals
				// 20 total. An empty list also counts, since 0 + 0 == 0.
				isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});

	}

	private void initData() {
		// A blocking dialog is shown for every page load, including load-more, and is dismissed on
		// every path while the screen is open.
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "", true);

		if(!MyHelper.isNetworkConnected(getActivity())){
			dialog.dismiss();
			Toast.makeText(getActivity(), "网络异常,请检查您的网络设置", Toast.LENGTH_SHORT).show();
		}else{
			PassengerApi.queryPagedList(Url, Page, Limit, versionCode, new ResultCallback(){

				@Override
				public void result(Object obj) {
					// Left before the answer came: the screen and its dialog are gone.
					if (getActivity() == null) return;
					dialog.dismiss();
					if(obj!=null){
							Gson gson = new Gson();
							// The reply text is parsed with Gson into AccountConsumeResponse.
							AccountConsumeResponse consumeResponse = gson.fromJson(obj.toString(), new TypeToken<AccountConsumeResponse>(){}.getType());
							// With code "0", an empty orderList marks the last page, and a
							// non-empty one is appended to what is already shown.
							if (consumeResponse.returnCode.equals("0")) {
								if (consumeResponse.orderList.size()==0) {
									isLastPage = true;
								}else{
									mList.addAll(consumeResponse.orderList);
									mAdapter.notifyDataSetChanged();
								}
							}else if(consumeResponse.returnCode.equals("1")){
								Toast.makeText(getActivity(), Constants.returnCode(consumeResponse.returnCode), Toast.LENGTH_SHORT).show();
							}else if(consumeResponse.returnCode.equals("-100")){
								MyHelper.showToastNomal(getActivity(), Constants.returnCode("-100"));
							}else if(consumeResponse.returnCode.equals("106")){
								Toast.makeText(getActivity(), "请求参数错误", Toast.LENGTH_SHORT).show();
							}
							// Any code other than "0" undoes the increment from loadMoreData, so
							// the next scroll asks for the same page again. For example, a failed
							// page 3 sets Page back to 2. Page 1 is never stepped below 1.
							if (!consumeResponse.returnCode.equals("0") && Page > 1) Page--;
					}else{
						// A null reply counts as a failure: the page is stepped back the same way
						// and a generic error is shown.
						if (Page > 1) Page--;
						Toast.makeText(getActivity(), Constants.returnCode("999"), Toast.LENGTH_SHORT).show();
					}
					
				}});
		}
	}
	
	/**
	 * 上拉加载更多数据
	 */
	private void loadMoreData() {
		// The page number is advanced before the request, only when online. initData() sends it
		// and appends the results to the existing list; a failed request steps it back.
		if (MyHelper.isNetworkConnected(getActivity())) {
			Page++;
		}
		// When offline, Page is left unchanged and initData only shows the network message without
		// sending a request.
		initData();
	}

	/**
	 * Required by View.OnClickListener; this fragment does nothing with clicks.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
