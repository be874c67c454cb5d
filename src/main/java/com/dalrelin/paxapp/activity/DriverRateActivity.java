/*
 * Lets a passenger rate a finished trip with one to five stars, optional tag chips and a free-text
 * memo, for either a bus order or a ride order, chosen by the isBus extra. initData picks the
 * path: the bus path loads tag texts through BusHttpRequestHelper, while the other path reads the
 * order from extras and then fetches driver details and tag texts through PassengerApi. Both paths
 * feed setUpData, which fills mTagsBetter and mTagsNormal and closes the loading dialog opened in
 * onCreate. Star taps record the chosen index on ll_rate_container and tag taps flip each Tag's
 * checked flag. submitRate reads both back and posts them to the endpoint that matches the path.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.domain.bean.TheOrder;
import com.valmetor.gbpassenger.utils.BusHttpRequestHelper;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ContainsEmojiEditText;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResponseCallback;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.MMAlert;
import com.dalrelin.paxapp.bean.DriverMsgBean;
import com.dalrelin.paxapp.bean.EvaluationBean;
import com.dalrelin.paxapp.bean.SharePlatform;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.view.RefreshStarLayout;
import com.dalrelin.paxapp.view.Tag;
import com.dalrelin.paxapp.view.TagListView;
import com.dalrelin.paxapp.view.TagView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机服务评价页面
 */
public class DriverRateActivity extends BaseActivity implements View.OnClickListener,TagListView.OnTagClickListener {
    private ContainsEmojiEditText edt_driver_rate;//评价输入框

    private TextView tv_driver_rate_share;//分享到
    private TextView tv_driver_rate_refuse;//拒绝评价
    private TextView tv_driver_rate_submit;//提交评价
    private TextView tv_driver_rate_title;//评价司机的 名字


    private TagListView tag_driver_rate_better;//不错服务标签
    private TagListView tag_driver_rate_normal;//一般服务标签
    private TagListView tag_driver_rate_bad;//建议服务标签

    /**
     * Tag lists owned by the activity: setUpData appends to them, onTagClick flips their checked
     * flags, and getTagTitle reads those flags at submit time.
     */
    private List<Tag> mTagsBetter = new ArrayList<>();
    private List<Tag> mTagsNormal = new ArrayList<>();
    private List<Tag> mTagsBad = new ArrayList<>();

