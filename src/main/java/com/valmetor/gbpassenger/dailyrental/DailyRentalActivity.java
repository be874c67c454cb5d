/*
 * Lets a passenger book a full-day or half-day car rental and submit it as one order. The
 * passenger picks car types and counts in a horizontal list, a rider, a pickup time, a start
 * point, an optional destination and optional preferred drivers. Each change of car counts comes
 * back through the adapter's listener, which rebuilds myCarTypes and the order's carGroups string
 * and refreshes the price and the discount text. serviceTypeId, estimatedAmount and the reused
 * order object are shared by the price, discount, fee-detail and submit paths. Driver choices live
 * in static PaxApp fields that are read in onResume and onSubmit and cleared in onDestroy.
 * Submitting checks the inputs, posts the order and then branches on the server's returnCode.
 */
package com.valmetor.gbpassenger.dailyrental;

import android.app.AlertDialog;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.activity.AccountActivity;
import com.valmetor.gbpassenger.activity.CustomWebView;
import com.valmetor.gbpassenger.activity.DateTimePickerDailyRental;
import com.valmetor.gbpassenger.activity.FeeAboutDetail;
import com.valmetor.gbpassenger.activity.LocationPicker;
import com.dalrelin.paxapp.activity.PaxSelectorActivity;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.common.TimeString;
import com.valmetor.gbpassenger.dailyrental.adapter.DailyRentalCarTypeAdapter;
import com.valmetor.gbpassenger.dailyrental.entity.CarType;
import com.valmetor.gbpassenger.dailyrental.entity.DailyRentalOrder;
import com.valmetor.gbpassenger.dailyrental.utils.StringUtils;
import com.valmetor.gbpassenger.dailyrental.view.HorizontalListView;
import com.valmetor.gbpassenger.domain.bean.Contact;
import com.valmetor.gbpassenger.domain.bean.Group;
import com.valmetor.gbpassenger.domain.bean.PriceRule;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.HttpRequestHelper;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.valmetor.gbpassenger.utils.ZNHttpRequestCallBack;
import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.activity.DailySelectDriverActivity;
import com.dalrelin.paxapp.activity.OrderPendingActivity;
import com.dalrelin.paxapp.bean.DailyDriverInfo;
import com.dalrelin.paxapp.bean.DailyRentalOrderToPoll;
import com.dalrelin.paxapp.bean.GetDiscountResponse;
import com.dalrelin.paxapp.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日租、半日租预定车辆界面
 */
