/*
 * Collects free-text feedback, shows how many characters remain, rejects emoji-style inserts as
 * they are typed, and posts the text to the server. initView binds the views and shows the
 * starting allowance of 200. initListener attaches the click handler and the text watcher, so it
 * needs the views that initView binds. The watcher's callbacks share tmp, resetText and
 * tagTextChange: beforeTextChanged saves a copy of the text, and onTextChanged updates the counter
 * and puts the saved copy back when an inserted span fails the pattern. On confirm, non-blank text
 * goes to textSubmit, whose callback closes the screen on return code "0" and shows a message
 * otherwise.
 */
package com.dalrelin.paxapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.bean.CustomerFeedBackResponse;
import com.dalrelin.paxapp.helper.MyHelper;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerFeedBackActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;//返回
    private Button submit;//确定
    private EditText inputText;//需要输入的对象
    private Context mContext;
    private TextView limit;
    /**
     * Remaining-character count shown in the limit label; it starts at 200 and the watcher moves
     * it by each change in text length.
     */
    private int inputLimit = 200;// 设置输入长度
    private int cursorPos;
    /**
     * Copy of the text taken just before the latest change; the watcher restores it when an insert
     * is rejected.
     */
    private String tmp;
    /**
     * True while the watcher's own setText(tmp) is running, so that nested change neither saves a
     * new copy nor re-checks the text.
     */
    private boolean resetText;
    /**
     * Text length after the previous change, used to work out how far the counter moves.
     */
    private int tagTextChange = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_feed_back);
        super.onCreate(savedInstanceState);
        // Keeps this activity for the toast helpers, including those called from the network
        // callback.
        mContext = this;
    }

    @Override
    public void initView() {
        this.back = (LinearLayout) findViewById(R.id.topbar_iv_left);
        this.submit = (Button) findViewById(R.id.btn_feed_back_confirm);
        this.inputText = (EditText) findViewById(R.id.edit_input_feed_back);
        this.limit = (TextView) findViewById(R.id.tv_feed_back_limit);
        // The format string receives the remaining count, which is 200 here before any typing.
        this.limit.setText(String.format(getString(R.string.feed_back_input_limit), inputLimit));
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        inputText.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_iv_left:
                finish();
                break;
            case R.id.btn_feed_back_confirm:
                // The trimmed text is checked, so input of only spaces counts as empty and is not
                // sent; the untrimmed text is what gets submitted.
                if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
                    MyHelper.showToastCenter(mContext, getString(R.string.feed_back_alert_input_text));
                } else {
                    textSubmit();
                }
                break;
        }
    }

    /**
     * 向后台服务器提交问题
     */
    private void textSubmit() {
        // The empty, indeterminate progress dialog stays up until the callback or the offline
        // branch dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "", true);
        // With no network the request is never made and the connection-error message is shown
        // instead.
        if (!MyHelper.isNetworkConnected(this)) {
            dialog.dismiss();
            MyHelper.showToastCenter(mContext, getString(R.string.network_connect_exception));
        } else {
            try {
                PassengerApi.saveFeedBack(inputText.getText().toString(), new ResultCallback() {
                    @Override
                    public void result(Object result) {
                        dialog.dismiss();
                        // A null result is handled as a connection failure.
                        if (result != null) {
                            Gson gson = new Gson();
                            TypeToken<CustomerFeedBackResponse> typeToken = new TypeToken<CustomerFeedBackResponse>() {
                            };
                            // The string form of the result is parsed as JSON into the response
                            // bean.
                            CustomerFeedBackResponse response = gson.fromJson(result.toString(), typeToken.getType());
                            // Return code "0" means success and closes the screen; any other code
                            // is turned into a message by Constants.returnCode, and the user stays
                            // on the page.
                            if (response.returnCode.equals("0")) {
                                CustomerFeedBackActivity.this.finish();
                            } else {
                                MyHelper.showToastCenter(mContext, Constants.returnCode(response.returnCode));
                            }
                        } else {
                            MyHelper.showToastCenter(mContext, CustomerFeedBackActivity.this.getString(R.string.network_connect_exception));
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * matches() requires the whole inserted span to fit one alternative, such as two or more
     * letters, digits, CJK characters, whitespace or punctuation. Anything else, such as emoji,
     * reverts the edit.
     */
    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\\u2E80-\\u9FFF]|\\s|\\p{Punct}|[\\uFF00-\\uFFEF]){2,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
    private Pattern pattern = Pattern.compile(reg);
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, a length of 10 before and 13 now lowers the count by 3, and going from
            // 13 to 12 raises it by 1. This also runs for the watcher's own reset, which gives
            // back the count that the rejected insert took.
            if (tagTextChange < s.length()) {//字符数增加
                inputLimit -= (s.length() - tagTextChange);
                limit.setText(String.format(getString(R.string.feed_back_input_limit), inputLimit));
            } else {//字符数减小
                inputLimit += (tagTextChange - s.length());
                limit.setText(String.format(getString(R.string.feed_back_input_limit), inputLimit));
            }
            tagTextChange = s.length();
            if (!resetText) {
                // Only inserts of two or more characters at once are checked, as an emoji is two
                // (a surrogate pair); one typed character always passes.
                if (count >= 2) {
                    try {
                        // The inserted span starts at start and is count long. If the range is
                        // out of bounds, the exception is swallowed and the text is kept.
                        CharSequence subSequence = s.subSequence(start, start + count);
                        Matcher matcher = pattern.matcher(subSequence.toString());
                        // For example, pasting one emoji into 5 characters gives a count of 2 and
                        // a length of 7. The pair fails every alternative, so the text returns to
                        // the 5-character tmp and the counter returns to its earlier value.
                        if (!matcher.matches()) {
                            // The flag is set before setText because setText calls back into this
                            // watcher before it returns.
                            resetText = true;
                            //输入内容不符合规则就将文本还原为输入之前的内容
                            inputText.setText(tmp);
                            inputText.invalidate();
                            Toast.makeText(CustomerFeedBackActivity.this, "不支持表情输入", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // This change came from setText(tmp); clearing the flag turns checking back on for
                // the next edit.
                resetText = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            //这里用来记录光标位置和当前字符串
            if (!resetText) {
                try {
                    cursorPos = inputText.getSelectionEnd();
                    // 这里用s.toString()而不直接用s是因为如果用s，
                    // 那么，tmp和s在内存中指向的是同一个地址，
                    // 所以s只要变化，tmp也会随之变化，
                    // 这就导致要用到tmp的时候值不对了
                    tmp = s.toString();
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
