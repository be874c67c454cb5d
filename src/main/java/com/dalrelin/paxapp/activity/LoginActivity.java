/*
 * Signs a passenger in with a phone number and a six-character SMS code. Tapping resend calls
 * getVal; if the server answers "202", an image-code popup opens, and confirming it runs
 * validateCodeImage, which calls getVal again once the image code is accepted. A "0" reply to
 * getVal starts a countdown: LoginRunnable sends LoginHandler an empty message once a second, and
 * the handler counts countNum down and sets canGetVal. The login button is enabled by the two text
 * watchers. A successful login stores the user in PaxApp, saves phone and token to
 * SharedPreferences, broadcasts Constants.LOGIN_IN and finishes the activity.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.activity.UserProtocol;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.ContainsEmojiEditText;
import com.valmetor.gbpassenger.utils.FormValidUtils;
import com.valmetor.gbpassenger.utils.DeviceUtils;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.valmetor.gbpassenger.utils.ViewUtils;
import com.dalrelin.paxapp.bean.UserBean;
import com.dalrelin.paxapp.helper.MyHelper;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_login_phone_num;
    private EditText et_login_vai_num;
    private TextView tv_login_resend_vai;
    private TextView tv_login_login;
    private TextView tv_login_legal;
    private PopupWindow popupWindow;
    private LinearLayout pop_view;
    private ImageView iv_login_code;
    private TextView tv_login_title;
    private ContainsEmojiEditText edt_login_input;
    private TextView tv_login_cancel;
    private ProgressDialog dialog;
    private TextView tv_login_sure;

    /**
     * Created during construction, which happens on the main thread, so its messages and posted
     * runnables run there. It serves both the countdown ticks and the delayed focus request.
     */
    private LoginHandler loginHandler = new LoginHandler(this);
    private LoginRunnable loginRunnable = new LoginRunnable();
    /**
     * Loop flag for LoginRunnable; onDestroy clears it so the countdown thread leaves its loop.
     */
    private boolean loginThread = true;
    /**
     * Seconds left before another SMS code may be requested. LoginHandler lowers it by one per
     * tick, and startCountNum puts it back to 90 on a repeat send.
     */
    private int countNum = 90;
    /**
     * Set by the text watchers; read both by the login click handler and by refreshLoginBtn for
     * the button colours.
     */
    private boolean canClickLogin = false;
    /**
     * While false, resend taps are ignored without any message; LoginHandler sets it back to true
     * when countNum reaches zero.
     */
    private boolean canGetVal = true;
    /**
     * Whether the countdown thread has been started, so each activity instance starts at most one.
     */
    private boolean startCount;
    /**
     * Fallback city sent with code and login requests when the lookup in initData fails.
     */
    private String cityId = "44";
    private String pushID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the findViewById lookups in initView can
        // find their views.
        setContentView(R.layout.activity_login_java);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        et_login_phone_num = (EditText) findViewById(R.id.et_login_phone_num);
        et_login_vai_num = (EditText) findViewById(R.id.et_login_vai_num);
        tv_login_resend_vai = (TextView) findViewById(R.id.tv_login_resend_vai);
        tv_login_login = (TextView) findViewById(R.id.tv_login_login);
        tv_login_legal = (TextView) findViewById(R.id.tv_login_legal);

        // The popup content is inflated once with no parent and reused by every popup
        // showPopWindow creates. Its children are therefore looked up on pop_view, not on the
        // activity.
        pop_view = (LinearLayout) getLayoutInflater().inflate(R.layout.pop_login_code, null);
        iv_login_code = (ImageView) pop_view.findViewById(R.id.iv_login_code);
        tv_login_title = (TextView) pop_view.findViewById(R.id.tv_login_title);
        edt_login_input = (ContainsEmojiEditText) pop_view.findViewById(R.id.edt_login_input);
        tv_login_cancel = (TextView) pop_view.findViewById(R.id.tv_login_cancel);
        tv_login_sure = (TextView) pop_view.findViewById(R.id.tv_login_sure);
    }

    @Override
    public void initData() {
        super.initData();
        try {
            // pushID is assigned before the city lookup, so it keeps its value if the lookup
            // throws. A missing city entry or a failed lookup leaves cityId at "44".
            pushID = PaxApp.instance.getRegId();
            cityId = PaxApp.instance.cityByName.get(PaxApp.instance.cityName).cityId;
        } catch (Exception e) {
            e.printStackTrace();
            cityId = "44";
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        tv_login_legal.setOnClickListener(this);
        tv_login_login.setOnClickListener(this);
        tv_login_resend_vai.setOnClickListener(this);
        iv_login_code.setOnClickListener(this);
        tv_login_cancel.setOnClickListener(this);
        tv_login_sure.setOnClickListener(this);
        // Both watchers apply the same rule, so editing either field re-evaluates the button. For
        // example, an 11-character phone with a 5-character code stays disabled, and typing a
        // sixth code character enables it.
        et_login_vai_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (LoginActivity.this.et_login_vai_num.getText().length() == 6 &&
                            LoginActivity.this.et_login_phone_num.length() == 11) {
                        canClickLogin = true;
                        refreshLoginBtn();
                    } else {
                        canClickLogin = false;
                        refreshLoginBtn();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        et_login_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (LoginActivity.this.et_login_vai_num.getText().length() == 6 &&
                            LoginActivity.this.et_login_phone_num.length() == 11) {
                        canClickLogin = true;
                        refreshLoginBtn();
                    } else {
                        canClickLogin = false;
                        refreshLoginBtn();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initOthers() {
        super.initOthers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_resend_vai:
                //获取验证码
                if (FormValidUtils.isPhoneNumberValid(et_login_phone_num.getText().toString())) {
                    if (canGetVal) {
                        if (dialog == null) {
                            dialog = ProgressDialog.show(this, "", "", true);
                        } else {
                            dialog.show();
                        }
                        getVal(et_login_phone_num.getText().toString(), pushID, cityId);
                    }
                } else {
                    MyHelper.showToastNomal(this, "请输入合法手机号");
                }
                break;

            case R.id.tv_login_login:
                //登录
                if (canClickLogin) {
                    if (FormValidUtils.isPhoneNumberValid(et_login_phone_num.getText().toString())) {
                        if (canClickLogin) {
                            if (dialog == null) {
                                dialog = ProgressDialog.show(this, "", "", true);
                            } else {
                                dialog.show();
                            }
                            login(et_login_phone_num.getText().toString(), et_login_vai_num.getText().toString());
                        }
                    } else {
                        MyHelper.showToastNomal(this, "请输入合法手机号");
                    }
                }

                break;

            case R.id.tv_login_legal:
                //goto 法律文件
                goLegalPage();
                break;

            case R.id.iv_login_code:
                // Tapping the image fetches a fresh image code for the same phone number.
                getValCodImg();
                //get image from server
                break;

            case R.id.tv_login_cancel:
                closePop();
                break;

            case R.id.tv_login_sure:
                // Shows progress while the typed image code is checked; the callbacks in
                // validateCodeImage dismiss it.
                if (dialog == null) {
                    dialog = ProgressDialog.show(this, "", "", true);
                } else {
                    dialog.show();
                }
                validateCodeImage();
                //验证验证码
                break;

        }
    }

    /**
     * 获取验证码图片
     */
    private void getValCodImg() {
        // The success result is taken as raw image bytes, decoded to a Bitmap and shown with
        // rounded corners. On failure the previous image stays.
        PassengerApi.createValidateCodeImage(et_login_phone_num.getText().toString(), new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    try {
                        byte[] b = (byte[]) obj;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        iv_login_code.setImageBitmap(ViewUtils.getRoundedCornerBitmap(bitmap));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String fail) {

            }
        });

    }


    /**
     * 弹窗输入框的验证码
     */
    private void validateCodeImage() {
        // Whitespace around the typed code is trimmed before sending.
        String code = edt_login_input.getText().toString().trim();
        PassengerApi.validateCodeImage(et_login_phone_num.getText().toString(), code, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String returnCode = ((JSONObject) obj).getString("returnCode");
                    String msg = ((JSONObject) obj).optString("msg");
                    // "0" means the image code was accepted. The popup is reset and the SMS code
                    // is requested again; getVal's success path then closes the popup. Any other
                    // code shows an error title, loads a new image and toasts the server's msg.
                    if ("0".equals(returnCode)) {
                        tv_login_title.setText("请输入图中字符");
                        edt_login_input.setText("");
                        getVal(et_login_phone_num.getText().toString(), pushID, cityId);
                    } else {
                        tv_login_title.setText("验证码错误");
                        edt_login_input.setText("");
                        getValCodImg();

                        MyHelper.showToastNomal(LoginActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String fail) {
                // A network failure only dismisses progress and toasts the text for code "999".
                // The popup stays open with its input unchanged.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyHelper.showToastCenter(LoginActivity.this, Constants.returnCode("999"));
            }
        });
    }


    /**
     * 关闭弹窗
     */
    private void closePop() {
        try {
            // popupWindow stays null until showPopWindow has run once.
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到法律页面
     */
    private void goLegalPage() {
        startActivity(new Intent(LoginActivity.this, UserProtocol.class));
    }

    /**
     * 获取登录验证码
     *
     * @param phoneNumber 用户手机号
     * @param pushID      推送注册码
     * @param cityId      当前定位城市
     */
    private void getVal(String phoneNumber, String pushID, String cityId) {
        // Device details are stored in Constants the first time APP_VERSION is found empty and
        // reused afterwards. login sends APP_MOBLE_VERSION and APP_IMEI from these fields.
        if (Constants.APP_VERSION.equals("")) {
            Constants.APP_IMEI = DeviceUtils.getDeviceId(LoginActivity.this);
            Constants.APP_VERSION = DeviceUtils.getVersionName(LoginActivity.this);
            Constants.APP_MOBLE_VERSION = DeviceUtils.getBrand() + DeviceUtils.getModel();
            Constants.APP_SYSTEM_VERSIOB = DeviceUtils.getSystemVersion();
        }
        PassengerApi.getVal(phoneNumber, pushID, cityId, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // Every server reply first schedules focus on the code field, closes any popup
                    // and dismisses progress; returnCode decides only what follows. Because the
                    // popup is closed here, case "202" always shows a new popup in place of the
                    // old one.
                    getFocus();
                    closePop();
                    dialog.dismiss();
                    String returnCode = ((JSONObject) obj).getString("returnCode");
                    switch (returnCode) {
                        // Only "0" starts or restarts the countdown. Other codes leave canGetVal
                        // unchanged, so the user can tap resend again at once.
                        case "0":
                            MyHelper.showToastNomal(LoginActivity.this, "验证码已发送，请注意查看！");
                            startCountNum();
                            break;

                        case "202":
                            showPopWindow();
                            getValCodImg();
                            break;

                        case "203":
                            MyHelper.showToastNomal(LoginActivity.this, Constants.returnCode(returnCode));
                            break;

                        default:
                            MyHelper.showToastNomal(LoginActivity.this, Constants.returnCode(returnCode));
                            break;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String fail) {
                dialog.dismiss();
                MyHelper.showToastNomal(LoginActivity.this, Constants.returnCode("999"));

            }
        });
    }

    /**
     * 软键盘自动获取焦点
     */
    private void getFocus() {
        // A posted Runnable runs as the message's callback, so LoginHandler.handleMessage is not
        // invoked and countNum is not lowered. The 100 ms delay moves the focus request past the
        // current callback.
        loginHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_login_vai_num.requestFocus();
            }
        }, 100);
    }


    /**
     * 显示图片验证码弹窗
     */
    private void showPopWindow() {
        try {
            // Skipped while the activity is finishing. Each call builds a new focusable
            // PopupWindow the size of the default display around the shared pop_view.
            if (!isFinishing()) {
                WindowManager wm = getWindowManager();
                Display display = wm.getDefaultDisplay();
                pop_view.setFocusable(true);
                pop_view.setFocusableInTouchMode(true);
                popupWindow = new PopupWindow(pop_view, display.getWidth(), display.getHeight(), true);
                popupWindow.setAnimationStyle(2131361892);
                popupWindow.setFocusable(true);

                // Returning false leaves every touch unconsumed, so it reaches the popup's own
                // views.
                pop_view.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                popupWindow.showAtLocation(pop_view, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录
     *
     * @param phoneNum 电话号
     * @param authCode 验证码
     */
    private void login(final String phoneNum, String authCode) {
        // The push id is read from PaxApp again here instead of from the pushID field set in
        // initData.
        PassengerApi.loginV30(phoneNum, authCode, Constants.APP_MOBLE_VERSION, Constants.APP_IMEI, cityId, PaxApp.instance.getRegId(), new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    dialog.dismiss();
                    String returnCode = ((JSONObject) obj).getString("returnCode");
                    Gson gson = new Gson();
                    TypeToken<UserBean> typeToken = new TypeToken<UserBean>() {
                    };
                    // "0", "136" and "117" all log the user in and finish the activity; the
                    // broadcast carries whichever of these codes came back. Any other code only
                    // toasts its text and keeps the screen open.
                    if (returnCode.equals("0")) {
                        TalkingDataAppCpa.onLogin(phoneNum);
                        // The whole response JSON is mapped onto UserBean. Its token is also
                        // copied into PassengerUtils.orderId.
                        PaxApp.instance.user = gson.fromJson(obj.toString(), typeToken.getType());
                        PassengerUtils.orderId = PaxApp.instance.user.token;
                        syncUserInfoFromPrefs();
                        sendBroadcast(new Intent(Constants.LOGIN_IN).putExtra("login", true).putExtra("returnCode", "0"));
                        SharedPreferences preferences = LoginActivity.this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("phone", PaxApp.instance.user.userName);
                        editor.putString("token", PaxApp.instance.user.token);
                        // commit writes synchronously, so phone and token are on disk before
                        // finish is called.
                        editor.commit();
                        LoginActivity.this.finish();
                    } else if (returnCode.equals("136")) {
                        parseLogin(obj, gson, typeToken, "136");
                        LoginActivity.this.finish();
                    } else if (returnCode.equals("117")) {
                        parseLogin(obj, gson, typeToken, "117");
                        LoginActivity.this.finish();
                    } else {
                        MyHelper.showToastNomal(LoginActivity.this, Constants.returnCode(returnCode));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String fail) {
                dialog.dismiss();
                MyHelper.showToastNomal(LoginActivity.this, Constants.returnCode("999"));
            }
        });
    }


    /**
     * Applies the same steps as the "0" branch of login, but puts the given returnCode in the
     * broadcast and reports the parsed userName to TalkingData. The caller finishes the activity
     * afterwards.
     */
    private void parseLogin(Object obj, Gson gson, TypeToken<UserBean> typeToken, String returnCode) {
        PaxApp.instance.user = gson.fromJson(obj.toString(), typeToken.getType());
        PassengerUtils.orderId = PaxApp.instance.user.token;
        syncUserInfoFromPrefs();
        sendBroadcast(new Intent(Constants.LOGIN_IN).putExtra("login", true).putExtra("returnCode", returnCode));
        SharedPreferences preferences = LoginActivity.this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("phone", PaxApp.instance.user.userName);
        TalkingDataAppCpa.onLogin(PaxApp.instance.user.userName);
        editor.putString("token", PaxApp.instance.user.token);
        editor.commit();
    }

    /**
     * 验证码获取倒计时
     */
    private void startCountNum() {
        // The first call starts the thread. Later calls only reset countNum, and the running
        // thread keeps ticking: a new code sent with 30 seconds left goes back to 90.
        if (!startCount) {
            new Thread(loginRunnable).start();
            startCount = !startCount;
        } else {
            countNum = 90;
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the activity directly. Each
     * message lowers countNum by one: from 90 the first tick shows 89, and at 0 the resend label
     * returns and canGetVal becomes true.
     */
    static class LoginHandler extends Handler {
        WeakReference<com.dalrelin.paxapp.activity.LoginActivity> mActivity;

        public LoginHandler(com.dalrelin.paxapp.activity.LoginActivity loginActivity) {
            mActivity = new WeakReference<>(loginActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            com.dalrelin.paxapp.activity.LoginActivity activity = mActivity.get();
            activity.countNum--;
            if (activity.countNum <= 0) {
                activity.tv_login_resend_vai.setText(activity.getResources().getString(R.string.resend));
                activity.canGetVal = true;
            } else {
                activity.canGetVal = false;
                activity.tv_login_resend_vai.setText(String.format(activity.getResources().getString(R.string.replace_second), activity.countNum));
            }
        }
    }

    class LoginRunnable implements Runnable {
        @Override
        public void run() {
            // A message is sent only while countNum is above zero, so the ticks pause at 0 until
            // startCountNum resets the count. countNum is read on this thread and written on the
            // main thread.
            while (loginThread) {
                try {
                    if (countNum > 0) {
                        loginHandler.sendEmptyMessage(0);
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ending the loop and clearing the queue also drops any pending focus runnable before the
        // activity is gone.
        loginThread = false;
        loginHandler.removeCallbacksAndMessages(null);
        PaxApp.instance.loginDialogShowing = false;
    }

    /**
     * 刷新登陆按钮状态
     */
    private void refreshLoginBtn() {
        // Only the colours change here; clicks are gated by canClickLogin itself.
        if (canClickLogin) {
            tv_login_login.setTextColor(getResources().getColor(2131492987));
            tv_login_login.setBackgroundColor(getResources().getColor(2131492962));
        } else {
            tv_login_login.setTextColor(getResources().getColor(2131492952));
            tv_login_login.setBackgroundColor(getResources().getColor(2131492916));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first. Otherwise the task moves to the background instead of
        // finishing, so back never leaves this screen open underneath.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            this.moveTaskToBack(true);
        }
    }
}
