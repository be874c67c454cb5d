package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrelin.paxapp.activity.AccountActivity;
import com.dalrelin.paxapp.activity.AdWebViewActivity;
import com.dalrelin.paxapp.activity.ChooseGiftCouponActivity;
import com.dalrelin.paxapp.activity.CompletionCreditCardActivity;
import com.dalrelin.paxapp.activity.CouponDetailActivity;
import com.dalrelin.paxapp.activity.PostPayActivity;
import com.dalrelin.paxapp.activity.UserAccountDetailActivity;
import com.dalrelin.paxapp.bean.AvailableCouponBean;
import com.dalrelin.paxapp.home.MainActivity1;
import com.valmetor.gbpassenger.activity.CouponAty;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.utils.PassengerUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import server.DailyApi;
import server.OrderApi;
import server.PayApi;

/**
 * The payment jobs on the stand-in: credit card, WeChat pay, wallet and recharge,
 * post-pay, account and coupon details, the coupon list and choosing a coupon. Screens that only
 * order flows open are started by the host with their intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private static int phones = 0;

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @Before
    public void freshStart() {
        PassengerUtils.cityId = "";
    }

    private static PayApi pay() {
        return PayApi.of(AppHost.server);
    }

    /** A new user, logged in through the login screen. */
    private static String newUser() throws Exception {
        String phone = "137" + String.format("%08d", 2000 + phones++);
        LoginJobsTest.login(phone);
        return phone;
    }

    /** Add a card with the bank's code, see it, unbind it; unbinding again gets the server's message. */
    @Test
    public void creditCardAddViewUnbind() throws Exception {
        String phone = newUser();
        Activity cards = Robolectric.buildActivity(CreditCardActivity.class).setup().get();
        AppHost.await(() -> text(cards, R.id.cc_text_message).equals("未验证信用卡"));
        cards.findViewById(R.id.cc_text_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(cards).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(CreditCardAddActivity.class, add.intent).setup().get();
        askCode(form, "6225880112345678", phone);
        AppHost.await(() -> "验证码已发送".equals(AppHost.toast()));
        type(form, R.id.et_card_add_code, pay().dynCode(phone));
        form.findViewById(R.id.btn_card_add_bind).performClick();
        AppHost.await(form::isFinishing);
        shadowOf(cards).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("信用卡已验证 **** **** **** 5678", text(cards, R.id.cc_text_message) + " " + text(cards, R.id.cc_text_cc));
        assertEquals("6225880112345678", pay().card(phone));

        Activity again = Robolectric.buildActivity(CreditCardActivity.class).setup().get();
        AppHost.await(() -> text(again, R.id.cc_text_cc).equals("**** **** **** 5678"));
        again.findViewById(R.id.cc_btn_unwrap).performClick();
        AppHost.await(() -> "信用卡已解除绑定".equals(AppHost.toast()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.cc_text_add).getVisibility());
        assertNull(pay().card(phone));
        // The first screen still offers to unbind the card that is gone.
        cards.findViewById(R.id.cc_btn_unwrap).performClick();
        AppHost.await(() -> "您还没有绑定信用卡".equals(AppHost.toast()));
    }

    /** A card bound to another account is refused before any code; a wrong code binds nothing. */
    @Test
    public void creditCardRefusals() throws Exception {
        String first = newUser();
        Activity form = Robolectric.buildActivity(CreditCardAddActivity.class).setup().get();
        askCode(form, "4367420012349999", first);
        AppHost.await(() -> "验证码已发送".equals(AppHost.toast()));
        type(form, R.id.et_card_add_code, pay().dynCode(first));
        form.findViewById(R.id.btn_card_add_bind).performClick();
        AppHost.await(form::isFinishing);

        String second = newUser();
        Activity other = Robolectric.buildActivity(CreditCardAddActivity.class).setup().get();
        askCode(other, "4367420012349999", second);
        AppHost.await(() -> "该信用卡已与其他账号绑定".equals(AppHost.toast()));
        assertNull(pay().dynCode(second));

        askCode(other, "4367420012341111", second);
        AppHost.await(() -> "验证码已发送".equals(AppHost.toast()));
        type(other, R.id.et_card_add_code, pay().dynCode(second).equals("000000") ? "111111" : "000000");
        other.findViewById(R.id.btn_card_add_bind).performClick();
        AppHost.await(() -> "验证码错误".equals(AppHost.toast()));
        assertTrue(!other.isFinishing());
        assertNull(pay().card(second));
    }

    /** A card without expiry: its month and year are picked and sent. */
    @Test
    public void creditCardExpiry() throws Exception {
        newUser();
        String token = PaxApp.instance.user.token;
        DailyApi.of(AppHost.server).setCard(token, "6225880155554321", null, false);
        Activity complete = Robolectric.buildActivity(CompletionCreditCardActivity.class).setup().get();
        AppHost.await(() -> text(complete, R.id.tv_completion_credit_no).equals("**** **** **** 4321"));
        complete.findViewById(R.id.tv_completion_credit_use).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        ((NumberPicker) picker.findViewById(R.id.ccaddpopdate_number_month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.ccaddpopdate_number_year)).setValue(year);
        picker.findViewById(R.id.ccaddpopdate_text_ok).performClick();
        String expiry = "03" + String.valueOf(year).substring(2);
        assertEquals(expiry, text(complete, R.id.tv_completion_credit_use));
        complete.findViewById(R.id.tv_completion_submit).performClick();
        AppHost.await(() -> "补全信息成功，请重新付款!".equals(AppHost.toast()));
        assertTrue(complete.isFinishing());
        assertEquals(expiry, DailyApi.of(AppHost.server).cardExpiry(token));
    }

    /** WeChat pay: with no WeChat on the device the screen says so, takes its progress dialog down and closes, asking nothing. */
    @Test
    public void wechatPayClosesWithoutWeChat() throws Exception {
        String phone = newUser();
        Activity wx = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("phone", phone)
                .putExtra("payAmount", "30").putExtra("orderNo", "W001")).setup().get();
        assertTrue(wx.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("微信客户端未安装，请确认", AppHost.toast());
    }

    /** The wallet shows the balance; its balance row opens the account's recharges. */
    @Test
    public void walletBalanceAndCharges() throws Exception {
        newUser();
        pay().addCharge(PaxApp.instance.user.token, 50, "支付宝", 0);
        Activity wallet = HomeJobsTest.fromMenu(R.id.tv_side_wallet);
        AppHost.await(() -> text(wallet, R.id.tv_account_balance).equals("50.00"));
        Activity details = open(wallet, R.id.ll_account_balance);
        assertTrue(details instanceof UserAccountDetailActivity);
        ListView charges = (ListView) details.findViewById(R.id.lv_charge_detail);
        AppHost.await(() -> charges.getCount() == 1);
        assertTrue(row(charges, 0), row(charges, 0).contains("50") && row(charges, 0).contains("支付宝"));
    }

    /** Recharge asks for an amount, then opens the JD page with the user's phone, amount and token. */
    @Test
    public void rechargeOpensPageWithToken() throws Exception {
        String phone = newUser();
        Activity wallet = Robolectric.buildActivity(AccountActivity.class).setup().get();
        wallet.findViewById(R.id.btn_account_recharge_jd).performClick();
        assertEquals("请输入充值金额", AppHost.toast());
        type(wallet, R.id.et_account_recharge_amount, "100");
        Activity page = open(wallet, R.id.btn_account_recharge_jd);
        assertTrue(page instanceof AdWebViewActivity);
        String url = shadowOf((WebView) page.findViewById(R.id.wb_ad_recommend_show)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHost.server.baseUrl().replace("webservice", "") + "jdpay/wap/recharge?phone="));
        assertTrue(url, url.contains("&payAmount=100&") && url.contains("&token=" + PaxApp.instance.user.token + "&"));
    }

    /**
     * An order the driver finished with no balance to pay it: the home prompt opens post-pay; a low
     * balance is refused, WeChat is not there, the recharged balance pays; the order is settled and
     * in the consumption details.
     */
    @Test
    public void postPayFromHomeWithBalance() throws Exception {
        newUser();
        String no = OrderJobsTest.placeOrder(false, false);
        OrderJobsTest.driverFinishes(no);
        Activity bill = billFromHomePrompt();
        AppHost.await(() -> text(bill, R.id.tv_post_pay_due).equals("42.00元"));

        bill.findViewById(R.id.btn_post_pay_balance).performClick();
        AppHost.await(() -> "余额不足，请支付剩余金额".equals(AppHost.toast()));
        bill.findViewById(R.id.btn_post_pay_wechat).performClick();
        assertEquals("微信客户端未安装，请确认", AppHost.toast());
        assertTrue(!bill.isFinishing());

        pay().addCharge(PaxApp.instance.user.token, 100, "支付宝", 0);
        bill.findViewById(R.id.btn_post_pay_balance).performClick();
        AppHost.await(() -> "支付成功".equals(AppHost.toast()));
        assertTrue(bill.isFinishing());
        assertEquals(45, OrderApi.of(AppHost.server).trip(no).status);
        assertEquals(58.0, DailyApi.of(AppHost.server).balance(PaxApp.instance.user.token), 0.001);

        Activity details = Robolectric.buildActivity(UserAccountDetailActivity.class).setup().get();
        details.findViewById(R.id.btn_main_top_view_base_right).performClick();
        ListView consumed = (ListView) details.findViewById(R.id.lv_consume_detail);
        AppHost.await(() -> consumed.getCount() == 1);
        assertTrue(row(consumed, 0), row(consumed, 0).contains(no) && row(consumed, 0).contains("42"));
    }

    /** The coupon list shows the user's coupons, with six remarks at most; its detail lists them as presented. */
    @Test
    public void couponListAndPresentedDetails() throws Exception {
        String phone = newUser();
        pay().addCoupon(phone, 1, 10, "仅限专车", "限北京", "限工作日", "限八点后", "限十点前", "不可叠加", "不找零");
        pay().addCoupon(phone, 2, 85);
        Activity list = Robolectric.buildActivity(CouponAty.class).setup().get();
        ListView coupons = (ListView) list.findViewById(R.id.lv_coupon_aty);
        AppHost.await(() -> coupons.getCount() == 2);
        assertTrue(row(coupons, 0), row(coupons, 0).contains("10") && row(coupons, 0).contains("仅限专车"));
        assertTrue(row(coupons, 0), row(coupons, 0).contains("不可叠加") && !row(coupons, 0).contains("不找零"));

        Activity detail = open(list, R.id.tv_coupon_aty_detail);
        assertTrue(detail instanceof CouponDetailActivity);
        ListView presented = (ListView) detail.findViewById(R.id.lv_donate_detail);
        AppHost.await(() -> presented.getCount() == 2);
        assertTrue(row(presented, 0), row(presented, 0).contains("8.5折折扣券") && row(presented, 0).contains("平台赠送"));
    }

    /**
     * The bill's coupon line opens the coupon choice for the order; the coupon taken comes back, the
     * bill reloads with it off what is due and the balance pays the rest. Once paid the coupon is in
     * the consumption details, and the paid order's coupon can no longer change.
     */
    @Test
    public void chooseCouponOnTheBill() throws Exception {
        String phone = newUser();
        PayApi.Coupon coupon = pay().addCoupon(phone, 1, 12);
        String no = OrderJobsTest.placeOrder(false, false);
        OrderJobsTest.driverFinishes(no);
        Activity bill = billFromHomePrompt();
        AppHost.await(() -> text(bill, R.id.tv_post_pay_due).equals("42.00元"));

        Intent choose = takeCoupon(bill, coupon, "30.00元");
        assertEquals("-12元", text(bill, R.id.tv_post_pay_coupon));

        pay().addCharge(PaxApp.instance.user.token, 40, "支付宝", 0);
        bill.findViewById(R.id.btn_post_pay_balance).performClick();
        AppHost.await(() -> "支付成功".equals(AppHost.toast()));
        assertEquals(10.0, DailyApi.of(AppHost.server).balance(PaxApp.instance.user.token), 0.001);

        Activity detail = Robolectric.buildActivity(CouponDetailActivity.class).setup().get();
        detail.findViewById(R.id.btn_main_top_view_base_right).performClick();
        ListView used = (ListView) detail.findViewById(R.id.lv_show_consume_detail);
        AppHost.await(() -> used.getCount() == 1);
        assertTrue(row(used, 0), row(used, 0).contains(no) && row(used, 0).contains("12元代金券"));

        Activity again = Robolectric.buildActivity(ChooseGiftCouponActivity.class, choose).setup().get();
        again.findViewById(R.id.tv_choose_coupon_not_use).performClick();
        AppHost.await(() -> "您的订单已被确认，不能修改优惠券！".equals(AppHost.toast()));
        assertTrue(!again.isFinishing());
        assertEquals(coupon, OrderApi.of(AppHost.server).trip(no).coupon);
    }

    /**
     * The bill's coupon line: the choice lists the one coupon; taken, it comes back and the bill
     * reloads to what is then due. Gives the choice's intent.
     */
    static Intent takeCoupon(Activity bill, PayApi.Coupon coupon, String due) throws Exception {
        bill.findViewById(R.id.tv_post_pay_coupon).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(bill).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ChooseGiftCouponActivity.class, choose.intent).setup().get();
        ListView gifts = (ListView) picker.findViewById(R.id.lv_gift_coupon_item);
        AppHost.await(() -> gifts.getCount() == 1);
        gifts.performItemClick(null, 0, 0);
        AppHost.await(picker::isFinishing);
        AvailableCouponBean.CouponEntity chosen = (AvailableCouponBean.CouponEntity)
                shadowOf(picker).getResultIntent().getSerializableExtra(C.P$.MODULE$.PICK_CP_RESULT());
        assertEquals(coupon.id, chosen.couponsId);
        shadowOf(bill).receiveResult(choose.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.await(() -> text(bill, R.id.tv_post_pay_due).equals(due));
        return choose.intent;
    }

    /** From the app's start, the home prompt of the unpaid order: its 立即支付 opens the order's bill. */
    private static Activity billFromHomePrompt() throws Exception {
        Activity home = home();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_close_home_ads).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_tv) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您有一笔订单待支付 立即支付", text(prompt.findViewById(R.id.message_tv)) + " " + text(prompt.findViewById(R.id.right_bt)));
        prompt.findViewById(R.id.right_bt).performClick();
        Activity bill = AppHost.follow(shadowOf(home).getNextStartedActivity());
        assertTrue(bill instanceof PostPayActivity);
        return bill;
    }

    /** The app from its start: the explanation pages on a first start, then the home screen. */
    private static Activity home() throws Exception {
        Activity front = AppHost.launch();
        if (!(front instanceof MainActivity1)) {
            ViewPager pager = (ViewPager) front.findViewById(R.id.vp_explain_show);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                }
            }
            front = AppHost.follow(shadowOf(front).getNextStartedActivity());
        }
        return front;
    }

    /** Fills the add-card form (valid fields, this card number) and asks for the bank's code. */
    private static void askCode(Activity form, String cardNo, String phone) {
        type(form, R.id.et_card_add_no, cardNo);
        type(form, R.id.et_card_add_name, "张三");
        type(form, R.id.et_card_add_id, "110101199001011234");
        type(form, R.id.et_card_add_expired, "12" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 3));
        type(form, R.id.et_card_add_cvv2, "123");
        type(form, R.id.et_card_add_phone, phone);
        form.findViewById(R.id.btn_card_add_get_code).performClick();
    }

    /** Taps the view and opens the screen it starts. */
    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return AppHost.follow(shadowOf(from).getNextStartedActivity());
    }

    /** Every text of the list's row, space-separated. */
    private static String row(ListView list, int position) {
        StringBuilder out = new StringBuilder();
        texts(list.getAdapter().getView(position, null, list), out);
        return out.toString().trim();
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(text(v)).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
