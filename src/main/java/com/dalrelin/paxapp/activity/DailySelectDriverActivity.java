/*
 * Lets the user build the list of drivers picked for an order: at most one for a fixed-price
 * order, or up to ten for a daily rental. Drivers come from a paged history list, a paged fuzzy
 * search, or an exact plate lookup. The picks live in the static mAddList.
 * PaxApp.savePickDriverNum counts them, and PaxApp.dailyDriverInfos carries them into and out of
 * the screen. start seeds both PaxApp values, and initData copies the seeded picks into mAddList
 * before loading the first history page. Confirm writes the picks back to PaxApp, sets a result
 * and posts a SelectDriver event; back only restores the saved count.
 */
package com.dalrelin.paxapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.FormValidUtils;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.adapter.DriverAddAdapter;
import com.dalrelin.paxapp.adapter.DriverHistoryAdapter;
import com.dalrelin.paxapp.bean.DailyDriverInfo;
import com.dalrelin.paxapp.bean.DailyDriverResponse;
import com.dalrelin.paxapp.bean.EstimatedInfo;
import com.dalrelin.paxapp.bean.data.SelectDriver;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.view.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 甄选司机
 *
 */
public class DailySelectDriverActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static so the static helpers and the network callbacks can show toasts; onDestroy clears it
	 * only when it still points at the instance being destroyed.
	 */
	private static Context mContext;

	/**
	 * limitDriverNum takes one of these two values, and the add paths compare it against
	 * DRIVERLIMITNORMAL to tell a fixed-price order from a daily one.
	 */
	private static int DRIVERLIMITNORMAL = 1;// 一口价司机选单上限
	private static int DRIVERLIMITDAILY = 10;// 日租司机选单上限

	private ImageView back;// 返回
	private TextView ok;// 确定
	private Button mBtnSearch;// 搜索
	private Button btnAddDriverInfo;// 添加
	private Button mBtnLoadMore;// 加载更多
	private EditText editAddDriverInfo;// 司机车牌号码输入
	private EditText editSearchDriverInfo;// 司机车牌号码(或名称)输入
	private ImageView ivAddDriverIcon;// 选中司机图标
	private ListViewForScrollView mListViewHistory;
	private ListViewForScrollView mAddListView;

	private TextView tvShowDriverFeeRuleHead;// 司机费用规则展示
	private TextView tvShowDriverFeeRuleEnd;// 司机费用规则展示

	/**
	 * Static so the static helpers below can read it and set flags on it; initView replaces it
	 * with a new list for each instance.
	 */
	private static List<DailyDriverInfo> mHistoryList;// 司机历史列表-数据
	private static DriverHistoryAdapter mHistoryAdapter;// 司机历史列表-适配器

	private static List<DailyDriverInfo> mAddList;// 新增司机列表-数据
	private static DriverAddAdapter mAddAdapter;// 新增司机列表-适配器

	private LinearLayout layoutShowSwitch;// 是否屏蔽转单

	private boolean isShowSwitch;// 屏蔽转单标识
	private ImageView btnSwitch;// 屏蔽转单按钮
	private String isOtherDrivers = "1";// 是否接受非花名册司机(屏蔽转单)

	/**
	 * Page is the 1-based page for both the history and the search requests, and Limit is the page
	 * size. A page shorter than Limit hides the load-more button.
	 */
	private int Page = 1;
	private int Limit = 15;
	/**
	 * Snapshot of PaxApp.savePickDriverNum taken in initData, written back on back so picks
	 * dropped by leaving the screen stop counting.
	 */
	private int keepSelectedDriverNum = 0;
	/**
	 * Set to 2 by the search button and back to 1 when the search box is emptied, so load more
	 * continues whichever list is shown.
	 */
	private int tagHistoryFrom = 1;// 区别历史列表是由模糊搜索('加载更多')来的还是正常列表('加载更多')

	private Boolean tagOrderType = false;// 为true时是一口价

	private int limitDriverNum = 0;// 司机选单上限

	private String serviceType, carGroup, cityId;// 订单类型、车型组、城市

	/** A fixed-price order: one driver at most. drivers are the ones picked so far. */
	public static void start(Activity activity, String serviceType, String carGroup, String cityId, List<DailyDriverInfo> drivers) {
		// Passes daily as false, so the NORMAL extra is true and the limit becomes one driver.
		start(activity, serviceType, carGroup, cityId, drivers, false);
	}

	/** daily: a daily-rental order, up to ten drivers. The screen starts from the picks in PaxApp. */
	public static void start(Activity activity, String serviceType, String carGroup, String cityId, List<DailyDriverInfo> drivers, boolean daily) {
		// Copied first, so clearing PaxApp.dailyDriverInfos does not empty the source list when
		// the caller passes that same list.
		List<DailyDriverInfo> picked = new ArrayList<DailyDriverInfo>(drivers);
		PaxApp.dailyDriverInfos.clear();
		PaxApp.dailyDriverInfos.addAll(picked);
		// The count starts at the number of seeded picks; for example, two seeded drivers on a
		// daily screen leave room for eight more.
		PaxApp.savePickDriverNum = picked.size();
		// The fees extra is always an empty list here, so a fixed-price screen opened through
		// start shows the fee rule views without building fee text. The switch starts at "1".
		activity.startActivity(new Intent(activity, DailySelectDriverActivity.class).putExtra("serviceType", serviceType)
				.putExtra("carGroup", carGroup).putExtra("cityId", cityId).putExtra("NORMAL", !daily)
				.putExtra("isOtherDrivers", "1").putExtra("fees", new ArrayList<EstimatedInfo>()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_driver_daily);
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {

		Intent intent = getIntent();
		// Defaults to true, and start never sets it, so the switch row stays visible on screens
		// opened through start.
		isShowSwitch = intent.getBooleanExtra("isShow", true);
		tagOrderType = intent.getBooleanExtra("NORMAL", false);// 订单类型
		isOtherDrivers = intent.getStringExtra("isOtherDrivers");
		serviceType = intent.getStringExtra("serviceType");
		carGroup = intent.getStringExtra("carGroup");
		cityId = intent.getStringExtra("cityId");

		if (tagOrderType) {
			limitDriverNum = DRIVERLIMITNORMAL;
		} else {
			limitDriverNum = DRIVERLIMITDAILY;
		}
		if (!isShowSwitch) {

			layoutShowSwitch = (LinearLayout) findViewById(R.id.layout_receive_other);
			// INVISIBLE keeps the row's space in the layout, unlike GONE.
			layoutShowSwitch.setVisibility(View.INVISIBLE);
		}

		mBtnLoadMore = (Button) findViewById(R.id.btn_load_more);
		ok = (TextView) findViewById(R.id.tv_select_driver_sure);
		back = (ImageView) findViewById(R.id.iv_select_driver_back);
		mBtnSearch = (Button) findViewById(R.id.btn_select_driver_search);
		btnAddDriverInfo = (Button) findViewById(R.id.btn_select_driver_add);
		editAddDriverInfo = (EditText) findViewById(R.id.edit_select_driver);
		ivAddDriverIcon = (ImageView) findViewById(R.id.iv_select_driver_icon);
		mAddListView = (ListViewForScrollView) findViewById(R.id.lv_select_driver_add);
		editSearchDriverInfo = (EditText) findViewById(R.id.et_select_driver_input_info);
		mListViewHistory = (ListViewForScrollView) findViewById(R.id.lv_select_driver_history);
		tvShowDriverFeeRuleHead = (TextView) findViewById(R.id.tv_show_driver_fee_rule_start);
		tvShowDriverFeeRuleEnd = (TextView) findViewById(R.id.tv_show_driver_fee_rule_end);
		btnSwitch = (ImageView) findViewById(R.id.btn_switch);

		/**
		 * 初始化'是否接受非花名册司机(屏蔽转单)'的状态
		 */
		if (isOtherDrivers.equals("1")) {

			btnSwitch.setImageResource(R.drawable.bg_title_red_corner);
		} else {

			btnSwitch.setImageResource(R.drawable.bg_circle_empty);
		}
		// Both lists and adapters are rebuilt here, replacing any static ones left by an earlier
		// instance of this screen.
		mAddList = new ArrayList<DailyDriverInfo>();
		mAddAdapter = new DriverAddAdapter(this, mAddList);
		mAddListView.setAdapter(mAddAdapter);

		mHistoryList = new ArrayList<DailyDriverInfo>();
		mHistoryAdapter = new DriverHistoryAdapter(this, mHistoryList);
		mListViewHistory.setAdapter(mHistoryAdapter);
		mListViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap toggles the row. An unselected driver goes through itemClickAddDriver with
				// the order's limit. A selected one loses a count and its flag, and is removed
				// from mAddList by driverId.
				if (mHistoryList.get(position).driverTag == false) {// 点击的是未选中的司机子项，判断可添加当前子项司机

					if (limitDriverNum != 0) {

						itemClickAddDriver(position, limitDriverNum);
					}
				} else {// 点击的是已经选中的司机子项

					PaxApp.savePickDriverNum--;
					mHistoryList.get(position).driverTag = false;
					deleteSelectedDriverList(mHistoryList.get(position));
				}
				// One notify after either branch redraws the row's checked state.
				mHistoryAdapter.notifyDataSetChanged();
			}
		});

		if (tagOrderType) {

			/**
			 * 展示费用规则信息(仅仅一口价)
			 */
			@SuppressWarnings("unchecked")
			List<EstimatedInfo> fees = (List<EstimatedInfo>) intent.getSerializableExtra("fees");
			int size = fees.size();

			if (size > 0) {

				String msgStart = "指定司机额外收取费用 : ";
				for (int i = 0; i < size; i++) {

					// Builds, for example, two fees of 20 and 30 for groups A and B as
					// "...20元/A;30元/B;".
					msgStart = msgStart + fees.get(i).designatedDriverFee + "元/" + fees.get(i).groupName + ";";
				}

				// Drops the trailing semicolon. This only runs when size is above zero, so at
				// least one semicolon is present.
				msgStart = msgStart.substring(0, msgStart.length() - 1);

				tvShowDriverFeeRuleHead.setText(msgStart);
				tvShowDriverFeeRuleHead.setVisibility(View.VISIBLE);
				tvShowDriverFeeRuleEnd.setVisibility(View.VISIBLE);
			} else {

				// With no fees, both views are still shown, but the head view keeps the text from
				// the layout.
				tvShowDriverFeeRuleHead.setVisibility(View.VISIBLE);
				tvShowDriverFeeRuleEnd.setVisibility(View.VISIBLE);
			}
		} else {

			tvShowDriverFeeRuleHead.setVisibility(View.GONE);
			tvShowDriverFeeRuleEnd.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListener() {

		ok.setOnClickListener(this);
		back.setOnClickListener(this);
		btnSwitch.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnLoadMore.setOnClickListener(this);
		btnAddDriverInfo.setOnClickListener(this);
		editSearchDriverInfo.addTextChangedListener(myTextWatcher);
	}

	@Override
	public void initData() {

		/**
		 * 历史记录已经选中了的司机添加入新增司机列表
		 */
		if (PaxApp.dailyDriverInfos.size() != 0) {

			// Seeded picks appear in the added list, and the count at this moment becomes the
			// value that back restores.
			mAddList.addAll(PaxApp.dailyDriverInfos);
			mAddAdapter.notifyDataSetChanged();
			keepSelectedDriverNum = PaxApp.savePickDriverNum;
		}
		// Loads the first history page, since Page starts at 1.
		loadHistoryDriverList();
	}

	/**
	 * 增加司机
	 * @param position
	 * @param maxDriverNum 该订单类型下的最大司机选单数量
	 */
	private void itemClickAddDriver(int position, int maxDriverNum) {

		// Under the limit, the driver is added unless its driverId is already in mAddList; a
		// duplicate only shows a toast. At the limit, a fixed-price order swaps the driver, while
		// a daily order shows a toast.
		if (PaxApp.savePickDriverNum < maxDriverNum) {

			boolean isInclude = false;
			List<DailyDriverInfo> list = getDriverAddList();
			for (int i = 0; i < list.size(); i++) {

				if (list.get(i).driverId.equals(mHistoryList.get(position).driverId)) {

					isInclude = true;
				}
			}
			if (!isInclude) {

				PaxApp.savePickDriverNum++;
				mHistoryList.get(position).driverTag = true;
				addSelectedDriverList(mHistoryList.get(position));
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.not_alow_repeat_add), Toast.LENGTH_SHORT).show();
			}
		} else {// 上限!!!进行替换操作

			if (maxDriverNum == DRIVERLIMITNORMAL) {// 一口价

				// The decrement and the increment below cancel out, so the count stays at one.
				// Every history flag is cleared so only the tapped row ends up checked; for
				// example, picks [A] plus a tap on B gives [B].
				PaxApp.savePickDriverNum--;
				for (int i = 0; i < mHistoryList.size(); i++) {

					mHistoryList.get(i).driverTag = false;
				}
				mAddList.remove(0); // 注意：此处直接删除队列首位，因为一口价交易队列当前仅允许保存一个司机，故不需要根据司机id区分.
				PaxApp.savePickDriverNum++;
				mHistoryList.get(position).driverTag = true;
				addSelectedDriverList(mHistoryList.get(position));
			} else {// 日租

				Toast.makeText(mContext, mContext.getString(R.string.toast_add_driver_over), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_select_driver_back:// 返回

			// Leaving without confirming restores the count taken in initData, and
			// dailyDriverInfos is left as it was.
			PaxApp.savePickDriverNum = keepSelectedDriverNum;
			finish();
			break;
		case R.id.tv_select_driver_sure:// 确定

			/**
			 * 判断当前列表为空，则默认将非花名册司机开关打开(保证用户知晓当前司机列表为空)
			 */
			if (mAddList.size() == 0) {

				isOtherDrivers = "1";
				// The switch is forced to "1" before the result is built, so an empty pick list
				// always goes out with "1".
				btnSwitch.setImageResource(R.drawable.bg_title_red_corner);
			}

			// The confirmed picks replace PaxApp.dailyDriverInfos for the next screen that reads
			// them.
			PaxApp.dailyDriverInfos.clear();
			PaxApp.dailyDriverInfos.addAll(mAddList);

			// A fixed-price order returns one DailyDriverInfo under key "12", which is a blank new
			// instance when nothing was picked. A daily order returns the whole ArrayList under
			// the same key.
			DailyDriverInfo info = new DailyDriverInfo();
			if (tagOrderType) {

				if (mAddList.size() > 0) {
					info = mAddList.get(0);
				}
				setResult(RESULT_OK, new Intent().putExtra("12", info).putExtra("isOtherDrivers", isOtherDrivers));// 一口价
			} else {
				setResult(RESULT_OK, new Intent().putExtra("12", (Serializable) mAddList).putExtra("isOtherDrivers", isOtherDrivers));// 日租
			}
			// The booking pages started this screen without waiting for a result; they take the
			// picks from this event.
			SelectDriver selectDriver = new SelectDriver();
			selectDriver.serviceType = serviceType;
			// The event carries a copy, not the static list that the next instance of this screen
			// replaces.
			selectDriver.dailyDriverInfos = new ArrayList<DailyDriverInfo>(mAddList);
			EventBus.getDefault().post(selectDriver);
			finish();
			break;
		case R.id.btn_select_driver_add:// 增加

			// With a zero limit the add button does nothing; initView always sets the limit to 1
			// or 10.
			if (limitDriverNum == 0) {

			} else {

				// The count is checked before any request. The plate must then be non-empty and
				// pass FormValidUtils.isRightCarNumber before the exact lookup runs.
				if (PaxApp.savePickDriverNum < limitDriverNum) {

					if (!editAddDriverInfo.getText().toString().equals("")) {

						if (FormValidUtils.isRightCarNumber(editAddDriverInfo.getText().toString())) {
							loadSelectDriver(editAddDriverInfo.getText().toString());
						} else {

							MyHelper.showToastCenter(mContext, getString(R.string.alert_input_right_car_num));
						}
					} else {

						MyHelper.showToastCenter(mContext, getString(R.string.alert_input_driver_info));
					}
				} else {

					if (limitDriverNum == DRIVERLIMITNORMAL) {// 一口价

						MyHelper.showToastCenter(mContext, getString(R.string.toast_add_driver_over_normal));
					} else {// 日租

						MyHelper.showToastCenter(mContext, getString(R.string.toast_add_driver_over));
					}
				}
			}
			break;
		case R.id.btn_select_driver_search:// 搜索

			if (!editSearchDriverInfo.getText().toString().equals("")) {
				// A new search restarts at page 1 and switches load more into search mode.
				Page = 1;
				tagHistoryFrom = 2;
				loadSelectDriverMore(editSearchDriverInfo.getText().toString());
			} else {

				MyHelper.showToastCenter(mContext, getString(R.string.alert_input_driver_info));
			}
			break;
		case R.id.btn_load_more:// 加载更多

			loadMore();
			break;
		case R.id.btn_switch:// 是否接受非花名册司机(屏蔽转单)

			// Toggles between "1" with the red icon and "2" with the empty circle.
			if (isOtherDrivers.equals("1")) {

				btnSwitch.setImageResource(R.drawable.bg_circle_empty);
				isOtherDrivers = "2";
			} else {

				btnSwitch.setImageResource(R.drawable.bg_title_red_corner);
				isOtherDrivers = "1";
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取历史司机列表
	 */
	private void loadHistoryDriverList() {

		// The dialog is dismissed on every path: offline, success and error.
		final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
		if (!MyHelper.isNetworkConnected(this)) {

			dialog.dismiss();
			MyHelper.showToastCenter(mContext, getString(R.string.network_connect_exception));
		} else {

			// Both onResponse and onError funnel into result, with onError passing null so it
			// takes the failure branch.
			PassengerApi.queryHistoryDriver(Page, Limit, carGroup, cityId, new JsonResponseParser<JSONObject>() {
				@Override
				protected JSONObject parseResponse(String json) throws JSONException {
					return new JSONObject(json);
				}

				@Override
				public void onResponse(int code, JSONObject response, String msg) {
					result(response);
				}

				@Override
				public void onError(int code, String message) {
					result(null);
				}

				public void result(Object obj) {

					dialog.dismiss();
					if (obj != null) {

						Gson gson = new Gson();
						TypeToken<DailyDriverResponse> typeToken = new TypeToken<DailyDriverResponse>() {
						};
						// The JSONObject is turned back into text and parsed by Gson into
						// DailyDriverResponse.
						DailyDriverResponse data = gson.fromJson(obj.toString(), typeToken.getType());
						if (data.returnCode.equals("0")) {

							if (data.driverList.size() != 0) {

								// Page 1 replaces the history list, and later pages append to it.
								if (Page == 1) {

									mHistoryList.clear();
									mHistoryList.addAll(data.driverList);
									mHistoryAdapter.notifyDataSetChanged();
								} else {

									mHistoryList.addAll(data.driverList);
									mHistoryAdapter.notifyDataSetChanged();
								}
								// A full page of 15 keeps load more visible; a short one hides it.
								// For example, pages of 15 and then 7 hide it after the second.
								if (data.driverList.size() < Limit) {

									mBtnLoadMore.setVisibility(View.GONE);
								} else {

									mBtnLoadMore.setVisibility(View.VISIBLE);
								}
							} else {

								// An empty first page clears the list, while an empty later page
								// only reports no more data; both hide load more.
								if (Page == 1) {

									mHistoryList.clear();
									mHistoryAdapter.notifyDataSetChanged();
									MyHelper.showToastCenter(mContext, getString(R.string.not_response_drivers));
								} else {

									MyHelper.showToastCenter(mContext, getString(R.string.no_more_data));
								}
								mBtnLoadMore.setVisibility(View.GONE);
							}
						} else {

							// A failure steps Page back, so the next load more asks for the same
							// page again; page 1 stays at 1.
							if (Page > 1) Page--;
							MyHelper.showToastCenter(mContext, Constants.returnCode(data.returnCode));
						}
					} else {

						if (Page > 1) Page--;
						MyHelper.showToastCenter(mContext, Constants.returnCode("999"));
					}
				}
			});
		}
	}

	/**
	 * 加载更多司机历史列表
	 */
	private void loadMore() {
		// Page is advanced before the request only when online, so the request fetches the next page;
		// a failed request steps it back.
		if (MyHelper.isNetworkConnected(this)) {
			// When offline, Page stays put, and the load call below only shows the network toast.
			Page++;
		}
		if (tagHistoryFrom == 2) {
			loadSelectDriverMore(editSearchDriverInfo.getText().toString());
		} else {
			loadHistoryDriverList();
		}

	}

	/**
	 * 增加指定司机
	 * @param paramDriver 车牌号
	 */
	private void loadSelectDriver(String paramDriver) {

		final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
		if (!MyHelper.isNetworkConnected(this)) {

			dialog.dismiss();
			MyHelper.showToastCenter(mContext, getString(R.string.network_connect_exception));
		} else {

			// Page and limit are 0 for the exact lookup, and only the first returned driver is
			// used.
			PassengerApi.selectDriver(0, 0, carGroup, cityId, paramDriver, new ResultCallback() {
				public void result(Object obj) {

					dialog.dismiss();
					if (obj != null) {
						Gson gson = new Gson();
						TypeToken<DailyDriverResponse> typeToken = new TypeToken<DailyDriverResponse>() {
						};
						DailyDriverResponse data = gson.fromJson(obj.toString(), typeToken.getType());
						if (data.returnCode.equals("0")) {

							if (data.driverList.size() != 0) {

								boolean isInclude = false;// 标识该次搜索司机是否已经添加过
								for (int i = 0; i < mAddList.size(); i++) {

									if (mAddList.get(i).driverId.equals(data.driverList.get(0).driverId)) {

										isInclude = true;
									}
								}
								if (!isInclude) {

									// The driver is added and counted, but no history item's
									// driverTag is set here; the history list is only redrawn.
									mAddList.add(data.driverList.get(0));
									mAddAdapter.notifyDataSetChanged();
									mHistoryAdapter.notifyDataSetChanged();
									PaxApp.savePickDriverNum++;
								} else {

									MyHelper.showToastCenter(mContext, getString(R.string.not_alow_repeat_add));
								}
							} else {

								MyHelper.showToastCenter(mContext, getString(R.string.not_find_driver_car_num));
							}
						} else {

							MyHelper.showToastCenter(mContext, Constants.returnCode(data.returnCode));
						}
					} else {

						MyHelper.showToastCenter(mContext, Constants.returnCode("999"));
					}
				}
			});
		}
	}

	/**
	 * 搜索司机(模糊)
	 * @param paramDriver 搜索司机的车牌号码或名字
	 */
	private void loadSelectDriverMore(String paramDriver) {

		final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
		if (!MyHelper.isNetworkConnected(this)) {

			dialog.dismiss();
			MyHelper.showToastCenter(mContext, getString(R.string.network_connect_exception));
		} else {

			// Same paging, load-more and failure rules as loadHistoryDriverList, but the search
			// text is passed and an empty first page shows a different toast.
			PassengerApi.selectDriver(Page, Limit, carGroup, cityId, paramDriver, new ResultCallback() {
				public void result(Object obj) {

					dialog.dismiss();
					if (obj != null) {
						Gson gson = new Gson();
						TypeToken<DailyDriverResponse> typeToken = new TypeToken<DailyDriverResponse>() {
						};
						DailyDriverResponse data = gson.fromJson(obj.toString(), typeToken.getType());
						if (data.returnCode.equals("0")) {

							if (data.driverList.size() != 0) {

								if (Page == 1) {
									mHistoryList.clear();
									mHistoryList.addAll(data.driverList);
									mHistoryAdapter.notifyDataSetChanged();
								} else {

									mHistoryList.addAll(data.driverList);
									mHistoryAdapter.notifyDataSetChanged();
								}
								if (data.driverList.size() < Limit) {

									mBtnLoadMore.setVisibility(View.GONE);
								} else {

									mBtnLoadMore.setVisibility(View.VISIBLE);
								}
							} else {

								if (Page == 1) {
									mHistoryList.clear();
									mBtnLoadMore.setVisibility(View.GONE);
									mHistoryAdapter.notifyDataSetChanged();
									MyHelper.showToastCenter(mContext, getString(R.string.not_find_driver_info));
								} else {

									mBtnLoadMore.setVisibility(View.GONE);
									MyHelper.showToastCenter(mContext, getString(R.string.no_more_data));
								}
							}

						} else {

							if (Page > 1) Page--;
							MyHelper.showToastCenter(mContext, Constants.returnCode(data.returnCode));
						}

					} else {

						if (Page > 1) Page--;
						MyHelper.showToastCenter(mContext, Constants.returnCode("999"));
					}
				}
			});
		}
	}

	/**
	 * Only onTextChanged acts. Each time the search box becomes empty, the screen returns to
	 * history mode and reloads page 1.
	 */
	TextWatcher myTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if (s.length() == 0) {

				Page = 1;
				tagHistoryFrom = 1;
				loadHistoryDriverList();
			}
		}

	};

	/**
	 * 获取新增司机队列
	 * @return mAddList
	 */
	public static List<DailyDriverInfo> getDriverAddList() {

		// Returns the static list itself, so callers that change it change the picks.
		return mAddList;
	}

	/**
	 * 新增司机至 mAddList
	 */
	public static void addSelectedDriverList(DailyDriverInfo driver) {

		// Appends with no duplicate or limit check and leaves the count alone; the callers do
		// both.
		mAddList.add(driver);
		mAddAdapter.notifyDataSetChanged();
	}

	/**
	 * 从列表中删除一个司机
	 */
	public static void deleteSelectedDriverList(DailyDriverInfo driver) {

		// Matches by driverId and leaves PaxApp.savePickDriverNum to the caller.
		for (int i = 0; i < mAddList.size(); i++) {

			if (mAddList.get(i).driverId.equals(driver.driverId)) {

				mAddList.remove(i);
			}
		}
		mAddAdapter.notifyDataSetChanged();
	}

	/**
	 * 判断当前司机是否在新增司机队列中
	 */
	public static boolean isSelected(String driverId) {

		// Scans mAddList by driverId and returns true at the first match.
		boolean flag = false;
		for (int i = 0; i < mAddList.size(); i++) {

			if (mAddList.get(i).driverId.equals(driverId)) {

				flag = true;
				return flag;
			}
		}
		return flag;
	}

	/**
	 * 取消选中历史列表中的司机子项
	 */
	public static void unChecedkHistoryDriverList(DailyDriverInfo driver) {

		// Clears driverTag on history entries with the same driverId; mAddList and the count are
		// not touched.
		for (int i = 0; i < mHistoryList.size(); i++) {

			if (mHistoryList.get(i).driverId.equals(driver.driverId)) {

				mHistoryList.get(i).driverTag = false;
			}
		}
		mHistoryAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {

		tagHistoryFrom = 1;
		// The statics are cleared only when this instance still owns mContext, so destroying an
		// older instance does not null a newer screen's adapters.
		if (mContext == this) {
			mContext = null;
			mHistoryAdapter = null;
			mAddAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key acts like the back icon: it restores the count, finishes with no
		// result and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			PaxApp.savePickDriverNum = keepSelectedDriverNum;
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