public class DailyRentalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself, so that anonymous listeners and dialogs can reach it where "this"
     * would mean the inner class.
     */
    private Context mContext;
    private HorizontalListView mDailyCarTypeHorizontalListView;
    private DailyRentalCarTypeAdapter carTypeAdpter; // 车型数量选择适配器
    private List<CarType> carTypes = new ArrayList<CarType>();// 实时车型列表
    /**
     * Filled from PaxApp.MyPriceRule in initView. The fee-detail branch searches it by groupId to
     * find the rule groups for the selected car types.
     */
    private List<Group> allRules = new ArrayList<Group>();// 所有价格规则

    /**
     * Cleared and rebuilt each time the fee-detail view is clicked, then sent to FeeAboutDetail as
     * an extra.
     */
    private ArrayList<Group> myGroups = new ArrayList<Group>();// 与所选车型匹配的价格规则列表（Group）
    private ArrayList<PriceRule> myPriceRules = new ArrayList<PriceRule>();// 与所选车型匹配的价格规则列表（PriceRule）

    private PoiItem start = null;//起始地地址
    private PoiItem end = null;// 目的地地址
    private Calendar startDate = null;// 预估用车时间
    private Contact pax = null;// 乘车人
    /**
     * Only assigned here, so every submitted order carries orderType "1".
     */
    private String type = "1";//订单类型
    /**
     * "7" for half-day (the default, matching checkHalfDay) and "6" for full-day. It is switched
     * in onClick and used by loadPrice, the fee-detail extras and the order.
     */
    private String serviceTypeId = "7";//服务类型ID
    private TextView showDriverSelectRule;//是否允许其他司机提醒框
    private RelativeLayout layoutAlowOtherDriver;//是否允许其他司机布局
    /**
     * "1" when other drivers may take the order and "2" when they may not. It is kept in step with
     * receiveOtherDriverState by the switch click and by onResume.
     */
    private String otherDrivers = "1";// 是否允许其他司机
    /**
     * A price string set by every loadPrice call, "0" when no price is found. The fee-detail view
     * only opens when it is not "0", and the discount text parses it as a double.
     */
    private String estimatedAmount = "0";// 预结价格
    /**
     * One instance reused for every submit attempt. Fields that are not reassigned on a later
     * attempt keep their earlier values.
     */
    private DailyRentalOrder order = new DailyRentalOrder();
    private List<CarType> myCarTypes = new ArrayList<CarType>();//选择的车型列表
    /**
     * Time in milliseconds of the last submit that passed the 3-second check. Starting at 0 lets
     * the first tap always through.
     */
    private long clickTime = 0;
    private TextView tvDriverSelectedNum;//已选司机数量
    private ImageView receiveOtherDriverSwitch;//是否允许其他司机提醒
    /**
     * Mirrors otherDrivers: true pairs with "1" and false with "2".
     */
    private boolean receiveOtherDriverState = true;//是否允许其他司机状态
    private TextView priceValue, priceHint;//价格显示
    private LinearLayout toCheckFeeDetail;
    private Spannable fromHtml = null;
    /**
     * Set to true before the discount request is sent, so only the first setDiscountAmountDaily
     * call fetches from the server. Later calls reuse the cached rate, prompt and switch. A call
     * made before the response arrives finds discountNumSwitch still null and hides the discount
     * views.
     */
    private boolean tagDiscountNumRequest = false;// 标识折扣数据是否已经请求
    /**
     * A percentage: the shown discounted price is estimatedAmount * discountNum / 100. Zero leaves
     * the discount views unchanged when cars are selected.
     */
    private double discountNum = 0;// 具体折扣
    private String tagDiscountAmount = null;// 标识折扣数据提示文字
    /**
     * Only "1" turns the discount text on. Null (not yet loaded) or any other value hides both
     * discount views.
     */
    private String discountNumSwitch = null;// 具体折扣开关
    private TextView tvShowDiscount = null;// 具体折扣提示
    private TextView tvShowDiscountAd = null;// 折扣补充提示
    private TextView tvFlexoSwitch = null;// 明灯提示
    private ScrollView myScroll = null;
    /**
     * Created on the main thread, so posted runnables run there after the current message is
     * handled.
     */
    private Handler handler = new Handler();
    private CheckBox checkDay;
    private CheckBox checkHalfDay;
    /**
     * 1 means half-day and 2 means full-day. It is set together with serviceTypeId in onClick.
     */
    private int tagDayOrHalf = 1; //用户预约的是日租还是半日租的标志，默认为半日租

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be requested before any content is set, which is why it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dailyrental);
        // setContentView runs before super.onCreate, so the layout is already in place when
        // BaseActivity's onCreate runs.
        super.onCreate(savedInstanceState);
        mContext = this;
        // doquery fills carTypeAdpter, so the adapter must already exist by this point.
        doquery();
    }

    @Override
    public void initView() {
        // addAll appends, so the rule list grows by the full app-wide list each time initView
        // runs.
        allRules.addAll(PaxApp.MyPriceRule.list());
        // Pre-fills the rider with the logged-in user's name and phone. With an empty phone, pax
        // stays null until the rider picker returns one, and submit refuses with a toast.
        if (!Constants.phone.isEmpty()) {
            pax = new Contact();
            pax.cons(Constants.uname, Constants.phone);
            ((TextView) findViewById(R.id.user_people)).setText(pax.name() + ":" + pax.number());
        }

        TextView titleTextView = ((TextView) findViewById(R.id.top_view_title));
        titleTextView.setText("日租/半日租");
        titleTextView.setTextColor(getResources().getColor(R.color.light_black));
        ImageButton backButton = ((ImageButton) findViewById(R.id.top_view_btn_left));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDailyCarTypeHorizontalListView = (HorizontalListView) findViewById(R.id.hl_dailyrental_car_type);
        // Created with no initial data; doquery fills it later. The listener receives the
        // adapter's list of car types, where each CarType.count holds how many of that type are
        // selected.
        carTypeAdpter = new DailyRentalCarTypeAdapter(DailyRentalActivity.this, R.layout.item_dailyenow_car_type_adapter, null,
                new DailyRentalCarTypeAdapter.CarTypeNumListener() {
                    @Override
                    public void setCarTypeNum(final List<CarType> cars) {
                        // Price is recomputed first so that estimatedAmount matches the new counts
                        // before the discount text is refreshed below.
                        loadPrice(cars);
                        // Copies the list contents into myCarTypes. The CarType objects themselves
                        // stay shared with the adapter.
                        myCarTypes.clear();
                        myCarTypes.addAll(cars);

                        String carNum = ""; //车辆数量
                        String groupcount = "";
                        // Builds carGroups as "groupId:count," for each type with a count above
                        // zero. For example, group A with 2 cars and group B with 1 gives
                        // "A:2,B:1," before the trailing comma is removed. With nothing selected
                        // it stays "".
                        for (CarType carType : cars) {
                            int carSelectedNum = carType.count;//carSelectedNum > 0 的是已经选的车辆
                            if (carSelectedNum > 0) {
                                carNum += ("<" + carSelectedNum + "辆>" + carType.groupName);
                                groupcount = groupcount + carType.groupId + ":" + carType.count + ",";
                            }
                            // Called for every car type, including those with a zero count,
                            // passing the count and the tvFlexoSwitch view.
                            MyHelper.setFlexoSwitch(carSelectedNum, carType, tvFlexoSwitch);
                        }
                        // A comma exists only if at least one type was selected. Then the last
                        // character is always that trailing comma, so dropping one character turns
                        // "A:2,B:1," into "A:2,B:1".
                        int index = groupcount.lastIndexOf(",");
                        if (index >= 0) {
                            groupcount = groupcount.substring(0, groupcount.length() - 1);
                        }
                        // An empty carGroups is what the submit check treats as "no car type
                        // chosen".
                        DailyRentalActivity.this.order.carGroups = groupcount;
                        setDiscountAmountDaily(DailyRentalActivity.this.order.carGroups);//车型数量的变化对应折扣信息的变化
                        // Posting defers the scroll to a later main-thread message, after the
                        // views changed in this callback have been laid out, so the scroll reaches
                        // the new bottom.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                myScroll.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                }
        );
        carTypeAdpter.setClickPosition();
        mDailyCarTypeHorizontalListView.setAdapter(carTypeAdpter);

        //日租和半日租
        checkDay = (CheckBox) findViewById(R.id.cb_dailyrental_day_rental);
        checkHalfDay = (CheckBox) findViewById(R.id.cb_dailyrental_half_day_rental);
        checkDay.setOnClickListener(this);
        checkHalfDay.setOnClickListener(this);

        tvDriverSelectedNum = (TextView) findViewById(R.id.user_driver_select);
        receiveOtherDriverSwitch = (ImageView) findViewById(R.id.driver_alow_other_switch);
        toCheckFeeDetail = (LinearLayout) findViewById(R.id.ll_daily_rental_check_fee_detail);
        priceValue = (TextView) findViewById(R.id.tv_daily_rental_fee_value);
        priceHint = (TextView) findViewById(R.id.tv_daily_rental_fee_hint);
        layoutAlowOtherDriver = (RelativeLayout) findViewById(R.id.layout_alow_other_switch);
        showDriverSelectRule = (TextView) findViewById(R.id.tv_driver_select_rule);
        myScroll = (ScrollView) findViewById(R.id.scroll_daily_make_order);
        tvShowDiscount = (TextView) findViewById(R.id.tv_daily_show_discount);
        tvShowDiscountAd = (TextView) findViewById(R.id.tv_daily_show_discount_ad);
        tvFlexoSwitch = (TextView) findViewById(R.id.tv_daily_falsh_switch);
        tvFlexoSwitch.setOnClickListener(this);
        toCheckFeeDetail.setOnClickListener(this);
        receiveOtherDriverSwitch.setOnClickListener(this);
        findViewById(R.id.btn_user).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_time_begin).setOnClickListener(this);
        findViewById(R.id.btn_address_end).setOnClickListener(this);
        findViewById(R.id.btn_address_begin).setOnClickListener(this);
        findViewById(R.id.btn_driver_select).setOnClickListener(this);
        findViewById(R.id.tv_dailyrental_price_info).setOnClickListener(this);
        findViewById(R.id.tv_dailyrental_price_info).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_dailyrental_call_customer_service).setOnClickListener(this);

        //加载完界面首先请求折扣信息
        setDiscountAmountDaily("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered in initView is routed through this one switch on the
        // view id.
        switch (v.getId()) {
            //日租
            case R.id.cb_dailyrental_day_rental:
                // The two checkboxes act as a radio pair. A click toggles a CheckBox by itself, so
                // both states are forced here to keep exactly one checked, even when the
                // already-checked box is tapped again.
                checkDay.setChecked(true);
                checkHalfDay.setChecked(false);
                tagDayOrHalf = 2;
                serviceTypeId = "6"; //日租
                // myCarTypes stays empty until the adapter listener first fires. Before any car
                // selection, only serviceTypeId changes and the price is computed on the next
                // selection.
                if (myCarTypes.size() != 0) {
                    loadPrice(myCarTypes); //刷新车辆价格
                    setDiscountAmountDaily(order.carGroups);//刷新折扣信息
                }
                break;
            //半日租
            case R.id.cb_dailyrental_half_day_rental:
                checkDay.setChecked(false);
                checkHalfDay.setChecked(true);
                tagDayOrHalf = 1;
                serviceTypeId = "7"; // 半日租
                if (myCarTypes.size() != 0) {
                    loadPrice(myCarTypes); //刷新车辆价格
                    setDiscountAmountDaily(order.carGroups);//刷新折扣信息
                }
                break;

            //费用明细
            case R.id.ll_daily_rental_check_fee_detail:
                // Both lists are cleared on every click, so extras never carry groups from an
                // earlier selection.
                myGroups.clear();
                myPriceRules.clear();
                if (!estimatedAmount.equals("0")) {
                    //查找出与选定车型相匹配的价格规则
                    for (int i = 0; i < myCarTypes.size(); i++) {
                        if (myCarTypes.get(i).count > 0) {
                            //与carType匹配的group
                            for (int j = 0; j < allRules.size(); j++) {
                                if (myCarTypes.get(i).groupId.equals(allRules.get(j).groupId())) {
                                    myGroups.add(allRules.get(j));
                                }
                            }
                        }
                    }

                    // Flattens the pricings of all matched groups into one list for the detail
                    // screen.
                    for (int i = 0; i < myGroups.size(); i++) {
                        myPriceRules.addAll(myGroups.get(i).pricings());
                    }

                    Intent feeDetailIntent = new Intent(this, FeeAboutDetail.class);
                    // The cast to ArrayList makes the list usable as a Serializable extra. It
                    // works because myCarTypes is created as an ArrayList and never reassigned.
                    feeDetailIntent.putExtra("serviceId", serviceTypeId)
                            .putExtra("selectCarNum", (ArrayList) myCarTypes)
                            .putExtra("isDaily", true)
                            .putExtra("rules", myPriceRules)
                            .putExtra("groups", myGroups);

                    startActivity(feeDetailIntent);
                }
                break;

            case R.id.btn_user:
                // The request codes 71, 21, 10 and 11 used here are the keys that onActivityResult
                // switches on to store the rider, time, start and destination.
                startActivityForResult(new Intent(this, PaxSelectorActivity.class), 71);
                break;
            case R.id.btn_time_begin:
                startActivityForResult(new Intent(this, DateTimePickerDailyRental.class), 21);
                break;
            case R.id.btn_address_begin:   //起点位置
                startActivityForResult(new Intent(this, LocationPicker.class), 10);
                break;
            case R.id.btn_address_end:     // 目的地
                // Reuses the location picker for the destination with the DOWNICON extra. The
                // result comes back under request code 11.
                startActivityForResult(new Intent(this, LocationPicker.class).putExtra("DOWNICON", true), 11);
                break;
            case R.id.driver_alow_other_switch:
                // 切换司机状态
                if (receiveOtherDriverState) {
                    receiveOtherDriverSwitch.setBackgroundResource(R.mipmap.radio_off);
                    receiveOtherDriverState = false;
                    otherDrivers = "2";
                    showDriverSelectRule.setVisibility(View.GONE);
                } else {
                    receiveOtherDriverSwitch.setBackgroundResource(R.mipmap.radio_on);
                    receiveOtherDriverState = true;
                    otherDrivers = "1";
                    showDriverSelectRule.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_driver_select:
                // Opened without a result code. The picked drivers come back through
                // PaxApp.savePickDriverNum and PaxApp.pickedDriverList, which onResume and submit
                // read.
                startActivity(new Intent(this, DailySelectDriverActivity.class));
                break;
            case R.id.btn_submit:
                // Inputs are checked in a fixed order: rider, time, start point, car types, car
                // count, then the driver and car-type rule. The first failure stops the submit.
                // The destination is optional.
                if (pax == null) {
                    Toast.makeText(this, "请选择乘车人！", Toast.LENGTH_LONG).show();
                    return;
                }

                if (startDate == null) {
                    Toast.makeText(this, "请选择上车时间！", Toast.LENGTH_LONG).show();
                    return;
                }

                if (start == null) {
                    Toast.makeText(this, "请选择上车地点！", Toast.LENGTH_LONG).show();
                    return;
                }

                if (StringUtils.isNullOrBlank(order.carGroups)) {
                    Toast.makeText(this, "请选择车型！", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!MyHelper.isCarNumberRight(myCarTypes)) {
                    MyHelper.showToastNomal(mContext, getString(R.string.description_carnum_more_than_six_text));
                    return;
                }

                //是否符合司机-车型规则
                if (MyHelper.isDriverCarTypeRight(mContext, otherDrivers, myCarTypes, PaxApp.pickedDriverList)) {
                    return;
                }

                // The progress dialog appears before the repeat-tap check, and that check
                // dismisses it again when the tap is rejected.
                final Dialog dialog = ProgressDialog.show(this, "", "", true);
                // 3 秒内重复点击不再提交
                if (System.currentTimeMillis() - clickTime < 3000L) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
                clickTime = System.currentTimeMillis();

                order.contactname = pax.name();
                order.contactphone = pax.number();
                order.orderType = type;
                order.serviceTypeId = serviceTypeId;
                // The server takes seconds. Integer division drops the milliseconds, so 90500 ms
                // becomes 90.
                order.bookingstartdate = (long) (startDate.getTimeInMillis() / 1000);
                // Semicolons are stripped from the displayed address text before it is sent.
                order.bookingstartaddr = ((TextView) findViewById(R.id.user_address_begin)).getText().toString().replace(";", "");
                order.bookingStartPointLo = "" + start.getLatLonPoint().getLongitude();
                order.bookingStartPointLa = "" + start.getLatLonPoint().getLatitude();
                // Without a picked destination, the three destination fields are sent as empty
                // strings.
                if (end != null && !end.equals("")) {
                    order.bookingendaddr = ((TextView) findViewById(R.id.user_address_end)).getText().toString().replace(";", "");
                    order.bookingEndPointLo = "" + end.getLatLonPoint().getLongitude();
                    order.bookingEndPointLa = "" + end.getLatLonPoint().getLatitude();
                } else {
                    order.bookingendaddr = "";
                    order.bookingEndPointLo = "";
                    order.bookingEndPointLa = "";
                }
                order.receiveOtherDrivers = otherDrivers;
                // Picked drivers are serialised from the shared static list into a JSON array
                // string.
                order.driverInfo = getParamsDrivers(PaxApp.pickedDriverList);
                order.estimatedAmount = estimatedAmount;
                //获取用户当前位置信息
                if (C.C$.MODULE$.lastPosition() != null) {
                    order.bookingCurrentAddr = C.C$.MODULE$.lastPosition().getAddress();
                    order.bookingCurrentPointLa = "" + C.C$.MODULE$.lastPosition().getLatitude();
                    order.bookingCurrentPointLo = "" + C.C$.MODULE$.lastPosition().getLongitude();
                }

                //提交订单
                try {
                    // When offline, the dialog is dismissed and the message for code "999" is
                    // shown without sending anything.
                    if (!MyHelper.isNetworkConnected(this)) {
                        dialog.dismiss();
                        Toast.makeText(mContext, Constants.returnCode("999"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A null result is treated as a failure and shows the "999" message. Otherwise
                    // the JSON is parsed into DailyRentalOrderToPoll and the branch is chosen by
                    // returnCode.
                    HttpRequestHelper.commitDailyRentalOrder(order, new ZNHttpRequestCallBack() {
                        @Override
                        public void result(Object result) {
                            dialog.dismiss();
                            if (result != null) {
                                Gson gson = new Gson();
                                TypeToken<DailyRentalOrderToPoll> typeToken = new TypeToken<DailyRentalOrderToPoll>() {
                                };
                                final DailyRentalOrderToPoll data = gson.fromJson(result.toString(), typeToken.getType());
                                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                                // "0" goes straight to the pending screen. "117" offers a call to
                                // customer service. "136" opens AccountActivity and closes this
                                // screen. "140" asks whether to continue, with the negative button
                                // cancelling the new order. "160" fills cancelCount and
                                // restrictedHours into its message. Any other code shows its text
                                // from Constants.returnCode.
                                if (data.returnCode.equals("0")) {
                                    goToOrderPending(data);
                                } else if (data.returnCode.equals("117")) {
                                    alert.setTitle("提示").setMessage("您的账户有异常，请联系客服人员，点击“确定”拨打免费客服电话：400-000-0000");
                                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // ACTION_CALL throws a SecurityException when the
                                                // app may not place calls. The catch turns that into
                                                // a toast asking the user to grant the permission.
                                                Intent callIntent2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                                                startActivity(callIntent2);
                                            } catch (Exception e) {
                                                MyHelper.showToastCenter(DailyRentalActivity.this.mContext, "您已经禁止本APP拨打电话，请到权限应用设置中的权限设置选择允许拨打电话！");
                                            }
                                        }
                                    });
                                    alert.setNegativeButton("", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alert.create().show();
                                } else if (data.returnCode.equals("136")) {
                                    alert.setTitle("提示").setMessage("您的账户余额不足，请充值!");
                                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            //跳到账户余额页面
                                            startActivity(new Intent(DailyRentalActivity.this.mContext, AccountActivity.class));
                                            // This screen is finished so that leaving the account
                                            // page does not return to the rejected booking form.
                                            DailyRentalActivity.this.finish();
                                        }
                                    });
                                    alert.setNegativeButton("", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alert.create().show();
                                } else if (data.returnCode.equals("140")) {
                                    alert.setTitle("提示").setMessage("您的账户余额可能不足以支付此次订单，请您及时充值！是否继续下单？");
                                    alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            //跳到待接单页面
                                            goToOrderPending(data);
                                        }
                                    });
                                    alert.setNegativeButton("", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            //取消订单
                                            TimeOutCancel(data.mainOrderId + "", data.mainOrderNo, "13");
                                        }
                                    });
                                    alert.create().show();
                                } else if (data.returnCode.equals("160")) {
                                    //当日限制下单提示
                                    MyHelper.showToastCenter(DailyRentalActivity.this.mContext, String.format(Constants.returnCode("160"), data.cancelCount, data.restrictedHours));
                                } else {
                                    Toast.makeText(mContext, Constants.returnCode(data.returnCode), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(mContext, Constants.returnCode("999"), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            //拨打客服电话
            case R.id.tv_dailyrental_call_customer_service:
                try {
                    // Same call attempt as in the "117" dialog, with the same permission fallback.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                    startActivity(callIntent);
                } catch (Exception e) {
                    MyHelper.showToastNomal(mContext, "您已经禁止本APP拨打电话，请到权限应用设置中的权限设置选择允许拨打电话！");
                }
                break;
            case R.id.tv_dailyrental_price_info:
                // Opens the price-explanation web page, selected by the type extra "dailyjgsm".
                Intent priceInfoIntent = new Intent(mContext, CustomWebView.class);
                priceInfoIntent.putExtra("type", "dailyjgsm");
                startActivity(priceInfoIntent);
                break;

        }
    }

    //跳转至待接订单页面
    private void goToOrderPending(DailyRentalOrderToPoll dailyRentalOrderToPoll) {
        // Started for result with code 123. onActivityResult finishes this screen when the pending
        // screen returns "close" set to true.
        Intent orderPendingIntent = new Intent(mContext, OrderPendingActivity.class);
        orderPendingIntent.putExtra("mainOrderId", dailyRentalOrderToPoll.mainOrderId);//主订单id
        orderPendingIntent.putExtra("mainOrderNo", dailyRentalOrderToPoll.mainOrderNo);//主订单编号
        startActivityForResult(orderPendingIntent, 123);
    }

    /**
     * 取消订单
     */
    private void TimeOutCancel(final String mainOrderId, final String mainOrderNo, final String cancelReasonId) {
        // Sends the cancel request with PassengerUtils.orderId and "0" ahead of the given main
        // order id, number and reason. The response is only parsed for its returnCode.
        HttpRequestHelper.timeOutCancel(PassengerUtils.orderId, "0",
                mainOrderId, mainOrderNo, cancelReasonId,
                new ZNHttpRequestCallBack() {
                    @Override
                    public void result(Object result) {
                        if (result != null) {
                            JSONObject jsonObject = (JSONObject) result;
                            try {
                                String returnCode = jsonObject.getString("returnCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    //获取预估价
    private void loadPrice(List<CarType> cars) {
        // When no price is found, the defaults below leave estimatedAmount at "0", which keeps the
        // fee-detail view closed.
        String price = "0";
        // 获取预估价格等
        ArrayList<String> parameterList = MyHelper.getDailyPrice(cars, serviceTypeId);
        String mileage = "0";
        String minute = "0";
        if (parameterList.size() != 0) {
            price = parameterList.get(0);
            mileage = parameterList.get(1);
            minute = parameterList.get(2);
            priceValue.setText(String.format(getString(R.string.daily_rental_fee_value), price));
            priceValue.setVisibility(View.VISIBLE);
            // For example, the list ["380", "100", "8"] shows the price 380 and a hint listing 100
            // km, 8 hours and the 20% deposit.
            priceHint.setText("(含"+mileage+"公里+"+minute+"小时+20%押金) 点击查看详情>");
        } else {
            priceValue.setVisibility(View.GONE);
            priceHint.setText(getString(R.string.daily_rental_fee_none));
        }
        // Set on both paths, so estimatedAmount always reflects the latest car selection and
        // service type.
        estimatedAmount = price;
    }

    //折扣金额显示逻辑
    private void setDiscountAmountDaily(final String carGrps) {
        // The carGrps that the response handler uses is the one from this first call. initView
        // passes "", so unless cars are selected before that, the first result shows the
        // no-selection prompt.
        if (!tagDiscountNumRequest) {//第一次请求
            tagDiscountNumRequest = true;
            //获取折扣金额
            HttpRequestHelper.getDiscountAmountResult(new ZNHttpRequestCallBack() {
                @Override
                public void result(Object result) {
                    if (result != null) {
                        Gson gson = new Gson();
                        TypeToken<GetDiscountResponse> typeToken = new TypeToken<GetDiscountResponse>() {
                        };
                        GetDiscountResponse discountResponse = gson.fromJson(result.toString(), typeToken.getType());
                        if (discountResponse.returnCode.equals("0")) {
                            //折扣数
                            discountNum = Double.parseDouble(discountResponse.rate);
                            //折扣金额提示
                            tagDiscountAmount = discountResponse.prompt;
                            //折扣开关 1:开
                            discountNumSwitch = discountResponse.promptOpen;
                            //折扣开关情况
                            if (discountNumSwitch != null && discountNumSwitch.equals("1")) {
                                // With cars selected and a non-zero rate, the price is reloaded
                                // and a discounted amount is shown. A rate of zero leaves both
                                // views as they were.
                                if (!carGrps.equals("")) {
                                    if (discountNum == 0) {
                                    } else {
                                    	loadPrice(myCarTypes);
                                        //算出价格
                                        String discountMoney = "" + (int) (Double.parseDouble(estimatedAmount) * discountNum / 100);
                                        Spanned msg = Html.fromHtml("<font color='#c8161d'>" + tagDiscountAmount + "</font>" + "<font color='#606060'>充值后费用最低相当于</font>" + "<font color='#c8161d'>￥" + discountMoney + "</font>");
                                        tvShowDiscount.setText(msg);
                                        tvShowDiscountAd.setText(getString(R.string.daily_rental_even_charge));
                                        tvShowDiscount.setVisibility(View.VISIBLE);
                                        tvShowDiscountAd.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // No car selected: only the prompt with a generic top-up line
                                    // is shown, and the extra hint is hidden.
                                    Spanned msg = Html.fromHtml("<font color='#c8161d'>" + tagDiscountAmount + "</font>" + "<font color='#606060'>多充多送</font>");
                                    tvShowDiscount.setText(msg);
                                    tvShowDiscount.setVisibility(View.VISIBLE);
                                    tvShowDiscountAd.setVisibility(View.GONE);
                                }
                            } else {
                                // The discount switch is off or unknown, so both discount views
                                // are hidden.
                                tvShowDiscount.setVisibility(View.GONE);
                                tvShowDiscountAd.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        } else {//不是第一次请求
            // Same decision tree as the response handler, but it uses the cached rate, prompt and
            // switch instead of a new request.
            if (discountNumSwitch != null && discountNumSwitch.equals("1")) {
                if (!carGrps.equals("")) {
                    if (discountNum == 0) {

                    } else {
                        loadPrice(myCarTypes);
                        String discountMoney = "" + (int) (Double.parseDouble(estimatedAmount) * discountNum / 100);
                        Spanned msg = Html.fromHtml("<font color='#c8161d'>" + tagDiscountAmount + "</font>" + "<font color='#606060'>充值后费用最低相当于</font>" + "<font color='#c8161d'>￥" + discountMoney + "</font>");
                        tvShowDiscount.setText(msg);
                        tvShowDiscountAd.setText(getString(R.string.daily_rental_even_charge));
                        tvShowDiscount.setVisibility(View.VISIBLE);
                        tvShowDiscountAd.setVisibility(View.VISIBLE);
                    }
                } else {
                    Spanned msg = Html.fromHtml("<font color='#c8161d'>" + tagDiscountAmount + "</font>" + "<font color='#606060'>多充多送</font>");
                    tvShowDiscount.setText(msg);
                    tvShowDiscount.setVisibility(View.VISIBLE);
                    tvShowDiscountAd.setVisibility(View.GONE);
                }
            } else {
                tvShowDiscount.setVisibility(View.GONE);
                tvShowDiscountAd.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A null data (picker cancelled) keeps the previous start point. The displayed text
            // adds the area name only when the result is not marked as "collect".
            case 10://起点
                if (data != null) {
                    start = (PoiItem) data.getParcelableExtra("1");
                    boolean collect = data.getBooleanExtra("collect", false);
                    if (collect) {
                        ((TextView) findViewById(R.id.user_address_begin)).setText(start.getSnippet() + start.toString());
                    } else {
                        ((TextView) findViewById(R.id.user_address_begin)).setText(start.getAdName() + start.getSnippet() + start.toString());
                    }
                }
                break;
            case 11://目的地
                if (data != null) {
                    // Same handling as the start point, stored in end and shown in the destination
                    // text.
                    end = (PoiItem) data.getParcelableExtra("1");
                    boolean collect = data.getBooleanExtra("collect", false);
                    if (collect) {
                        ((TextView) findViewById(R.id.user_address_end)).setText(end.getSnippet() + end.toString());
                    } else {
                        ((TextView) findViewById(R.id.user_address_end)).setText(end.getAdName() + end.getSnippet() + end.toString());
                    }
                }
                break;
            case 21:
                if (data != null) {
                    // The pickup time comes back as a Calendar under extra "2" and is shown
                    // formatted by TimeString.
                    startDate = (Calendar) data.getSerializableExtra("2");
                    long start = startDate.getTimeInMillis();//上车时间
                    ((TextView) findViewById(R.id.user_time_beging)).setText(TimeString.getMessageTime(startDate.getTimeInMillis()));
                }
                break;
            case 71:
                if (data != null) {
                    // The rider is replaced only when the picker returned a Contact under extra
                    // "7". Otherwise the earlier rider stays.
                    if (data.getSerializableExtra("7") != null) {
                        pax = (Contact) data.getSerializableExtra("7");
                        ((TextView) findViewById(R.id.user_people)).setText(pax.name() + ":" + pax.number());
                    }
                }
                break;

            case 123://从待接单界面返回
                if (data != null) {
                    // The pending screen asks this screen to close by returning "close" set to
                    // true.
                    boolean b = data.getExtras().getBoolean("close");
                    if (b) {
                        finish();
                    }
                }
                break;
        }
    }

    private void doquery() {
        // An empty list leaves the adapter untouched, so the car-type row stays empty.
        final List<CarType> cars = MyHelper.getDailyCarTypes(mContext);
        if (cars.size() > 0) {
            // The adapter is changed on the UI thread. When doquery is already on that thread,
            // runOnUiThread runs the block at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    carTypeAdpter.clear();
                    carTypeAdpter.addAll(cars);
                    carTypeAdpter.notifyDataSetChanged();
                    ViewUtils.getTotalHeightofListView(mDailyCarTypeHorizontalListView);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, including after driver selection.
        // With drivers picked, it shows their count and the allow-other-drivers row, and shows the
        // rule text only while the switch is on.
        if (PaxApp.savePickDriverNum > 0) {
            String textNum = String.format(getString(R.string.daily_rental_select_driver_num), PaxApp.savePickDriverNum + "");
            SpannableStringBuilder spanBuilder = Constants.getSpannableString(textNum);
            tvDriverSelectedNum.setText(spanBuilder);
            layoutAlowOtherDriver.setVisibility(View.VISIBLE);
            if (receiveOtherDriverState) {
                showDriverSelectRule.setVisibility(View.VISIBLE);
            }
        } else {
            // With no drivers picked, the switch is reset to on and otherDrivers to "1", so an
            // earlier "2" is not submitted without any chosen driver.
            tvDriverSelectedNum.setText(("") + "");
            layoutAlowOtherDriver.setVisibility(View.GONE);
            showDriverSelectRule.setVisibility(View.GONE);
            receiveOtherDriverSwitch.setBackgroundResource(R.mipmap.radio_on);
            receiveOtherDriverState = true;
            otherDrivers = "1";
        }
    }

    /**
     * Builds a JSON array with one object per driver, so an empty list gives "[]". Note that
     * driverLicense is sent under the key "licensePlates". An entry whose put throws is left out.
     */
    public static String getParamsDrivers(List<DailyDriverInfo> list) {
        JSONArray jsons = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            try {
                JSONObject json = new JSONObject();
                json.put("driverId", list.get(i).driverId);
                json.put("driverName", list.get(i).driverName);
                json.put("licensePlates", list.get(i).driverLicense);
                json.put("driverGroupId", list.get(i).driverGroupId);
                json.put("driverGroupName", list.get(i).driverGroupName);
                jsons.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsons.toString();
    }

    @Override
    protected void onDestroy() {
        // Clears the static driver selection so that the next booking screen starts with no picked
        // drivers.
        carTypeAdpter.setClickPosition();
        PaxApp.savePickDriverNum = 0;
        PaxApp.pickedDriverList.clear();
        super.onDestroy();
    }

}
