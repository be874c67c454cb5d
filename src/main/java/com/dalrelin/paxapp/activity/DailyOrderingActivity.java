/*
 * Shows a pending chartered order and lets the passenger pay it in advance or cancel it. initData
 * reads the order id and number from the Intent and requests the order from PassengerApi; setData
 * then fills the amount, booking time, a per-group car count summary and the car list shown
 * through the adapter. The pay button calls charteredPayAdvance, which maps the server's return
 * code to an action: open the paid screen, show the balance popup, go to card entry, or toast. The
 * cancel button calls cancelPending, which opens CancelReasonActivity; a 117 request code returned
 * with RESULT_OK closes this screen.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.CreditCardAddActivity;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.adapter.CurrentDriversOrderingAdapter;
import com.dalrelin.paxapp.bean.CharteredOrder;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyOrderingActivity extends BaseActivity implements View.OnClickListener {

	private String charteredId;
	private LinearLayout layout_pop_deduction;
	private ListView lv_ordering_drivers;
	private TextView tv_ordering_cancel;
	private TextView tv_pop_pay_fail_reason;
	private TextView tv_ordering_amount;
	private TextView tv_ordering_pay_order;
	private TextView tv_ordering_use_time;
	private TextView tv_ordering_use_carnum;
	private PopupWindow pop_ordering_deduction;
	private ProgressDialog showDialog;
	private LinearLayout ll_pop_pay_fail_one;
	private LinearLayout ll_pop_pay_fail_two;
	private TextView tv_pop_pay_fail_go_charge;
	/**
	 * Backing list owned by the adapter; setData appends to it and notifies the adapter, so it
	 * must stay the same instance.
	 */
	private ArrayList<CharteredOrder.CharteredCarListEntity> list = new ArrayList<>();
	private CurrentDriversOrderingAdapter adapter;
	/**
	 * Starts as the Intent extra and is replaced by the server's orderNo in setData, so
	 * cancelPending uses the server value once the order has loaded.
	 */
	private String charteredNo;
	private TextView tv_pop_pay_fail_bound_card;
	private TextView tv_pop_pay_fail_go_charge1;
	private ImageView iv_daily_ordering_back;
	private boolean isMyTrip = true;
	private String orderType;

	private CharteredOrder charteredOrder;
	/**
	 * Shared by the cancel and pay buttons. A click on either one within 3000 ms of the last
	 * accepted click on either one is ignored.
	 */
	private long clickTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the loading dialog is created here because
		// initData and the order callbacks call showDialog.isShowing() and expect it to exist.
		setContentView(R.layout.activity_ordering_daily);

		if (!isFinishing()) {
			showDialog = ProgressDialog.show(DailyOrderingActivity.this, "", "加载中...", false);
			showDialog.setOnKeyListener(MyHelper.onKeyListener);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		tv_ordering_cancel = (TextView) findViewById(R.id.tv_ordering_cancel);
		tv_ordering_amount = (TextView) findViewById(R.id.tv_ordering_amount);
		tv_ordering_pay_order = (TextView) findViewById(R.id.tv_ordering_pay_order);
		tv_ordering_use_time = (TextView) findViewById(R.id.tv_ordering_use_time);
		tv_ordering_use_carnum = (TextView) findViewById(R.id.tv_ordering_use_carnum);
		lv_ordering_drivers = (ListView) findViewById(R.id.lv_ordering_drivers);
		// The popup layout is inflated once without a parent; each PopupWindow built in
		// showDeductionDialog reuses this same view tree.
		layout_pop_deduction = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_pending_pay_fail, null);
		ll_pop_pay_fail_one = (LinearLayout) layout_pop_deduction.findViewById(R.id.ll_pop_pay_fail_one);
		ll_pop_pay_fail_two = (LinearLayout) layout_pop_deduction.findViewById(R.id.ll_pop_pay_fail_two);
		tv_pop_pay_fail_reason = (TextView) layout_pop_deduction.findViewById(R.id.tv_pop_pay_fail_reason);
		tv_pop_pay_fail_go_charge = (TextView) layout_pop_deduction.findViewById(R.id.tv_pop_pay_fail_go_charge);
		tv_pop_pay_fail_bound_card = (TextView) layout_pop_deduction.findViewById(R.id.tv_pop_pay_fail_bound_card);
		tv_pop_pay_fail_go_charge1 = (TextView) layout_pop_deduction.findViewById(R.id.tv_pop_pay_fail_go_charge1);
		iv_daily_ordering_back=(ImageView) findViewById(R.id.iv_daily_ordering_back);
	}

	@Override
	public void initData() {

		// If the extra is absent, charteredId is null and is passed to the order and pay requests
		// as is.
		charteredId = getIntent().getStringExtra("charteredId");
		charteredNo = getIntent().getStringExtra("charteredNo");
		adapter = new CurrentDriversOrderingAdapter(this, list);
		lv_ordering_drivers.setAdapter(adapter);
		// The order is requested only when a network is available; otherwise the loading dialog is
		// dismissed so it does not stay on screen.
		if (MyHelper.isNetworkConnected(this)) {
			getOrderData();
		} else {
			MyHelper.showToastNomal(this, "请检查您的网络状态！");
			if (showDialog.isShowing()) {
				showDialog.dismiss();
			}
		}

	}

	/**
	 * Fetches the order for the current PassengerUtils.orderId and charteredId; the dialog is
	 * dismissed first in both callbacks.
	 */
	private void getOrderData() {
		PassengerApi.getCharteredOrderList(PassengerUtils.orderId, charteredId, new RequestCallback() {

			@Override
			public void onFailed(String fail) {
				if (showDialog.isShowing()) {
					showDialog.dismiss();
				}
				MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("999"));
			}

			@Override
			public void onSuccess(Object obj) {
				if (showDialog.isShowing()) {
					showDialog.dismiss();
				}
				if (obj != null) {

					Gson gson = new Gson();

					TypeToken<CharteredOrder> token = new TypeToken<CharteredOrder>() {
					};
					// Parses the response text into CharteredOrder. Only returnCode "0" fills the
					// screen; any other code is shown as a toast through Constants.returnCode.
					charteredOrder = gson.fromJson(obj.toString(), token.getType());
					if (charteredOrder.returnCode.equals("0")) {
						setData(charteredOrder);
					} else {
						MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode(charteredOrder.returnCode));
					}
                }

			}
		});
	}

	/**
	 * Groups cars by groupName to build the summary line. Example: groups A, A, B give map {A:2,
	 * B:1}, so sb is "2辆A、1辆B、". The trailing separator is then stripped. HashMap order is
	 * unspecified, so the groups may appear in either order.
	 */
	private void setData(CharteredOrder charteredOrder) {

		orderType = charteredOrder.charteredOrder.orderType;
		charteredNo = charteredOrder.charteredOrder.orderNo;
		tv_ordering_amount.setText(charteredOrder.charteredOrder.amount);
		tv_ordering_use_time.setText("用车时间：" + charteredOrder.charteredOrder.bookingTime);
		StringBuilder sb = new StringBuilder();
		Map<String, ArrayList<CharteredOrder.CharteredCarListEntity>> map = new HashMap<>();
		for (int i = 0; i < charteredOrder.charteredCarList.size(); i++) {
			if (!map.containsKey(charteredOrder.charteredCarList.get(i).groupName)) {
				// This local list hides the field of the same name; it only collects one group's
				// cars for the map.
				ArrayList<CharteredOrder.CharteredCarListEntity> list = new ArrayList<>();
				list.add(charteredOrder.charteredCarList.get(i));
				map.put(charteredOrder.charteredCarList.get(i).groupName, list);
			} else {
				map.get(charteredOrder.charteredCarList.get(i).groupName).add(charteredOrder.charteredCarList.get(i));
			}
		}
		for (String key : map.keySet()) {
			sb.append(map.get(key).size() + "辆" + key);
			sb.append("、");
		}
		String str_line;
		try {
			// Drops the last character, which is the trailing "、". With an empty car list, sb is
			// "" and substring(0, -1) throws. The catch then leaves just the prefix "您预订".
			str_line = "您预订" + sb.toString().substring(0, sb.toString().length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
			str_line = "您预订";
		}
		tv_ordering_use_carnum.setText(Constants.getSpannableString(str_line));

		// Appends rather than replaces, so each call to setData adds the cars again to what the
		// adapter already shows.
		list.addAll(charteredOrder.charteredCarList);
		adapter.notifyDataSetChanged();

		// Dismissed again here in case setData is reached while the dialog is still up.
		if (showDialog.isShowing()) {
			showDialog.dismiss();
		}
	}

	@Override
	public void initListener() {

		tv_ordering_cancel.setOnClickListener(this);
		tv_ordering_pay_order.setOnClickListener(this);
		tv_pop_pay_fail_go_charge.setOnClickListener(this);
		tv_pop_pay_fail_go_charge1.setOnClickListener(this);
		tv_pop_pay_fail_bound_card.setOnClickListener(this);
		iv_daily_ordering_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_daily_ordering_back:
			finish();
			break;
		case R.id.tv_ordering_cancel:

			// Debounce: for example, a cancel click at t=10000 ms sets clickTime. A pay click at
			// t=12000 ms then differs by 2000 ms, which is not over 3000, so it is ignored.
			if (System.currentTimeMillis() - clickTime > 3000) {
				clickTime = System.currentTimeMillis();
				// "27" is passed through to CancelReasonActivity as the cancelType extra.
				cancelPending("27");
			}

			break;
		case R.id.tv_ordering_pay_order:
			// The network is checked before the debounce, so an offline click shows the toast
			// without updating clickTime.
			if(!MyHelper.isNetworkConnected(DailyOrderingActivity.this)) {
				MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("999"));
				return;
			}
			if (System.currentTimeMillis() - clickTime > 3000) {
				clickTime = System.currentTimeMillis();
				charteredPayAdvance();
			}
			break;
		// The three popup buttons are only visible inside the deduction popup, so closePopWindow
		// runs after showDeductionDialog has set pop_ordering_deduction.
		case R.id.tv_pop_pay_fail_go_charge:
			startActivity(new Intent(DailyOrderingActivity.this, AccountActivity.class));
			closePopWindow();
			break;
		case R.id.tv_pop_pay_fail_bound_card:
			startActivity(new Intent(DailyOrderingActivity.this, CreditCardAddActivity.class));
			closePopWindow();
			break;
		case R.id.tv_pop_pay_fail_go_charge1:
			startActivity(new Intent(DailyOrderingActivity.this, AccountActivity.class));
			closePopWindow();
			break;
		}
	}

	/**
	 * 预支付
	 */
	private void charteredPayAdvance() {
        // Modal dialog shown for the whole pay request; it is dismissed in onFailed, and in
        // onSuccess only when obj is non-null.
        final ProgressDialog show = ProgressDialog.show(this, "", "正在支付，请稍后", true);
        PassengerApi.charteredPayAdvance(PassengerUtils.orderId, charteredId, new RequestCallback() {

            @Override
            public void onFailed(String fail) {
                if (show.isShowing()) {
                    show.dismiss();
                }
                Toast.makeText(DailyOrderingActivity.this, Constants.returnCode("999"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    if (show.isShowing()) {
                        show.dismiss();
                    }
                    // The pay response is cast to JSONObject. getString throws if "returnCode" is
                    // missing, and the catch below swallows it with no message.
                    JSONObject object = (JSONObject) obj;
                    try {
                        String returnCode = object.getString("returnCode");
                        if (returnCode == null) returnCode = "1";
                        int operation;
                        // First maps each known return code to an operation number, then the
                        // second switch acts on it. An unknown code maps to -1 and falls to the
                        // default toast using the raw code.
                        switch (returnCode) {
                            case "0":
                                operation = 0;
                                break;
                            case "133":
                                operation = 6;
                                break;
                            case "134":
                                operation = 7;
                                break;
                            case "106":
                                operation = 5;
                                break;
                            case "151":
                                operation = 1;
                                break;
                            case "152":
                                operation = 2;
                                break;
                            case "159":
                                operation = 3;
                                break;
                            case "165":
                                operation = 4;
                                break;
                            case "141":
                                operation = 8;
                                break;
                            default:
                                operation = -1;
                                break;
                        }

                        switch (operation) {
                            case 0:
                                // On success the paid screen gets the same id and number, with
                                // isMyTrip set to false, and this screen is finished.
                                Intent intent = new Intent(DailyOrderingActivity.this, DailypayedActivity.class);
                                intent.putExtra("charteredId", charteredId);
                                intent.putExtra("charteredNo", charteredNo);
                                intent.putExtra("isMyTrip", false);
                                startActivity(intent);
                                //统计
                                if (charteredOrder != null && charteredOrder.charteredOrder != null && charteredOrder.charteredCarList != null && !charteredOrder.charteredCarList.isEmpty()) {
                                    // Statistics are sent only when the order and a non-empty car
                                    // list exist. The flag is whether the first car's orderNo
                                    // contains "B".
                                    Constants.countMkorder(DailyOrderingActivity.this, charteredOrder.charteredOrder.orderType, charteredOrder.charteredCarList.get(0).orderNo.contains("B"));
                                }
                                finish();
                                break;
                            case 1:
                                // Codes 151 and 152 stay on this screen and show the popup with
                                // its matching reason and buttons.
                                showDeductionDialog("151");
                                break;
                            case 2:
                                showDeductionDialog("152");
                                break;
                            case 3:
                                MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("159"));
                                finish();
                                break;
                            case 4:
                                MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("165"));
                                // For 165 the passenger is sent to CompletionCreditCardActivity
                                // and this screen closes. Codes 106, 133, 134 and 141 only toast
                                // and keep the screen open.
                                Intent cardIntent = new Intent(DailyOrderingActivity.this, CompletionCreditCardActivity.class);
                                startActivity(cardIntent);
                                finish();
                                break;
                            case 5:
                                MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("106"));
                                break;
                            case 6:
                                MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("133"));
                                break;
                            case 7:
                                MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("134"));
                                break;
                            case 8:
                                MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("141"));
                                break;
                            default:
                                MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode(returnCode));
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
	}

	/**
	 * 关闭弹框
	 */
	private void closePopWindow() {
		// Only dismisses; the PopupWindow object stays referenced until the next
		// showDeductionDialog replaces it.
		if (pop_ordering_deduction.isShowing()) {
			pop_ordering_deduction.dismiss();
		}
	}

	/**
	 * 显示预支付弹框
	 */
	private void showDeductionDialog(String error_code) {
		// The reason text and button rows are set before the popup is created and shown, so it
		// appears already in its final state.
		refreshPopView(error_code);
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// A new full-screen, focusable PopupWindow is built on every call around the shared
		// layout_pop_deduction view.
		pop_ordering_deduction = new PopupWindow(layout_pop_deduction, display.getWidth(), display.getHeight(), true);
		pop_ordering_deduction.setAnimationStyle(2131361892);
		layout_pop_deduction.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches unconsumed, so the popup's buttons still get
				// their clicks.
				return false;
			}
		});
		// 点击手机上的返回键，弹框消失
		pop_ordering_deduction.setFocusable(true);
		// The layout itself serves as the anchor view; with Gravity.CENTER and offsets 0, 0, the
		// full-screen popup is centred on the display.
		pop_ordering_deduction.showAtLocation(layout_pop_deduction, Gravity.CENTER, 0, 0);
	}

	/**
	 * 刷新预支付弹框
	 */
	private void refreshPopView(String type) {

		// 152 shows row one and hides row two, and 151 does the reverse. Any other code leaves the
		// text and visibility from the previous call.
		if (type.equals("152")) {
			tv_pop_pay_fail_reason.setText(getResources().getString(R.string.lack_balance_auth_fail));
			ll_pop_pay_fail_one.setVisibility(View.VISIBLE);
			ll_pop_pay_fail_two.setVisibility(View.GONE);
		} else if (type.equals("151")) {
			tv_pop_pay_fail_reason.setText(getResources().getString(R.string.lack_balance_no_credit_card));
			ll_pop_pay_fail_two.setVisibility(View.VISIBLE);
			ll_pop_pay_fail_one.setVisibility(View.GONE);
		}
	}

	private void cancelPending(final String cancelType) {
		// Cancels by charteredNo, which is the Intent value or the loaded orderNo, under the
		// current PassengerUtils.orderId.
		PassengerApi.cancelOrderApticipation(PassengerUtils.orderId, charteredNo, new RequestCallback() {

			// A failed cancel request shows the common "999" message.
			@Override
			public void onFailed(String fail) {
				MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("999"));
			}

			@Override
			public void onSuccess(Object obj) {
				if (obj != null) {
					JSONObject object = (JSONObject) obj;
					try {
						String returnCode = object.getString("returnCode");
						// Codes 0 and 153 both open CancelReasonActivity with the same extras and
						// differ only in the returnCode extra; 113 and other codes only toast.
						switch (returnCode) {
						case "113":
							MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode("113"));

							break;
						case "0":
							Intent intent = new Intent(DailyOrderingActivity.this, CancelReasonActivity.class);
							intent.putExtra("orderNo", charteredNo);
							intent.putExtra("orderId", charteredId);
							intent.putExtra("cancelType", cancelType);
							intent.putExtra("returnCode", "0");
							startActivityForResult(intent, C.P$.MODULE$.CANCEL_CLOSE());
							break;
						case "153":
							Intent intent1 = new Intent(DailyOrderingActivity.this, CancelReasonActivity.class);
							intent1.putExtra("orderNo", charteredNo);
							intent1.putExtra("orderId", charteredId);
							intent1.putExtra("cancelType", cancelType);
							intent1.putExtra("returnCode", "153");
							startActivityForResult(intent1, C.P$.MODULE$.CANCEL_CLOSE());
							break;
						default:
							MyHelper.showToastNomal(DailyOrderingActivity.this, Constants.returnCode(returnCode));
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results returned with RESULT_OK and request code 117 close this screen; all other
		// results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 117:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
