/*
 * Binds a card in two steps. The code button runs checkCardNo, which chains into getDynCode;
 * getDynCode stores the bank's token and storable number. The bind button then sends the fields,
 * those two values and the typed code through bind. The loading dialog opened in checkCardNo stays
 * up across the chained getDynCode call and is closed by whichever step ends the chain. A
 * successful bind hands the entity back as RESULT_OK and closes the screen.
 */
package com.valmetor.gbpassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalrelin.paxapp.activity.BaseActivity;
import com.dalrelin.paxapp.bean.BindingCardCountEntity;
import com.dalrelin.paxapp.helper.MyHelper;
import com.valmetor.gbpassenger.entity.CreditCardEntity;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.DialogHelper;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.ResultCallback;

/**
 * 添加信用卡: the card's number, holder, ID number, expiry (MMYY), CVV2 and phone. "获取验证码"
 * checks the number (a card bound to another account is refused) and has the bank send a code;
 * "绑定" binds the card with that code and returns it to the caller under
 * Constants.INTENT_CREDITCARD.
 */
public class CreditCardAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText etCardNo, etName, etId, etExpired, etCvv2, etPhone, etCode;
    private DialogHelper mDialog;
    /** From the bank once the code is sent; binding needs both. */
    private String bankToken, storableCardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_credit_card_add);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mDialog = new DialogHelper(this);
        etCardNo = (EditText) findViewById(R.id.et_card_add_no);
        etName = (EditText) findViewById(R.id.et_card_add_name);
        etId = (EditText) findViewById(R.id.et_card_add_id);
        etExpired = (EditText) findViewById(R.id.et_card_add_expired);
        etCvv2 = (EditText) findViewById(R.id.et_card_add_cvv2);
        etPhone = (EditText) findViewById(R.id.et_card_add_phone);
        etCode = (EditText) findViewById(R.id.et_card_add_code);
        findViewById(R.id.iv_card_add_back).setOnClickListener(this);
        findViewById(R.id.btn_card_add_get_code).setOnClickListener(this);
        findViewById(R.id.btn_card_add_bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_card_add_back:
                finish();
                break;
            case R.id.btn_card_add_get_code:
                // Every card field must be non-empty after trimming before any request goes out;
                // the code field is not needed yet.
                if (TextUtils.isEmpty(text(etCardNo)) || TextUtils.isEmpty(text(etName)) || TextUtils.isEmpty(text(etId))
                        || TextUtils.isEmpty(text(etExpired)) || TextUtils.isEmpty(text(etCvv2)) || TextUtils.isEmpty(text(etPhone))) {
                    MyHelper.showToastNomal(this, "请完整填写信用卡信息");
                } else {
                    checkCardNo();
                }
                break;
            case R.id.btn_card_add_bind:
                // A null token means no code request has succeeded on this screen, so binding is
                // refused.
                if (bankToken == null) {
                    MyHelper.showToastNomal(this, "请先获取验证码");
                } else if (TextUtils.isEmpty(text(etCode))) {
                    MyHelper.showToastNomal(this, "请输入验证码");
                } else {
                    bind();
                }
                break;
        }
    }

    /**
     * Trimming makes a field of only spaces count as empty and sends values without their
     * surrounding spaces.
     */
    private static String text(EditText et) {
        return et.getText().toString().trim();
    }

    private void checkCardNo() {
        mDialog.showLoading(Constants.MESSAGE_PROGRESS);
        PassengerApi.checkCreditCardNo(text(etCardNo), new ResultCallback() {
            @Override
            public void result(Object obj) {
                // A malformed answer comes back as a CreditCardEntity error.
                String code = obj instanceof BindingCardCountEntity ? ((BindingCardCountEntity) obj).returnCode : "999";
                // Any code but "0", including the "999" given to an answer of another type, closes
                // the dialog and shows the message Constants.returnCode maps it to.
                if (!"0".equals(code)) {
                    mDialog.dismissLoading();
                    MyHelper.showToastNomal(CreditCardAddActivity.this, Constants.returnCode(code));
                } else if (((BindingCardCountEntity) obj).count > 0) {
                    mDialog.dismissLoading();
                    MyHelper.showToastNomal(CreditCardAddActivity.this, "该信用卡已与其他账号绑定");
                } else {
                    // For a free card the dialog stays open and the code request starts at once.
                    getDynCode();
                }
            }
        });
    }

    /**
     * Opens no dialog of its own, because the one from checkCardNo is still showing.
     */
    private void getDynCode() {
        PassengerApi.getDynCode(text(etCardNo), text(etCvv2), text(etName), text(etId), text(etPhone), text(etExpired),
                new ResultCallback() {
                    @Override
                    public void result(Object obj) {
                        mDialog.dismissLoading();
                        CreditCardEntity entity = (CreditCardEntity) obj;
                        // Only a success stores the token and storable number. A failure leaves
                        // values from any earlier success in place.
                        if ("0".equals(entity.returnCode)) {
                            bankToken = entity.c_bankToken;
                            storableCardNo = entity.c_storableCardNo;
                            MyHelper.showToastNomal(CreditCardAddActivity.this, "验证码已发送");
                        } else if (entity.c_returnTextMessage != null) {
                            MyHelper.showToastNomal(CreditCardAddActivity.this, entity.c_returnTextMessage);
                        } else {
                            MyHelper.showToastNomal(CreditCardAddActivity.this, Constants.returnCode(entity.returnCode));
                        }
                    }
                });
    }

    private void bind() {
        mDialog.showLoading(Constants.MESSAGE_PROGRESS);
        // The fields are read again here, so the request carries their current contents together
        // with the values from the last successful code request.
        PassengerApi.bindCreditCard(text(etCardNo), text(etCvv2), text(etName), text(etId), text(etExpired), text(etPhone),
                storableCardNo, text(etCode), bankToken, new ResultCallback() {
                    @Override
                    public void result(Object obj) {
                        mDialog.dismissLoading();
                        CreditCardEntity entity = (CreditCardEntity) obj;
                        if ("0".equals(entity.returnCode)) {
                            // The whole entity is the result extra, so the caller gets the bound
                            // card's details.
                            setResult(Activity.RESULT_OK, new Intent().putExtra(Constants.INTENT_CREDITCARD, entity));
                            finish();
                        } else if ("109".equals(entity.returnCode)) {
                            MyHelper.showToastNomal(CreditCardAddActivity.this, entity.c_returnTextMessage);
                        } else {
                            MyHelper.showToastNomal(CreditCardAddActivity.this, Constants.returnCode(entity.returnCode));
                        }
                    }
                });
    }
}
