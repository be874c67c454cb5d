/*
 * Drives the waiting screen for a booked order while drivers respond to it. A background thread
 * ticks once a second and posts messages to a main-thread handler. While the 120-second window is
 * open, that handler counts down and polls the order status every third second; the poll results
 * fill in the requested and responding vehicle summaries. When the window closes, the passenger
 * can cancel, search again (up to two more rounds) or accept the responding vehicles. A second
 * per-second counter then runs and closes the screen once it reaches the server-given wait time.
 * The thread and the handler share the seconds, findCount, isInTime, isTimeOut and timeOutTime
 * fields, and setting findCount to 3 ends the thread's loop.
 */
package com.dalrelin.paxapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.CircularProgressBar;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.common.TimeString;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.bean.PullOrder;
import com.dalrelin.paxapp.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约单接单
 */
public class OrderPendingActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout ll_pending_first_showcar;
    private LinearLayout layout_pending_second_showcar;
    private TextView tv_pending_cancel;
    private TextView tv_pending_first_showcar;
    private TextView tv_pending_first_accept_driver;
    private TextView tv_pop_pending_order_car;
    private TextView tv_pop_pending_order_cancel;
    private TextView tv_pop_pending_order_continue;
    private TextView tv_pop_pending_order_accept;
    private TextView tv_pending_pay_type;
    private TextView tv_use_car_time;
    private TextView tv_pop_pending_wait_time;
    /**
     * Countdown value for the current round: the thread sends it as arg1 and then decrements it,
     * and a successful continue search sets it back to 120.
     */
    private int seconds = 120;
    /**
     * Seconds to wait after the countdown ends before closing the screen. It is taken from the
     * first non-empty waitTimes in a poll response, and 0 means no value has arrived yet.
     */
    private int timeOutRange = 0;
    /**
     * Order id from the launching intent, defaulting to 0. It is sent as a string to most
     * endpoints and as an int to the continue-search and accept calls.
     */
    private int mainOrderId;
    private String mainOrderNo;
    private AMap aMap;
    private MapView mpv;
    /**
     * Search rounds left according to the last poll, sent back to the server when the passenger
     * asks to continue searching.
     */
    private int remainingTimes;
    private CircularProgressBar cpb_pending_timers;

    /**
     * Created in initOthers and run on a plain thread, which stops once findCount reaches 3.
     */
    private TimerRunnable timerRunnable;
    /**
     * Gates the thread: no tick messages are posted until onResume has set this to true.
     */
    private boolean isOnResume = false;
    /**
     * True while the 120-second countdown runs. The handler clears it at zero, and the cancel,
     * continue and accept buttons only act once it is false.
     */
    private boolean isInTime = true;
    /**
     * Enables the post-countdown counter in the thread. It is set when the countdown hits zero and
     * cleared by a successful continue search or when the handler closes the screen.
     */
    private boolean isTimeOut = false;
    /**
     * Latest parsed poll response. It stays null until the first successful poll, so
     * getHadCarCount guards against that.
     */
    private PullOrder pullOrder;

    // 计时
    private int timeOutTime = 0;

    // 第几次找司机 0表示第一次，1表示第二次，2表示第三次
    private volatile int findCount = 0;
    /**
     * Created with the activity so its weak reference points at this instance. It receives every
     * tick from TimerRunnable on the main thread.
     */
    private MyHandler timerHandler = new MyHandler(this);
    /**
     * Time of the last accepted click, used to drop repeat taps on cancel and accept that come
     * within 2000 ms.
     */
    private long clickTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated first so the map view exists before it receives
        // savedInstanceState. AMap's MapView needs the activity lifecycle forwarded to it, which
        // onResume, onPause and onDestroy do as well.
        setContentView(R.layout.activity_order_pending);
        mpv = (MapView) findViewById(R.id.amp_pending_background);
        mpv.onCreate(savedInstanceState);
        aMap = mpv.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        cpb_pending_timers = (CircularProgressBar) findViewById(R.id.cpb_pending_timers);
        layout_pending_second_showcar = (LinearLayout) findViewById(R.id.layout_pending_second_showcar);
        tv_pop_pending_order_car = (TextView) findViewById(R.id.tv_pop_pending_order_car);
        tv_pop_pending_order_cancel = (TextView) findViewById(R.id.tv_pop_pending_order_cancel);
        tv_pop_pending_order_continue = (TextView) findViewById(R.id.tv_pop_pending_order_continue);
        tv_pop_pending_order_accept = (TextView) findViewById(R.id.tv_pop_pending_order_accept);
        tv_pop_pending_wait_time = (TextView) findViewById(R.id.tv_pop_pending_wait_time);
        tv_pending_first_showcar = (TextView) findViewById(R.id.tv_pending_first_showcar);
        tv_pending_cancel = (TextView) findViewById(R.id.tv_pending_cancel);
        ll_pending_first_showcar = (LinearLayout) findViewById(R.id.ll_pending_first_showcar);
        tv_pending_pay_type = (TextView) findViewById(R.id.tv_pending_pay_type);
        tv_use_car_time = (TextView) findViewById(R.id.tv_use_car_time);
        tv_pending_first_accept_driver = (TextView) findViewById(R.id.tv_pending_first_accept_driver);
    }


    @Override
    public void initData() {
        // Matches the 120-second countdown, so the handler can set progress as 120 minus the
        // remaining seconds.
        cpb_pending_timers.setMax(120);
        mainOrderId = getIntent().getIntExtra("mainOrderId", 0);
        mainOrderNo = getIntent().getStringExtra("mainOrderNo");
        // Selects the payment label: a business order shows the organisation-account text and any
        // other order shows the personal-account text.
        boolean isBussniss = getIntent().getBooleanExtra("isBusiness", false);
        // Booking time in whatever unit TimeString.getMessageHanZiTime expects; a missing extra
        // yields 0.
        long time = getIntent().getLongExtra("bookingTime", 0);
        tv_pending_pay_type.setVisibility(View.VISIBLE);
        if (isBussniss) {
            tv_pending_pay_type.setText("机构账户支付");

        } else {
            tv_pending_pay_type.setText("个人账户支付");
        }
        tv_use_car_time.setText("用车时间：" + TimeString.getMessageHanZiTime(time));
    }

    @Override
    public void initListener() {
        // Only these four views respond to taps, and the handler in onClick tells them apart by
        // view id.
        tv_pop_pending_order_continue.setOnClickListener(this);
        tv_pending_cancel.setOnClickListener(this);
        tv_pop_pending_order_cancel.setOnClickListener(this);
        tv_pop_pending_order_accept.setOnClickListener(this);
    }

    @Override
    public void initOthers() {
        // The thread starts here but posts nothing until onResume sets isOnResume, and it sleeps
        // one second per loop pass.
        timerRunnable = new TimerRunnable();
        new Thread(timerRunnable).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting isOnResume lets the timer thread begin posting ticks.
        mpv.onResume();
        isOnResume = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消预约单
            case R.id.tv_pending_cancel:
                // Debounces the tap with a 2-second window. The cancel type depends on whether any
                // vehicle has responded: with a hadGroups total above 0 it sends "25", otherwise
                // "12".
                if (System.currentTimeMillis() - clickTime > 2000) {
                    clickTime = System.currentTimeMillis();
                    if (getHadCarCount() > 0) {
                        cancelPending("25");
                    } else {
                        cancelPending("12");
                    }
                }
                break;
            // 取消订单
            case R.id.tv_pop_pending_order_cancel:
                // The popup cancel only works after the countdown has ended. It sends "26" when
                // vehicles responded and "12" otherwise.
                if (System.currentTimeMillis() - clickTime > 2000) {
                    clickTime = System.currentTimeMillis();
                    // 计时已结束
                    if (!isInTime) {
                        if (getHadCarCount() > 0) {
                            cancelPending("26");
                        } else {
                            cancelPending("12");
                        }
                    }
                }
                break;
            // 继续找
            case R.id.tv_pop_pending_order_continue:
                // No debounce here, so a second tap before the server replies can send a second
                // continue request.
                if (!isInTime) {
                    continueFindDriver();
                }
                break;
            // 接单
            case R.id.tv_pop_pending_order_accept:
                // Accepting needs at least one responding group with a positive groupCount. For
                // example, groups with counts 0 and 2 set count to true and call acceptOrder,
                // while all zeros show the no-driver toast.
                if (System.currentTimeMillis() - clickTime > 2000) {
                    clickTime = System.currentTimeMillis();
                    if (!isInTime) {
                        boolean count = false;
                        for (int i = 0; i < pullOrder.hadGroups.size(); i++) {
                            if (pullOrder.hadGroups.get(i).groupCount > 0) {
                                count = true;
                            }
                        }
                        if (count) {
                            acceptOrder();
                        } else {
                            MyHelper.showToastNomal(this, "未筛选到司机！");

                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mpv.onPause();
        // Sets the same flag that onResume sets, so the timer thread keeps posting ticks while the
        // screen is paused.
        isOnResume = true;
    }

    @Override
    protected void onDestroy() {
        // Setting findCount to 3 makes TimerRunnable leave its loop after its current sleep and
        // makes pullOrder ignore late responses. Removing the queued messages stops ticks that
        // were posted but not yet handled.
        findCount = 3;
        timerHandler.removeCallbacksAndMessages(null);
        mpv.onDestroy();
        super.onDestroy();
    }

    // 可能超时取消
    private void TimeOutCancel(final String cancelType) {
        // Sends the cancel request with the type chosen by the caller. It is reached from
        // cancelPending when no vehicle has responded.
        PassengerApi.asynCancelOrder(PassengerUtils.orderId, "0", mainOrderId + "", mainOrderNo, cancelType, new ResultCallback() {
            @Override
            public void result(Object obj) {
                if (obj != null) {
                    JSONObject object = (JSONObject) obj;
                    try {
                        String returnCode = object.getString("returnCode");
                        // A null code is treated as "1", so it falls through to the generic
                        // branch, which shows the mapped message and closes the screen.
                        if (returnCode == null) {
                            returnCode = "1";
                        }
                        // "0" closes the screen; "113" only shows a toast and stays; any other
                        // code shows Constants.returnCode's text and closes.
                        if (returnCode.equals("0")) {
                            finish();
                        } else if (returnCode.equals("113")) {
                            MyHelper.showToastNomal(OrderPendingActivity.this, "该订单无法取消！");
                        } else {
                            MyHelper.showToastNomal(OrderPendingActivity.this, Constants.returnCode(returnCode));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 继续找
    private void continueFindDriver() {
        // Passes the remainingTimes value from the last poll along with the order identifiers.
        PassengerApi.continueFindDriver(PassengerUtils.orderId, mainOrderId, remainingTimes + "", mainOrderNo, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    JSONObject object = (JSONObject) obj;
                    try {
                        String returnCode = object.getString("returnCode");
                        if (returnCode == null) {
                            returnCode = "1";
                        }
                        if (returnCode.equals("0")) {
                            // Restarting a round resets the countdown, advances findCount, and
                            // clears the post-timeout counter and flag. Setting isInTime again
                            // makes the thread resume posting countdown ticks from 120.
                            seconds = 120;
                            findCount += 1;
                            timeOutTime = 0;
                            isTimeOut = false;
                            isInTime = true;
                            // Passing false greys out the three popup buttons while the new round
                            // runs.
                            refreshPopUi(false);
                            // After two continues findCount is 2 and the continue button is
                            // hidden. Otherwise the label shows the rounds left: with findCount 1
                            // it reads 继续找(1次).
                            if (findCount == 2) {
                                tv_pop_pending_order_continue.setVisibility(View.GONE);
                            } else {
                                tv_pop_pending_order_continue.setText("继续找(" + (2 - findCount) + "次)");
                            }
                        } else if (returnCode.equals("157")) {
                            // "157" and "164" each show a specific toast, and every other non-zero
                            // code shows the mapped text; all of them close the screen.
                            MyHelper.showToastNomal(OrderPendingActivity.this, "继续找超出次数！");
                            finish();
                        }
                        else if (returnCode.equals("164")) {
                            MyHelper.showToastNomal(OrderPendingActivity.this, "请求超时，该订单已取消");
                            finish();
                        }

                        else {
                            MyHelper.showToastNomal(OrderPendingActivity.this, Constants.returnCode(returnCode));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                // A transport failure only shows the message for code "999" and keeps the screen
                // open.
                MyHelper.showToastNomal(OrderPendingActivity.this, Constants.returnCode("999"));
            }
        });
    }

    // 轮询接口刷新界面
    private void pullOrder() {
        PassengerApi.pollOrderStatus(PassengerUtils.orderId, mainOrderId + "", mainOrderNo, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Responses that arrive after onDestroy has set findCount to 3 are dropped.
                if (obj != null && findCount < 3) {
                    Gson gson = new Gson();
                    TypeToken<PullOrder> typeToken = new TypeToken<PullOrder>() {
                    };
                    // Deserialised through a TypeToken into PullOrder. A malformed body would
                    // throw JsonSyntaxException here, which this callback does not catch.
                    pullOrder = gson.fromJson(obj.toString(), typeToken.getType());
                    if (pullOrder.waitTimes != null && !"".equals(pullOrder.waitTimes)) {
                        int waitSeconds = Integer.parseInt(pullOrder.waitTimes);
                        // Only the first non-empty waitTimes is kept, so later polls cannot change
                        // the timeout length.
                        if (timeOutRange == 0) {
                            timeOutRange = waitSeconds;
                        }
                        // The hint is written once, while the label is still empty. The minutes
                        // value is integer division: for example, 300 seconds gives 5 minutes and
                        // 90 seconds gives 1.
                        if ("".equals(tv_pop_pending_wait_time.getText())) {
                            int waitMinutes = timeOutRange / 60;
                            tv_pop_pending_wait_time.setText("请您在" + waitMinutes + "分钟内进行以下操作：");
                        }
                    }
                    if (pullOrder.returnCode != null) {
                        switch (pullOrder.returnCode) {
                            // 订单已取消
                            case "164":
                                // "164" means the order was cancelled, so the screen closes and
                                // shows a toast.
                                finish();
                                MyHelper.showToastNomal(OrderPendingActivity.this, "订单已取消！");
                                break;
                            // 等待信息
                            case "111":
                                // 第一次找
                                if (findCount == 0) {
                                    // In the first round both texts are set: the requested
                                    // vehicles with the driver-count note in the first panel, and
                                    // the responding vehicles in the popup. The other-driver label
                                    // depends on otherDrivers being "1".
                                    ll_pending_first_showcar.setVisibility(View.VISIBLE);
                                    String msg = getOrderMsg(pullOrder.groups, pullOrder.driversCount, pullOrder.otherDrivers);
                                    String msg1 = getResponseMsg(pullOrder.hadGroups);
                                    if (pullOrder.otherDrivers.equals("1")) {
                                        tv_pending_first_accept_driver.setText("接受系统指派其他司机");
                                    } else {
                                        tv_pending_first_accept_driver.setText("不接受系统指派其他司机");
                                    }
                                    tv_pending_first_showcar.setText(Constants.getSpannableString(msg));
                                    tv_pop_pending_order_car.setText(Constants.getSpannableString(msg1));
                                }
                                // 继续找
                                else {
                                    // In later rounds only the responding-vehicle text changes.
                                    String msg = getResponseMsg(pullOrder.hadGroups);
                                    tv_pop_pending_order_car.setText(Constants.getSpannableString(msg));
                                }

                                // findCount is rebuilt from the server's remaining rounds, so the
                                // local count follows the server. For example, remainingTimes "2"
                                // gives findCount 0 and "0" gives 2. parseInt throws if the field
                                // is missing or non-numeric.
                                findCount = 2 - Integer.parseInt(pullOrder.remainingTimes);
                                remainingTimes = Integer.parseInt(pullOrder.remainingTimes);
                                break;
                            // 接单
                            case "154":
                                // "154" syncs the round counters the same way and then accepts the
                                // responding vehicles without waiting for the passenger.
                                findCount = 2 - Integer.parseInt(pullOrder.remainingTimes);
                                remainingTimes = Integer.parseInt(pullOrder.remainingTimes);
                                acceptOrder();
                                break;
                            default:
                                // Any other code only shows its mapped text, and polling carries
                                // on.
                                MyHelper.showToastNomal(OrderPendingActivity.this, Constants.returnCode(pullOrder.returnCode));
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                MyHelper.showToastNomal(OrderPendingActivity.this, Constants.returnCode("999"));
            }
        });
    }

    /**
     * Builds the responding-vehicle line by appending each group's count, 辆 and group name with no
     * separator. For example, one group {3, "A"} gives 响应此订单车辆：3辆A, and an empty list gives only
     * the prefix.
     */
    private String getResponseMsg(List<PullOrder.HadGroupsEntity> hadGroups) {
        StringBuilder sb = new StringBuilder();
        sb.append("响应此订单车辆：");
        for (int i = 0; i < hadGroups.size(); i++) {
            sb.append(hadGroups.get(i).groupCount);
            sb.append("辆");
            sb.append(hadGroups.get(i).driverGroupName);
        }
        return sb.toString();
    }

    /**
     * Builds the requested-vehicle line with a 、-free format: each group becomes count, 辆, name
     * and a full-width comma, followed by 指定N位司机 and a final comma. For example, one group {2,
     * "A"} with driversCount "1" gives 您预订2辆A，指定1位司机，.
     */
    private String getOrderMsg(List<PullOrder.GroupsEntity> groups, String driversCount, String otherDrivers) {
        StringBuilder sb = new StringBuilder();
        sb.append("您预订");
        for (int i = 0; i < groups.size(); i++) {
            sb.append(groups.get(i).groupCount);
            sb.append("辆");
            sb.append(groups.get(i).driverGroupName);
            sb.append("，");
        }
        String other = "指定" + driversCount + "位司机";
        sb.append(other);
        sb.append("，");
        return sb.toString();
    }

    // 取消预约单，cancelType 为取消类型
    private void cancelPending(final String cancelType) {
        // cancelType is not sent in this request. It is only carried on to the cancel-reason page
        // or to TimeOutCancel after the server answers.
        PassengerApi.cancelOrderApticipation(PassengerUtils.orderId, mainOrderNo,
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (obj != null) {
                            final JSONObject object = (JSONObject) obj;
                            try {
                                String returnCode = object.getString("returnCode");
                                switch (returnCode) {
                                    // 响应成功
                                    case "0":
                                        // The responded-vehicle total is read again when the reply
                                        // arrives. With responders the passenger picks a reason on
                                        // a separate page; with none, TimeOutCancel cancels
                                        // directly.
                                        if (getHadCarCount() > 0) {
                                            Intent intent = new Intent(OrderPendingActivity.this, CancelReasonActivity.class);
                                            intent.putExtra("orderNo", mainOrderNo);
                                            intent.putExtra("orderId", mainOrderId + "");
                                            intent.putExtra("cancelType", cancelType);
                                            intent.putExtra("returnCode", "0");
                                            startActivityForResult(intent, C.P$.MODULE$.CANCEL_CLOSE());
                                        } else {
                                            TimeOutCancel(cancelType);
                                        }
                                        break;
                                    // 该订单无法取消
                                    case "113":
                                        MyHelper.showToastNomal(OrderPendingActivity.this, "当前订单无法取消！");
                                        break;
                                    // 取消可能产生违约金，需用户确认
                                    case "153":
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderPendingActivity.this);
                                        builder.setIcon(R.drawable.ic_launcher);
                                        builder.setTitle("提示");
                                        builder.setMessage("现在取消订单可能会产生违约金,是否取消?");
                                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(OrderPendingActivity.this, CancelReasonActivity.class);
                                                intent.putExtra("orderNo", mainOrderNo);
                                                intent.putExtra("orderId", mainOrderId + "");
                                                intent.putExtra("cancelType", cancelType);
                                                intent.putExtra("returnCode", "153");
                                                startActivityForResult(intent, C.P$.MODULE$.CANCEL_CLOSE());
                                            }
                                        });
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        builder.show();
                                        break;
                                    default:
                                        MyHelper.showToastNomal(OrderPendingActivity.this, Constants.returnCode(returnCode));
                                        break;
                                }
                            } catch (JSONException e) {
                                // Android's JSONObject.getString throws when returnCode is
                                // missing, so such a reply lands here and nothing is shown.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String fail) {
                        MyHelper.showToastNomal(OrderPendingActivity.this, Constants.returnCode("999"));
                    }
                });
    }

    // 响应订单
    private void acceptOrder() {
        // Copies each responding group's count, id and name into a JSON array. That array is then
        // URL-encoded as UTF-8 and passed as the hadGroups parameter.
        JSONArray array = new JSONArray();
        for (int i = 0; i < pullOrder.hadGroups.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("groupCount", pullOrder.hadGroups.get(i).groupCount);
                object.put("driverGroupId", pullOrder.hadGroups.get(i).driverGroupId);
                object.put("driverGroupName", pullOrder.hadGroups.get(i).driverGroupName);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            String hadGroups = URLEncoder.encode(array.toString(), "UTF-8");
            PassengerApi.acceptingOrder(PassengerUtils.orderId, mainOrderId, mainOrderNo, hadGroups, new RequestCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if (obj != null) {
                        JSONObject object = (JSONObject) obj;
                        try {
                            String returnCode = object.getString("returnCode");
                            switch (returnCode) {
                                // 订单已受理
                                case "162":
                                    MyHelper.showToastNomal(OrderPendingActivity.this, "订单已受理,请查看当前行程!");
                                    finish();
                                    break;
                                // 未筛选到司机
                                case "161":
                                    MyHelper.showToastNomal(OrderPendingActivity.this, "未筛选到司机！");
                                    break;
                                // 司机已接单
                                case "0":
                                    // On "0" the chartered-order screen opens with this order's id
                                    // and number. The result intent carries close=true under
                                    // RESULT_OK so the caller can react before this screen
                                    // finishes.
                                    Intent intent1 = new Intent(OrderPendingActivity.this, DailyOrderingActivity.class);
                                    intent1.putExtra("charteredId", mainOrderId + "");
                                    intent1.putExtra("charteredNo", mainOrderNo);
                                    startActivity(intent1);
                                    Intent intent11 = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("close", true);
                                    intent11.putExtras(bundle);
                                    setResult(RESULT_OK, intent11);
                                    finish();
                                    break;
                                case "164":
                                    MyHelper.showToastNomal(OrderPendingActivity.this, "该订单已经取消！");
                                    finish();
                                    break;
                                default:
                                    MyHelper.showToastNomal(OrderPendingActivity.this, Constants.returnCode(returnCode));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(String fail) {
                    MyHelper.showToastNomal(OrderPendingActivity.this, Constants.returnCode("999"));
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MyHelper.showToastNomal(OrderPendingActivity.this, "网络异常,请检查您的网络设置");
        }
    }

    // 刷新弹出层按钮背景色
    private void refreshPopUi(boolean canClick) {
        // true applies the colour resource used for active buttons and false applies
        // text_black_light. The buttons stay tappable either way, because onClick checks isInTime
        // instead.
        if (canClick) {
            tv_pop_pending_order_cancel.setBackgroundColor(getResources().getColor(2131492962));
            tv_pop_pending_order_continue.setBackgroundColor(getResources().getColor(2131492962));
            tv_pop_pending_order_accept.setBackgroundColor(getResources().getColor(2131492962));
        } else {
            tv_pop_pending_order_cancel.setBackgroundColor(getResources().getColor(R.color.text_black_light));
            tv_pop_pending_order_continue.setBackgroundColor(getResources().getColor(R.color.text_black_light));
            tv_pop_pending_order_accept.setBackgroundColor(getResources().getColor(R.color.text_black_light));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results matter. Request code 117 from the cancel-reason page closes this
        // screen as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 取消原因页关闭
                case 117:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    // 拦截返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * The accept button shows only when the responded total is positive, and hides otherwise.
     */
    private void showAcceptTv(int count) {
        if (count > 0) {
            tv_pop_pending_order_accept.setVisibility(View.VISIBLE);
        } else {
            tv_pop_pending_order_accept.setVisibility(View.GONE);
        }
    }

    // 获取响应车辆总数
    private int getHadCarCount() {
        // Sums groupCount across hadGroups, giving 0 when there has been no poll yet or the list
        // is empty. For example, counts 2 and 1 return 3.
        int hadCount = 0;
        if (pullOrder != null && pullOrder.hadGroups != null && pullOrder.hadGroups.size() > 0) {
            for (int i = 0; i < pullOrder.hadGroups.size(); i++) {
                hadCount = hadCount + pullOrder.hadGroups.get(i).groupCount;
            }
        }
        return hadCount;
    }

    /**
     * Static, with a weak reference, so queued tick messages do not keep a destroyed activity
     * alive. Messages that arrive once the activity is gone or finishing are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<OrderPendingActivity> mActivity;

        MyHandler(OrderPendingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderPendingActivity tActivity = mActivity.get();
            if (tActivity == null || tActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Progress counts up as the seconds fall: for example, arg1 117 gives progress
                    // 3 and a title of "117".
                    tActivity.cpb_pending_timers.setProgress(120 - msg.arg1);
                    tActivity.cpb_pending_timers.setTitle(msg.arg1 + "");
                    // 时间到了
                    if (msg.arg1 == 0) {
                        // isInTime is still true at this point, so the popup buttons get the
                        // active colour. Clearing it afterwards stops the countdown ticks, and
                        // setting isTimeOut starts the post-timeout counter.
                        tActivity.refreshPopUi(tActivity.isInTime);
                        tActivity.isInTime = false;
                        tActivity.isTimeOut = true;
                        // After the last round the continue button is hidden and accept shown only
                        // when vehicles responded; with none, the popup is left unchanged. After
                        // one continue, only the accept visibility is updated.
                        if (tActivity.findCount == 2) {
                            if (tActivity.getHadCarCount() > 0) {
                                tActivity.tv_pop_pending_order_continue.setVisibility(View.GONE);
                                tActivity.showAcceptTv(tActivity.getHadCarCount());
                            }
                        } else if (tActivity.findCount == 1) {
                            tActivity.showAcceptTv(tActivity.getHadCarCount());
                        } else {
                            // In the first round the popup panel appears with accept shown per the
                            // responded total. The continue label shows two rounds left, 继续找(2次).
                            tActivity.showAcceptTv(tActivity.getHadCarCount());
                            tActivity.layout_pending_second_showcar.setVisibility(View.VISIBLE);
                            tActivity.tv_pop_pending_order_continue.setText("继续找(" + (2 - tActivity.findCount) + "次)");
                        }
                    }
                    // 隔3秒接口查询一次
                    else if (msg.arg1 % 3 == 0) {
                        // Polls when the remaining seconds are a multiple of 3, such as 120, 117
                        // and so on down to 3, which is 40 polls per round. Zero is taken by the
                        // branch above.
                        tActivity.pullOrder();
                        // After any continue, the first-round panel is hidden and the popup panel
                        // kept visible with the rounds-left label. In the first round the popup
                        // stays hidden until the countdown ends.
                        if (tActivity.findCount > 0) {
                            if (tActivity.ll_pending_first_showcar.getVisibility() == View.VISIBLE) {
                                tActivity.ll_pending_first_showcar.setVisibility(View.GONE);
                            }
                            if (tActivity.layout_pending_second_showcar.getVisibility() != View.VISIBLE) {
                                tActivity.layout_pending_second_showcar.setVisibility(View.VISIBLE);
                            }
                            tActivity.tv_pop_pending_order_continue.setText("继续找(" + (2 - tActivity.findCount) + "次)");
                        } else {
                            if (tActivity.layout_pending_second_showcar.getVisibility() != View.GONE) {
                                tActivity.layout_pending_second_showcar.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                // 超时计数器
                case 2:
                    // Closes the screen once the counter reaches the stored wait time. The counter
                    // starts at 1, so while timeOutRange is still 0 this never matches.
                    if (msg.arg1 == tActivity.timeOutRange) {
                        tActivity.isTimeOut = false;
                        tActivity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner, non-static class that reads and writes the activity's fields from its own thread; the
     * handler does the UI work on the main thread.
     */
    class TimerRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Runs until findCount reaches 3, which only onDestroy sets; polls recompute it as
                // 2 minus the remaining rounds. Each pass sleeps one second, so one countdown tick
                // and one timeout tick are posted per second at most.
                while (findCount < 3) {
                    if (isOnResume) {
                        if (isInTime) {
                            // The current seconds value is captured into arg1 before the
                            // decrement, so the handler first sees 120 and reaches 0 on the 121st
                            // tick.
                            Message message = timerHandler.obtainMessage();
                            message.what = 1;
                            message.arg1 = seconds;
                            timerHandler.sendMessage(message);
                            seconds--;
                        }
                        if (isTimeOut) {
                            // The counter is incremented before sending, so the first timeout
                            // message carries 1.
                            timeOutTime = timeOutTime + 1;
                            Message message = timerHandler.obtainMessage();
                            message.what = 2;
                            message.arg1 = timeOutTime;
                            timerHandler.sendMessage(message);
                        }
                    }
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop and the thread, so no further ticks are posted.
                e.printStackTrace();
            }
        }
    }
}
