/*
 * Lets a passenger pick or type a reason for cancelling an order, and submits the cancellation
 * over one of two backends chosen by the "isBus" intent extra. The base class drives setup through
 * initView, initData and initListener; initData starts loading the reason list, and its callback
 * fills the list shown in the ListView. The submit click takes typed text over a selected row,
 * then calls cancelOrder or busCancelOrder, and each closes the screen with RESULT_OK when the
 * server reports success. A TextWatcher rolls back multi-character insertions that fail a
 * character pattern, and a layout listener hides the submit button while the root view shrinks.
 */
package com.dalrelin.paxapp.activity;

import android.app.Activity;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.BusHttpRequestHelper;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ContainsEmojiEditText;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResponseCallback;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.adapter.BusCancelReasonAdapter;
import com.dalrelin.paxapp.adapter.CancelReasonAdapter;
import com.dalrelin.paxapp.bean.CancelReason;
import com.dalrelin.paxapp.busbean.BusCancelReasonBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own button clicks and for layout changes of the root view, so it registers
 * itself in initListener.
 */
public class CancelReasonActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    private ListView                       lv_reason_show;
    private CancelReasonAdapter            adapter;
    /**
     * Rows for the non-bus flow; getCancelReason appends to this same list object that the adapter
     * was built over, so notifyDataSetChanged shows them.
     */
    private ArrayList<CancelReason.ListEntity> cancelReasons   = new ArrayList<CancelReason.ListEntity>();
    
    private BusCancelReasonAdapter         busAdapter;
    /**
     * Rows for the bus flow, filled by getBusCancelReason and wrapped by busAdapter.
     */
    private ArrayList<BusCancelReasonBean> busCancelReasons    = new ArrayList<BusCancelReasonBean>();
    /**
     * Last parsed non-bus response; the text watcher clears selection on its list entries, which
     * are the same objects added to cancelReasons.
     */
    private CancelReason                   cancelReason;
    private String                         cancelType;
    private String                         charteredNo;
    private ContainsEmojiEditText          edt_reason_input;
    private Handler                        h                   = new Handler() {
    };
    private ImageView                      iv_cancel_reason_back;
    /**
     * Time of the last accepted submit tap in milliseconds; starting at 0 lets the first tap
     * through the three-second gate.
     */
    private long                           clickTime           = 0;
    private String                         orderId;
    private String                         returnCode;
    private ScrollView                     sl_cancel_reason;
    private TextView                       tv_reason_submit;
    private String                         serviceType         = "";
    private RelativeLayout                 rl_cancel_reason_root;
    private int                            screenHeight        = 0;
    /**
     * A third of the screen height, used as the shrink threshold in onLayoutChange.
     */
    private int                            keyHeight           = 0;
    
    /**
     * Read once in initData; every later branch between the two backends tests this flag.
     */
    private boolean isBus;
    /**
     * Set only in the bus branch of initData, with -1 when the extra is absent, and sent as the
     * orderId parameter by busCancelOrder.
     */
    private int busOrderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cancel_reason);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        lv_reason_show = (ListView) findViewById(R.id.lv_reason_show);
        edt_reason_input = (ContainsEmojiEditText) findViewById(R.id.edt_reason_input);
        tv_reason_submit = (TextView) findViewById(R.id.tv_reason_submit);
        iv_cancel_reason_back = (ImageView) findViewById(R.id.iv_cancel_reason_back);
        sl_cancel_reason = (ScrollView) findViewById(R.id.sl_cancel_reason);

        rl_cancel_reason_root = (RelativeLayout) findViewById(R.id.rl_cancel_reason_root);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Example: a 1920-pixel display gives a threshold of 640 pixels.
        keyHeight = screenHeight / 3;
    }

    @Override
    public void initData() {
    	
    	isBus = this.getIntent().getBooleanExtra("isBus", false);

        // Without a connection no request is made and the list stays empty, but the adapters and
        // order extras below are still set up.
        if (MyHelper.isNetworkConnected(this)) {
        	
        	if(isBus)
        	{
        		this.getBusCancelReason();
        	}
        	else
        	{
        		getCancelReason();
        	}
            
        } else {
            MyHelper.showToastNomal(this, Constants.returnCode("999"));
        }

        // Both adapters are built even though only one is attached, and they are created after the
        // request is issued, so the callbacks need adapter and busAdapter to be set by the time
        // they run.
        adapter = new CancelReasonAdapter(this, cancelReasons);
        
        busAdapter = new BusCancelReasonAdapter(this, busCancelReasons);
        
        if(isBus)
        {
        	lv_reason_show.setAdapter(busAdapter);
        }
        else
        {
        	lv_reason_show.setAdapter(adapter);
        }
        
        if(isBus)
        {
        	// The bus flow reads orderId as an int extra, while the other flow reads it as a
        	// string extra.
        	busOrderId = this.getIntent().getIntExtra("orderId", -1);
        }
        else
        {
	        returnCode = this.getIntent().getStringExtra("returnCode");
	        charteredNo = this.getIntent().getStringExtra("orderNo");
	        orderId = this.getIntent().getStringExtra("orderId");
	        cancelType = this.getIntent().getStringExtra("cancelType");
	        serviceType = this.getIntent().getStringExtra("orderType");
	        // A missing or empty orderType falls back to "8", which is then passed to
	        // Constants.cancelMkOrder after a successful cancel.
	        if (serviceType == null || serviceType.equals("")) {
	            serviceType = "8";
	        }
        }

    }

    /**
     * 解决ScrollView和ListVeiw之间的冲突
     * 
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Nothing to measure without an adapter, so the current height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A zero measure spec on both axes is UNSPECIFIED, so each row reports its natural
            // height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows; example: three rows of 100 pixels with a 2-pixel divider
        // give 300 + 2 * 2 = 304, and an empty list gives 0 because Math.max stops a negative
        // divider count.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void initListener() {
        tv_reason_submit.setOnClickListener(this);
        iv_cancel_reason_back.setOnClickListener(this);
        // A row tap makes that row the only selected one, so submit later finds at most one
        // selected entry.
        lv_reason_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	if(isBus)
            	{
            		for (int i = 0; i < busAdapter.mList.size(); i++) {
                        if (i == position) {
                        	busAdapter.mList.get(i).selected = true;
                        } else {
                        	busAdapter.mList.get(i).selected = false;
                        }
                    }
                    busAdapter.notifyDataSetChanged();
                    // Typed text would override a selected row on submit, so it is cleared;
                    // afterTextChanged only clears selections when text remains, so this empty
                    // reset keeps the new selection.
                    if (edt_reason_input.getText().length() > 0) {
                    	edt_reason_input.setText("");
                    }
            	}
            	else
            	{
	                for (int i = 0; i < adapter.mList.size(); i++) {
	                    if (i == position) {
	                        adapter.mList.get(i).selected = true;
	                    } else {
	                        adapter.mList.get(i).selected = false;
	                    }
	                }
	                adapter.notifyDataSetChanged();
	                if (edt_reason_input.getText().length() > 0) {
	                    edt_reason_input.setText("");
	                }
            	}

            }
        });

        // The watcher and the root layout listener are attached here, after initView has looked up
        // both views.
        edt_reason_input.addTextChangedListener(watcher);
        rl_cancel_reason_root.addOnLayoutChangeListener(this);

    }

    @Override
    public void initOthers() {

    }

    private void getCancelReason() {
        // The query uses PassengerUtils.orderId, not the orderId extra read in initData.
        PassengerApi.queryCancelReasonList(PassengerUtils.orderId, new RequestCallback() {

            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    Gson gson = new Gson();
                    TypeToken<CancelReason> typeToken = new TypeToken<CancelReason>() {
                    };

                    cancelReason = gson.fromJson(obj.toString(), typeToken.getType());

                    // Only a returnCode of "0" with a non-null list adds rows; other codes and a
                    // null list leave the list as it was without a message.
                    if (cancelReason.returnCode != null && cancelReason.returnCode.equals("0")) {
                        if (cancelReason.list != null) {
                            // Rows are appended, so a second successful response would duplicate
                            // them; after the change the ListView is resized to its full content
                            // height to sit inside the ScrollView.
                            cancelReasons.addAll(cancelReason.list);
                            adapter.notifyDataSetChanged();
                            setListViewHeightBasedOnChildren(lv_reason_show);
                        }
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                MyHelper.showToastNomal(CancelReasonActivity.this, Constants.returnCode("999"));
            }

        });

    }
    
    /**
     * Sends an empty parameter map to the bus reasons endpoint and fills busCancelReasons from the
     * response data array.
     */
    private void getBusCancelReason() {
    	
    	Map<String, String> params = new HashMap<String, String>();
        String action = "/order/cancel/reasons";

        BusHttpRequestHelper.request(action, params, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject obj) {

                int responseCode = BusHttpRequestHelper.getResponseCode(obj);
                String responseMessage = BusHttpRequestHelper.getResponseMessage(obj);
                
                // A responseCode of 100000 is the only branch that parses data; any other code
                // shows the server's responseMessage.
                if(responseCode == 100000)
                {
                	Gson g = new Gson();
                    TypeToken<ArrayList<BusCancelReasonBean>> typeToken = new TypeToken<ArrayList<BusCancelReasonBean>>() {
                    };

                    JSONArray array = BusHttpRequestHelper.getData(obj);
                    // Gson reads the data array into a typed ArrayList through the TypeToken's
                    // captured generic type.
                    ArrayList<BusCancelReasonBean> list = g.fromJson(array.toString(), typeToken.getType());
                    busCancelReasons.addAll(list);
                    busAdapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(lv_reason_show);
                }
                else
                {
                	MyHelper.showToastNomal(CancelReasonActivity.this, responseMessage);
                }
            }

            @Override
            public void onFailure(String fail) {
                MyHelper.showToastNomal(CancelReasonActivity.this, Constants.returnCode("999"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_cancel_reason_back:
            this.finish();
            break;
        case R.id.tv_reason_submit:
            // Taps less than three seconds after the last accepted one are ignored; clickTime is
            // updated even if no reason is chosen, so a retry must also wait out the gate.
            if ((System.currentTimeMillis() - clickTime) > 3 * 1000) {
                clickTime = System.currentTimeMillis();
                try {
                    // Typed text takes priority over any selected row and is sent with reason id
                    // 0.
                    if (edt_reason_input.getText().length() > 0) {
                    	if(isBus)
                    	{
                    		String season = edt_reason_input.getText().toString();
                    		
                    		busCancelOrder(0, season);
                    	}
                    	else
                    	{
	                        // Only the non-bus request gets URL-encoded UTF-8 text; the bus
	                        // request receives the raw string. cancelType must be an integer
	                        // string, since the catch below only covers the encoding exception.
	                        String season = URLEncoder.encode(edt_reason_input.getText().toString(), "UTF-8");
                            // 调用取消接口
	                        cancelOrder(0, season, Integer.parseInt(cancelType));
                    	}
                    } else {
                    	
                    	if(isBus)
                    	{
                    		BusCancelReasonBean busCancelReasonBean = null;
                    		// The loop keeps the last selected entry; with the single-selection
                    		// rule from the row tap that is the only one.
                    		for (int i = 0; i < busCancelReasons.size(); i++) {
                                if (busCancelReasons.get(i).selected) {
                                	busCancelReasonBean = busCancelReasons.get(i); 
                                }
                            }

                            // With no typed text and no selected row, a toast asks the user to
                            // choose a reason and no request is sent.
                            if (busCancelReasonBean != null) {
                            	busCancelOrder(busCancelReasonBean.id, busCancelReasonBean.season);
                            } 
                            else 
                            {
                                MyHelper.showToastNomal(this, "请选择取消原因！");
                            }
                    	}
                    	else
                    	{
                            CancelReason.ListEntity listEntity = null;
                            for (int i = 0; i < cancelReasons.size(); i++) {
                                if (cancelReasons.get(i).selected) {
                                    listEntity = cancelReasons.get(i);
                                }
                            }
    
                            if (listEntity != null) {
                                // The reason text from the list entry is URL-encoded the same way
                                // as typed text before sending.
                                String season = URLEncoder.encode(listEntity.reason, "UTF-8");
                                cancelOrder(listEntity.reasonId, season, Integer.parseInt(cancelType));
                            } else {
                                MyHelper.showToastNomal(this, "请选择取消原因！");
                            }
                    	}
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            break;

        default:
            break;
        }

    }

    /**
     * 取消叫车操作
     */
    private void cancelOrder(int reasonId, String season, int cancelType) {
        // The indeterminate progress dialog is shown before the request and dismissed in either
        // callback.
        final ProgressDialog show = ProgressDialog.show(this, "", "正在提交，请稍后！", true);
        PassengerApi.cancelOrder(PassengerUtils.orderId, charteredNo, reasonId, season, cancelType,
                new RequestCallback() {

                    @Override
                    public void onSuccess(Object obj) {
                        if (obj != null) {
                            if (show.isShowing()) {
                                show.dismiss();
                            }
                            // The success payload is cast to JSONObject, and its returnCode string
                            // picks the outcome below.
                            JSONObject jo = (JSONObject) obj;
                            try {
                                String returnCode = jo.getString("returnCode");
                                switch (returnCode) {
                                case "0":
                                    setResult(Activity.RESULT_OK);
                                    // An order number containing "C" selects the four-argument
                                    // cancelMkOrder overload with true; both calls pass whether
                                    // the number contains "B".
                                    if(!charteredNo.contains("C")){
                                        Constants.cancelMkOrder(CancelReasonActivity.this, serviceType,
                                                charteredNo.contains("B"));
                                    } else {
                                        Constants.cancelMkOrder(CancelReasonActivity.this, serviceType,
                                                charteredNo.contains("B"), true);
                                    }
                                    finish();
                                    break;
                                case "1":
                                    MyHelper.showToastNomal(CancelReasonActivity.this, "网络异常,请检查您的网络设置");
                                    break;
                                case "113":
                                    MyHelper.showToastNomal(CancelReasonActivity.this, "该订单无法取消！");
                                    break;
                                // Code "167" shows its message, always uses the four-argument
                                // cancelMkOrder with true, and still closes with RESULT_OK.
                                case "167":
                                    MyHelper.showToastNomal(CancelReasonActivity.this, "请求成功,预付订金稍后将退还到您的信用卡中！");
                                    Constants.cancelMkOrder(CancelReasonActivity.this, serviceType,
                                            charteredNo.contains("B"), true);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                    break;
                                // Code "192" shows its message and then follows the same steps as
                                // "0": result, cancelMkOrder by the "C" check, and finish.
                                case "192":
                                    MyHelper.showToastNomal(CancelReasonActivity.this, "您取消指定司机订单，指定司机功能暂时无法使用");
                                    setResult(Activity.RESULT_OK);
                                    if(!charteredNo.contains("C")){
                                        Constants.cancelMkOrder(CancelReasonActivity.this, serviceType,
                                                charteredNo.contains("B"));
                                    } else {
                                        Constants.cancelMkOrder(CancelReasonActivity.this, serviceType,
                                                charteredNo.contains("B"), true);
                                    }
                                    finish();
                                    break;
                                // Any other code, including "1" and "113" above which keep the
                                // screen open, leaves the screen open with the text that
                                // Constants.returnCode gives for it.
                                default:
                                    MyHelper.showToastNomal(CancelReasonActivity.this, Constants.returnCode(returnCode));
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String fail) {
                        // Transport failure closes the dialog and shows the text for code "999";
                        // the screen stays open so the user can retry after the click gate.
                        if (show.isShowing()) {
                            show.dismiss();
                        }
                        Toast.makeText(CancelReasonActivity.this, Constants.returnCode("999"), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    /**
     * Posts the bus cancellation with the order id from initData, the reason id (0 for typed text)
     * and the reason text, all as strings.
     */
    private void busCancelOrder(int reasonId, String season) {
    	
    	final ProgressDialog show = ProgressDialog.show(this, "", "正在提交，请稍后！", true);
    	
    	Map<String, String> params = new HashMap<String, String>();
        String action = "/passenger/cancel/order";

        // Values are sent as strings, so an order id missing from the intent goes out as "-1".
        params.put("orderId", busOrderId + "");
        params.put("cancelReasonId", reasonId + "");
        params.put("reason", season + "");

        BusHttpRequestHelper.request(action, params, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject obj) {

                if (show.isShowing()) {
                    show.dismiss();
                }
                
                try {
					int responseCode = obj.getInt("responseCode");
					String responseMessage = obj.getString("responseMessage");
					
					// 100000 is the only response code that closes the screen with RESULT_OK;
					// other codes show the server message and keep the screen open.
					if(responseCode == 100000)
					{
						CancelReasonActivity.this.setResult(Activity.RESULT_OK);
						CancelReasonActivity.this.finish();
					}
					else
					{
                    	MyHelper.showToastNomal(CancelReasonActivity.this, responseMessage);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }

            @Override
            public void onFailure(String fail) {

                // The dialog is dismissed here as well so a failed request does not leave the
                // screen blocked.
                if (show.isShowing()) {
                    show.dismiss();
                }
                
                MyHelper.showToastNomal(CancelReasonActivity.this, Constants.returnCode("999"));
            }
        });
    }

    /**
     * Set while the watcher restores the previous text, so the nested callbacks that setText
     * triggers skip the snapshot and the check.
     */
    private boolean resetText;
    private int     cursorPos;
    private String  tmp;
    // 允许的输入：字母、数字、汉字、空白、标点，以及邮箱和常见网址片段
    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|\\s|\\p{Punct}|[\uff00-\uffef]){2,}" + "|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?" // 匹配邮箱       
            + "|[wap.]{4}"     // 匹配wap.
            + "|[www.]{4}"     // www.
            + "|[blog.]{5}"    // blog.
            + "|[bbs.]{4}"     // bbs.
            + "|[.com]{4}"     // .com  
            + "|[.cn]{3}"      // .cn
            + "|[.net]{4}"     // .net
            + "|[.org]{4}"     // .org  
            + "|[http://]{7}"  // http:// 
            + "|[ftp://]{6}$";  // ftp://
    
    /**
     * Compiled once for the watcher; matches() needs the whole inserted span to fit one
     * alternative, so the first alternative accepts two or more characters, each a letter, digit,
     * whitespace, punctuation mark or one in the two listed Unicode ranges.
     */
    private Pattern pattern = Pattern.compile("^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|\\s|\\p{Punct}|[\uff00-\uffef]){2,}" + "|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?" // 匹配邮箱       
                                    + "|[wap.]{4}"     // 匹配wap.
                                    + "|[www.]{4}"     // www.
                                    + "|[blog.]{5}"    // blog.
                                    + "|[bbs.]{4}"     // bbs.
                                    + "|[.com]{4}"     // .com  
                                    + "|[.cn]{3}"      // .cn
                                    + "|[.net]{4}"     // .net
                                    + "|[.org]{4}"     // .org  
                                    + "|[http://]{7}"  // http:// 
                                    + "|[ftp://]{6}$");  // ftp://
    /**
     * beforeTextChanged saves the text as it was, onTextChanged checks the inserted span and
     * restores that saved text on a mismatch, and afterTextChanged clears list selections when
     * text remains.
     */
    private TextWatcher watcher
    = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // During a restore the nested onTextChanged lands in the else branch below, which
            // clears the flag for the next real edit.
            if (!resetText) {
                // Only insertions of two or more characters at once are checked, such as a paste,
                // an input-method commit or an emoji (a surrogate pair). One typed character is kept
                // without a check.
                if (count >= 2) {
                    try {
                        // The inserted span starts at the start index given to this callback. An
                        // out-of-range index throws, and the empty catch below then keeps the
                        // text as typed.
                        CharSequence input = s.subSequence(start, start + count);
                        Matcher matcher = pattern.matcher(input.toString());
                        // Example: pasting "ok" matches the first alternative and is kept, while
                        // an emoji's surrogate pair lies outside every listed class and is rolled
                        // back.
                        if (!matcher.matches()) {
                            // The flag must be set before setText, because setText calls this
                            // watcher again at once.
                            resetText = true;
                            // The whole field is replaced with the text saved in
                            // beforeTextChanged, so the rejected insertion disappears; the cursor
                            // position is not put back here.
                            if(tmp!=null){
                                edt_reason_input.setText(tmp);
                                edt_reason_input.invalidate();
                            }
                            Toast.makeText(CancelReasonActivity.this, "不支持表情输入", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                resetText = false;
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

            // The snapshot is skipped during a restore, so tmp still holds the text from before
            // the rejected insertion.
            if (!resetText) {
                cursorPos = edt_reason_input.getSelectionEnd();
                // 这里用s.toString()而不直接用s是因为如果用s，
                // 那么，tmp和s在内存中指向的是同一个地址，s改变了，tmp也就改变了，那么表情过滤就失败了
                try {
                    tmp = s.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 输入文字后，reason radio全部取消
            if (s.length() > 0) {
            	
            	// Typing clears every row selection in the active list so typed text and a
            	// selected row are never both set.
            	if(isBus)
            	{
                    if (busCancelReasons != null) {
                        if (busCancelReasons.size() > 0) {
                            for (int i = 0; i < busCancelReasons.size(); i++) {
                                busCancelReasons.get(i).selected = false;
                            }
                        }
                    }
                    
                    busAdapter.notifyDataSetChanged();
            	}
            	else
            	{
                    // The null checks cover typing before the reasons response has arrived.
                    if (cancelReason != null) {
                        if (cancelReason.list != null) {
                            if (cancelReason.list.size() > 0) {
                                for (int i = 0; i < cancelReason.list.size(); i++) {
                                    cancelReason.list.get(i).selected = false;
                                }
                            }
                        }
                    }
                    
                    adapter.notifyDataSetChanged();
            	}

            }
        }

    };

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Both bottoms must be non-zero to skip the first layout pass; example: with a 640
        // threshold, a bottom going from 1800 to 1000 is a shrink of 800 and hides the submit
        // button.
        if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight)) {
            tv_reason_submit.setVisibility(View.GONE);
        } else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight)) {

            // A growth of more than the threshold, such as 1000 back to 1800, shows the button
            // again; smaller changes leave it as it is.
            tv_reason_submit.setVisibility(View.VISIBLE);
        }

    }

}
