/*
 * Lets the user fill in the expiry date of a stored credit card and submit it again. initData
 * fetches the card info and shows its number. Tapping the expiry field opens a month/year picker
 * popup that writes the date as MMYY, and submit sends that text with PassengerUtils.orderId and
 * closes the screen on returnCode "0". A help icon opens an explanation popup. Both popups dim the
 * window to half opacity while open and restore it when closed.
 */
package com.dalrelin.paxapp.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.entity.CreditCardEntity;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.helper.MyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletionCreditCardActivity extends BaseActivity implements View.OnClickListener {

	/** 信用卡补充输入的区域 */
	private LinearLayout mLayoutCcaddContent = null;
	private TextView tv_completion_credit_no;
    /**
     * Holds the chosen expiry text; submit sends whatever text this view holds, as it is.
     */
    private TextView tv_completion_credit_use;
    private ImageView iv_completion_credit_show;
    private TextView tv_completion_submit;
    private ImageView iv_completion_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_compeltion_credit_card);
		super.onCreate(savedInstanceState);
	}

    @Override
    public void initView() {
		mLayoutCcaddContent = (LinearLayout) findViewById(R.id.ll_completion_container);
        tv_completion_credit_no = (TextView) findViewById(R.id.tv_completion_credit_no);
        tv_completion_credit_use = (TextView) findViewById(R.id.tv_completion_credit_use);
        tv_completion_submit = (TextView) findViewById(R.id.tv_completion_submit);
        iv_completion_credit_show = (ImageView) findViewById(R.id.iv_completion_credit_show);
        iv_completion_back = (ImageView) findViewById(R.id.iv_completion_back);
    }

    @Override
    public void initData() {
        // Only a non-null reply is read: returnCode "0" shows c_cardId, and any other code is
        // turned into a toast through Constants.returnCode.
        PassengerApi.getCreditCardInfo(new ResultCallback() {
            @Override
            public void result(Object obj) {

                CreditCardEntity entity = (CreditCardEntity) obj;
                if (obj != null){
                    if (entity.returnCode.equals("0") ){
                        tv_completion_credit_no.setText(entity.c_cardId);
                    }else{
                        MyHelper.showToastNomal(CompletionCreditCardActivity.this, Constants.returnCode(entity.returnCode));
                    }
                }
            }
        });
    }

    @Override
    public void initListener() {
        iv_completion_credit_show.setOnClickListener(this);
        iv_completion_back.setOnClickListener(this);
		tv_completion_credit_use.setOnClickListener(this);
        tv_completion_submit.setOnClickListener(this);
    }

    @Override
    public void initOthers() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_completion_back:
                finish();
                break;
            case R.id.tv_completion_submit:
                // The reply is read as a JSONObject. On "0" a toast asks the user to pay again and
                // the screen closes. Other codes are mapped through Constants.returnCode, and a
                // missing returnCode key lands in the JSONException branch with a failure toast.
                PassengerApi.updateCreditCard(PassengerUtils.orderId, tv_completion_credit_use.getText().toString(), new ResultCallback() {
                    @Override
                    public void result(Object obj) {
                        if (obj != null){
                            JSONObject object = (JSONObject)obj;
                            try {
                                String returnCode = object.getString("returnCode");
                                if (returnCode.equals("0")){
                                    MyHelper.showToastNomal(CompletionCreditCardActivity.this, "补全信息成功，请重新付款!");
                                    finish();
                                }else{
                                    MyHelper.showToastNomal(CompletionCreditCardActivity.this,Constants.returnCode(returnCode));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyHelper.showToastNomal(CompletionCreditCardActivity.this, "补全信息失败，请稍后重试!");
                            }
                        }
                    }
                });
                break;
			case R.id.iv_completion_credit_show:

				// The help popup fills the window and is focusable with a background set, so its
				// OK button or the back key closes it, and the dismiss listener brings back full
				// opacity.
				final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.pop_ccadd, null);
				// 各种控件属性获取
				TextView title = (TextView) view.findViewById(R.id.ccaddpop_text_title);
				TextView desc = (TextView) view.findViewById(R.id.ccaddpop_text_desc);
				ImageView image = (ImageView) view.findViewById(R.id.ccaddpop_image);
				// 控件显示内容更新
				title.setText("什么是有效期?");
				desc.setText("卡正面的月/年,如图为2018年01月");
				image.setImageResource(R.drawable.icon_exp);
				// 创建PopuwindowView
				final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, true);
				pop.setBackgroundDrawable(new BitmapDrawable());
				// 使其最外层可以被点击
				pop.setOutsideTouchable(true);
				// 使其聚集
				pop.setFocusable(true);
				// 设置其被创建的位置
				pop.showAtLocation(mLayoutCcaddContent, Gravity.BOTTOM, 0, 0);
				// 设置点击显示各种布局的透明度
				backgroundAlpha(0.5f);
				pop.update();
				pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						backgroundAlpha(1.0f);
					}
				});
				// The OK button restores the opacity itself before dismissing, and the dismiss
				// listener does the same, so every way of closing ends at alpha 1.0.
				view.findViewById(R.id.ccaddpop_text_ok).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						backgroundAlpha(1.0f);
						pop.dismiss();
					}
				});
				break;
			case R.id.tv_completion_credit_use:
				LayoutInflater inflaterDate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View viewDate = inflaterDate.inflate(R.layout.pop_ccadd_date, null);
				// 各种控件属性获取
				final NumberPicker month = (NumberPicker) viewDate.findViewById(R.id.ccaddpopdate_number_month);
				final NumberPicker year = (NumberPicker) viewDate.findViewById(R.id.ccaddpopdate_number_year);
				// 控件显示内容更新
				month.setMinValue(1);
				month.setMaxValue(12);
				year.setMinValue(2005);
				year.setMaxValue(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 10);
				month.setValue(1);
				year.setValue(2015);
				// 创建PopuwindowView
				final PopupWindow pop1 = new PopupWindow(viewDate, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, true);
				pop1.setBackgroundDrawable(new BitmapDrawable());
				// 使其最外层可以被点击
				pop1.setOutsideTouchable(true);
				// 使其聚集
				pop1.setFocusable(true);
				// 设置其被创建的位置
				pop1.showAtLocation(mLayoutCcaddContent, Gravity.BOTTOM, 0, 0);
				// 设置点击显示各种布局的透明度
				backgroundAlpha(0.5f);
				pop1.update();
				pop1.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						backgroundAlpha(1.0f);
					}
				});
				viewDate.findViewById(R.id.ccaddpopdate_text_ok).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The choice is written as a two-digit month followed by a two-digit year:
						// month 3 and year 2027 give "0327".
						tv_completion_credit_use.setText(getMonth(month.getValue()) + getYear(year.getValue()));
						backgroundAlpha(1.0f);
						pop1.dismiss();
					}
				});
				break;
				default:
					break;
        }
    }
	/**
	 * Sets the whole window's alpha through its layout attributes: 0.5 dims it while a popup is
	 * up, and 1.0 restores it.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	/**
	 * Pads single-digit months with a leading zero, so 7 becomes "07" and 11 stays "11".
	 */
	private String getMonth(int value){
		String ret = null;
		if(value<10){
			ret = "0"+value;
		}else{
			ret = ""+value;
		}
		return ret;
	}
	/**
	 * Keeps characters 2 and 3 of the year as text, which are the last two digits of any
	 * four-digit year the picker allows: 2026 gives "26".
	 */
	private String getYear(int value){
		String ret = value+"";
		ret = ret.substring(2, 4);
		return ret;
	}
}