    private RefreshStarLayout ll_rate_container;
    private String  myDriverName;
    private String licensePlates;
    private ImageView iv_driver_rate_back;
    /**
     * Loading dialog opened in onCreate. setUpData dismisses it, as do the empty, error-code and
     * failure branches of either evaluation request.
     */
    private ProgressDialog showDialog;
    private boolean allLoadFinish;
    private ScrollView sl_driver_rate_container;
    private TheOrder order;
    /**
     * Taken from the order extra when present, otherwise from plain extras; setDriverInfo can
     * later replace driverId with the server's value.
     */
    private String orderNo, driverId;
    private Context mContext;
    private String serviceTypeNew;
    /**
     * isBusiness and isFromPay only gate the completed-order event in initSpecialData, while isBus
     * selects bus or ride handling throughout the screen.
     */
    private boolean isBusiness;
    private boolean isFromPay;
    private boolean isBus;
    /**
     * Bus order id from the orderId extra, -1 when absent; it is sent as orderId when a bus rating
     * is submitted.
     */
    private int busOrderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_rate);
        mContext = this;
        if(!this.isFinishing()){
            // Shown only when the activity is not already finishing; key presses on the dialog go
            // to MyHelper.onKeyListener.
            showDialog = ProgressDialog.show(DriverRateActivity.this, "", "加载中...", false);
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        super.onCreate(savedInstanceState);
        
        
    }

    

    @Override
    public void initView() {
        /** 初始化控件 */
        ll_rate_container = (RefreshStarLayout) findViewById(R.id.ll_rate_container);
        edt_driver_rate = (ContainsEmojiEditText) findViewById(R.id.edt_driver_rate_memo);

        tv_driver_rate_share = (TextView) findViewById(R.id.tv_driver_rate_share);
        tv_driver_rate_refuse = (TextView) findViewById(R.id.tv_driver_rate_refuse);
        tv_driver_rate_submit = (TextView) findViewById(R.id.tv_driver_rate_submit);
        tv_driver_rate_title = (TextView) findViewById(R.id.tv_driver_rate_title);

        tag_driver_rate_better = (TagListView) findViewById(R.id.tag_driver_rate_better);
        tag_driver_rate_normal = (TagListView) findViewById(R.id.tag_driver_rate_normal);
        tag_driver_rate_bad = (TagListView) findViewById(R.id.tag_driver_rate_bad);

        iv_driver_rate_back = (ImageView) findViewById(R.id.iv_driver_rate_back);

        sl_driver_rate_container = (ScrollView) findViewById(R.id.sl_driver_rate_container);
        // The scroll is delayed 300 ms so it runs after the first layout pass, when the ScrollView
        // knows its content height and FOCUS_DOWN can reach the bottom.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sl_driver_rate_container.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 300);

    }
    /**
     * Created as a field initializer during construction, so it already exists when initView posts
     * the scroll. It is bound to the main thread's looper because activities are constructed on
     * that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Opens the screen for a non-bus order by number only: with no isBus extra, initData takes the
     * initSpecialData path, and with no order extra the orderNo extra is used.
     */
    public static void start(Context context, String orderNo, boolean isBusiness) {
        context.startActivity(new Intent(context, DriverRateActivity.class).putExtra("orderNo", orderNo)
                .putExtra("isBusiness", isBusiness));
    }

    @Override
    public void initData() {
        // An absent extra reads as false, so callers must set isBus explicitly for bus orders. The
        // share button is offered only for non-bus orders.
        isBus=getIntent().getBooleanExtra("isBus", false);
        if(isBus){
            initBusData();
            tv_driver_rate_share.setVisibility(View.GONE);
        }else {
            tv_driver_rate_share.setVisibility(View.VISIBLE);
            initSpecialData();
        }
    }

    private void initBusData() {
        busOrderId=getIntent().getIntExtra("orderId", -1);
        String driverName=getIntent().getStringExtra("myDriverName");
        String licensePlates=getIntent().getStringExtra("licensePlates");
        // The title is set only when both extras are present; otherwise its text is left
        // unchanged.
        if(driverName!=null && licensePlates!=null){
            tv_driver_rate_title.setText("请您对"+licensePlates+driverName+"师傅进行评价！");
        }
        Map<String, String> params = new HashMap<String, String>();
        String url = "/passenger/contentEvaluation";
        // Tag texts for bus orders are requested with empty parameters, so they do not depend on
        // the order.
        BusHttpRequestHelper.request(url , params, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                int responseCode = BusHttpRequestHelper.getResponseCode(response);
                // 100000 is this endpoint's success code. Any other code only closes the dialog,
                // which leaves the tag areas empty.
                if(responseCode == 100000) {
                    Gson gson = new Gson();
                    TypeToken<ArrayList<EvaluationBean.EvaluateEntity>> typeToken = new TypeToken<ArrayList<EvaluationBean.EvaluateEntity>>() {};
                    JSONArray jsonArray= BusHttpRequestHelper.getData(response);
                    // The data array becomes a list of EvaluateEntity, each carrying the text and
                    // type that setUpData uses to place it in a group.
                    ArrayList<EvaluationBean.EvaluateEntity> evaluations=gson.fromJson(jsonArray.toString(), typeToken.getType());
                    if (evaluations != null && evaluations.size() > 0) {
                        // Tags are not built while the activity is finishing. Any exception thrown
                        // while building them closes the screen rather than leaving it half
                        // loaded.
                        try {
                            if( !DriverRateActivity.this.isFinishing()) {
                                setUpData(evaluations);
                            }
                        } catch (Exception e) {
                            finish();
                        }
                    } else {
                        // 加载框，做失败处理
                        if( showDialog.isShowing()) {
                            showDialog.dismiss();
                        }
                    }
                } else if( showDialog.isShowing()) {
                    showDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String message) {
                if( showDialog.isShowing()) {
                    showDialog.dismiss();
                }
            }
        });
    }

    /*
     * 非公交车的数据加载
     */
    private void initSpecialData() {
        isBusiness = getIntent().getBooleanExtra("isBusiness", false);
        order = (TheOrder) getIntent().getSerializableExtra("order");
        myDriverName = getIntent().getStringExtra("myDriverName");
        licensePlates = getIntent().getStringExtra("licensePlates");

        isFromPay = getIntent().getBooleanExtra("isFromPay",false);
        serviceTypeNew = getIntent().getStringExtra("serviceTypeNew");
        // 专车 结束订单统计
        if(isBusiness && isFromPay) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("应付金额", order.amount());
            if (serviceTypeNew == null)
                serviceTypeNew = "";
            Constants.completeOrder(mContext, serviceTypeNew, param, true);
        }

        // Prefers the serialized order; the plain orderNo and driverId extras are the fallback
        // that start relies on.
        if (order != null) {
            orderNo = order.orderNo();
            driverId = order.driverId();
        } else {
            orderNo = getIntent().getStringExtra("orderNo");
            driverId = getIntent().getStringExtra("driverId");
        }

        // Driver details and tag texts are requested independently and either may answer first;
        // only the tag request controls the loading dialog.
        getDriverInfo();
        PassengerApi.contentEvaluation(PassengerUtils.orderId, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    Gson gson = new Gson();
                    TypeToken<EvaluationBean> typeToken = new TypeToken<EvaluationBean>() {
                    };
                    EvaluationBean evaluationBean = gson.fromJson(obj.toString(), typeToken.getType());
                    if (evaluationBean.returnCode != null) {
                        // Tags are built only for returnCode "0" with a non-empty evaluate list. A
                        // "0" with an empty list, or any other code, just dismisses the dialog.
                        if ("0".equals(evaluationBean.returnCode) && evaluationBean.evaluate != null) {
                            if (evaluationBean.evaluate.size() > 0) {
                                try {
                                    if( !DriverRateActivity.this.isFinishing()) {
                                        setUpData(evaluationBean.evaluate);
                                    }
                                } catch (Exception e) {
                                    finish();
                                }
                            } else {
                                // 加载框，做失败处理
                                if( showDialog.isShowing()) {
                                    showDialog.dismiss();
                                }
                            }
                        } else if( showDialog.isShowing()) {
                            showDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                if( showDialog.isShowing()) {
                    showDialog.dismiss();
                }
            }
        });
    }

    private void getDriverInfo() {
        // Failures are ignored, so the title keeps whatever text it already had.
        PassengerApi.getDriverInfo(PassengerUtils.orderId, "0", orderNo, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    Gson gson = new Gson();
                    TypeToken<DriverMsgBean> typeToken = new TypeToken<DriverMsgBean>() {
                    };
                    DriverMsgBean driverMsgBean = gson.fromJson(obj.toString(), typeToken.getType());
                    if (driverMsgBean.returnCode != null) {
                        if ("0".equals(driverMsgBean.returnCode)) {
                            setDriverInfo(driverMsgBean);
                        }
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
            }
        });
    }

    /**
     * A missing plate or name becomes an empty string, so a response lacking both gives
     * 请您对师傅进行评价！. For example, plate A123 and name 王 give 请您对A123王师傅进行评价！. A driverId of 0 keeps
     * the id taken from the intent.
     */
    private void setDriverInfo(DriverMsgBean driverMsgBean) {
        String licensePlates = "";
        String driverName = "";
        if (driverMsgBean.licensePlates != null) {
            licensePlates = driverMsgBean.licensePlates;
        }
        if (driverMsgBean.driverName != null) {
            driverName = driverMsgBean.driverName;
        }
        if (driverMsgBean.driverId != 0) {
            driverId = driverMsgBean.driverId + "";
        }
        tv_driver_rate_title.setText("请您对" + licensePlates + driverName + "师傅进行评价！");
    }

    @Override
    public void initListener() {
        // The first five children of ll_rate_container are the stars, so the container must hold
        // at least five ImageView children. Each star is tagged with its 0-based index so that a
        // tap can pass that index to refreshStar.
        for (int i = 0; i < 5; i++) {
            ll_rate_container.getChildAt(i).setTag(i);
            ll_rate_container.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = (int) v.getTag();
                    refreshStar(size);
                }
            });
        }

        // The container's own callback also reports a position and goes through the same
        // refreshStar, so both routes keep size and isAddStart in step.
        ll_rate_container.setRefreshStar(new RefreshStarLayout.RefreshStar() {
            @Override
            public void refresh(int position) {
                refreshStar(position);
            }
        });
        tag_driver_rate_better.setOnTagClickListener(this);
        tag_driver_rate_normal.setOnTagClickListener(this);
        tag_driver_rate_bad.setOnTagClickListener(this);

        tv_driver_rate_refuse.setOnClickListener(this);
        tv_driver_rate_refuse.setOnClickListener(this);
        tv_driver_rate_submit.setOnClickListener(this);
        tv_driver_rate_share.setOnClickListener(this);
        iv_driver_rate_back.setOnClickListener(this);
    }

    /** 改变星级 */
    private void refreshStar(int size) {
        // Stars up to and including index size are filled and the rest are emptied; tapping the
        // third star (size 2) fills stars 0 to 2.
        for (int i = 0; i < 5; i++) {
            if (i <= size) {
                ((ImageView) ll_rate_container.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.full_star));
            } else {
                ((ImageView) ll_rate_container.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.empty_star));
            }
        }
        // size stays 0-based here and submitRate turns it into the 1 to 5 score. isAddStart
        // records that a star was picked, which submitRate requires before sending.
        ll_rate_container.size = size;
        ll_rate_container.isAddStart = true;
    }

    @Override
    public void initOthers() {

    }

    private void share() {
        // The list holds Moments with id 2 followed by WeChat with id 1, each with its icon,
        // display name and ShareSDK platform name.
        ArrayList<SharePlatform> platforms = new ArrayList<SharePlatform>();
        SharePlatform platform = new SharePlatform();
        SharePlatform wechat = new SharePlatform();
        platform.setId("2");
        platform.setPicId(R.drawable.wechat_circle);
        platform.setPlatName("微信朋友圈");
        platform.setPlatEgName(WechatMoments.NAME);
        wechat.setId("1");
        wechat.setPicId(R.drawable.wechat_friend);
        wechat.setPlatName("微信");
        wechat.setPlatEgName(Wechat.NAME);

        platforms.add(platform);
        platforms.add(wechat);
        // The order number is stored in the shared Constants field before the alert opens, so it
        // is already set when a platform is picked.
        Constants.CURRENT_SHARE_ORDERNO = orderNo;
        MMAlert.showAlert(mContext , platforms, PassengerUtils.orderId, orderNo, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton, String mId, String mName, String egName, String orderNo) {
            }
        });
    }

    private void setUpData(List<EvaluationBean.EvaluateEntity> evaluate) {
        // Each tag's id is its index in the whole response list, not its position within its
        // group. Entries whose type matches none of the cases are left out.
        for (int i = 0; i < evaluate.size(); i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setChecked(false);
            tag.setTitle(evaluate.get(i).text);
            switch (evaluate.get(i).type) {
                case "better":
                    mTagsBetter.add(tag);
                    tag.setType(evaluate.get(i).type);
                    break;
                case "normal":
                    mTagsNormal.add(tag);
                    tag.setType(evaluate.get(i).type);
                    break;
                // A bad entry joins mTagsNormal with type normal, so onTagClick styles it with the
                // common backgrounds.
                case "bad":
                    mTagsNormal.add(tag);
                    tag.setType("normal");
                    break;
            }
        }
        tag_driver_rate_better.setTags(mTagsBetter);
        tag_driver_rate_normal.setTags(mTagsNormal);
        allLoadFinish = true;
        // dismiss can throw IllegalArgumentException once the dialog's window is no longer
        // attached. The finishing check and the catch keep a late response from crashing a closing
        // activity.
        try {
            if((!DriverRateActivity.this.isFinishing()) && showDialog.isShowing()) {
                showDialog.dismiss();
            }
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTagClick(TagView tagView, ImageView iv, Tag tag) {
        // The checked flag is flipped first, then the background and check icon are set to match:
        // type better uses the better backgrounds and type normal the common ones. INVISIBLE hides
        // the icon but keeps its layout space.
        tag.setChecked(!tag.isChecked());
        if (tag.isChecked()) {
            switch (tag.getType()) {
                case "better":
                    tagView.setBackgroundResource(R.drawable.bg_tag_better_selected);
                    break;
                case "normal":
                    tagView.setBackgroundResource(R.drawable.bg_tag_common_selected);
                    break;
            }
            iv.setVisibility(View.VISIBLE);
        } else {
            switch (tag.getType()) {
                case "better":
                    tagView.setBackgroundResource(R.drawable.bg_tag_better);
                    break;
                case "normal":
                    tagView.setBackgroundResource(R.drawable.bg_tag_common);
                    break;
            }
            iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Time of the last accepted submit tap, 0 until the first one.
     */
    private long clickTime = 0L;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_driver_rate_back:
                this.finish();
                break;
            case R.id.tv_driver_rate_share: //分享
                share();
                break;
            case R.id.tv_driver_rate_refuse:    //暂不评价
                this.finish();
                break;
            case R.id.tv_driver_rate_submit:   //立即提交
                // A submit tap counts only if more than 2000 ms have passed since the last
                // accepted tap. For example, taps at 10000 and 11500 ms send once, and the second
                // tap shows the wait toast without resetting the timer.
                if (System.currentTimeMillis() - clickTime > 2000L) {
                    clickTime = System.currentTimeMillis();
                    submitRate();
                } else {
                    MyHelper.showToastNomal(DriverRateActivity.this, "正在提交，请稍后...");
                }
                break;
        }
    }

    //经过标签评价 和 星级评价
    private void submitRate() {
        // Nothing is sent until a star has been chosen; otherwise a toast asks for a star rating.
        if (ll_rate_container.isAddStart) {
            String evaluate;
            try {
                // Bus submissions send the raw text, while the other path URL-encodes it as UTF-8,
                // so an empty placeholder travels as %22%22.
                if(isBus){
                    evaluate =getTagTitle();
                }else {
                    evaluate = URLEncoder.encode(getTagTitle(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                evaluate = "\"\"";
            }
            String memo;
            try {
                if(isBus){
                    memo =getMemo();
                }else {
                    memo = URLEncoder.encode(getMemo(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                memo = "\"\"";
            }
            String size;
            // Converts the 0-based star index to a 1 to 5 score: index 2 becomes "3", and any
            // index of 4 or more is capped at "5".
            if (ll_rate_container.size >= 4) {// 0,1,2,3,4
                size = "5";
            } else {
                size = ll_rate_container.size + 1 + "";
            }
            if(isBus){
                // The bus endpoint takes the order id, the comma-joined tags, the score as
                // evaluateScore, and the memo.
                Map<String, String> params = new HashMap<String, String>();
                params.put("orderId", busOrderId+"");
                params.put("evaluate", evaluate);
                params.put("evaluateScore", size);
                params.put("memo", memo);
                String url = "/passenger/orderAppraisal";
                BusHttpRequestHelper.request(url , params, new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // getInt throws JSONException when responseCode is missing or not
                            // numeric. That case is only logged and the screen stays open.
                            if(response.getInt("responseCode")==100000){
                                MyHelper.showToastNomal(DriverRateActivity.this,  "提交成功！");
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                String string = response.getString("responseMessage");
                                MyHelper.showToastNomal(DriverRateActivity.this, string);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Transport failures show the generic message mapped to code 999.
                        MyHelper.showToastNomal(DriverRateActivity.this, com.valmetor.gbpassenger.utils.Constants.returnCode("999"));
                    }
                });
            }else {
                // Sends the order number, driver id, memo, score and tags, followed by three empty
                // trailing arguments; the callback then casts obj to JSONObject.
                PassengerApi.customerAppraisal(PassengerUtils.orderId, "0", orderNo, driverId, memo, size, evaluate, "", "", "", new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        if (obj != null) {
                            JSONObject jsonObject = (JSONObject) obj;
                            try {
                                String returnCode = jsonObject.getString("returnCode");
                                if (returnCode != null) {
                                    // Code 0 returns RESULT_OK with the order number under notify.
                                    // Code 123 shows its message and closes without setting a
                                    // result. Any other code shows its message and keeps the
                                    // screen open for another try.
                                    if ("0".equals(returnCode)) {
                                        MyHelper.showToastNomal(DriverRateActivity.this, "提交成功！");
                                        setResult(RESULT_OK, new Intent().putExtra("notify", orderNo));
                                        finish();
                                    } else if ("123".equals(returnCode)) {
                                        MyHelper.showToastNomal(DriverRateActivity.this, com.valmetor.gbpassenger.utils.Constants.returnCode(returnCode));
                                        finish();
                                    } else {
                                        MyHelper.showToastNomal(DriverRateActivity.this, com.valmetor.gbpassenger.utils.Constants.returnCode(returnCode));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unparseable replies show the same code-999 message as a network
                                // failure.
                                MyHelper.showToastNomal(DriverRateActivity.this, com.valmetor.gbpassenger.utils.Constants.returnCode("999"));
                            }
                        }
                    }

                    @Override
                    public void onFailed(String fail) {
                        MyHelper.showToastNomal(DriverRateActivity.this, com.valmetor.gbpassenger.utils.Constants.returnCode("999"));
                    }
                });
            }
        } else {
            MyHelper.showToastNomal(this, "请为师傅服务添加星级评价！");
        }
    }

    /**
     * Trims the memo. An empty memo becomes a pair of double quotes, which submitRate then sends
     * like any other text.
     */
    private String getMemo() {
        String memo = edt_driver_rate.getText().toString().trim();
        if ("".equals(memo)) {
            memo = "\"\"";
        }
        return memo;
    }

    /**
     * Joins the titles of checked tags with commas, going through the lists in order, and drops
     * the trailing comma; for example, checked 准时 and 礼貌 give 准时,礼貌. With nothing checked it
     * returns a pair of double quotes.
     */
    private String getTagTitle() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mTagsBetter.size(); i++) {
            if (mTagsBetter.get(i).isChecked()) {
                sb.append(mTagsBetter.get(i).getTitle());
                sb.append(",");
            }
        }
        for (int i = 0; i < mTagsNormal.size(); i++) {
            if (mTagsNormal.get(i).isChecked()) {
                sb.append(mTagsNormal.get(i).getTitle());
                sb.append(",");
            }
        }
        for (int i = 0; i < mTagsBad.size(); i++) {
            if (mTagsBad.get(i).isChecked()) {
                sb.append(mTagsBad.get(i).getTitle());
                sb.append(",");
            }
        }
        String s;
        if (!"".equals(sb.toString()) && sb.toString().length() > 0) {
            String string = sb.toString();
            String substring = string.substring(string.length() - 1, string.length());
            if (",".equals(substring)) {
                s = string.substring(0, string.length() - 1);
            } else {
                s = string;
            }
        } else {
            s = "\"\"";
        }
        return s;
    }
}
