/*
 * Drives the invoice screens end to end under Robolectric against the server that AppHost starts,
 * for a user who has paid for at least one finished order. Each test begins with paidOrder, which
 * logs in with its own phone number and gets a 42-yuan order finished and paid from a 100-yuan
 * top-up, so the invoiceable amount starts at 42.00. Screens are reached either by building an
 * activity directly or by following the intent that a click starts. Every asynchronous result is
 * waited for with until, which alternates short sleeps with idling the main looper. The logged-in
 * user is static app state, so each test logs in again before it touches the screens.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import server.PayApi;

/** The invoice jobs, each started by the host at InvoiceActivity after a login and a paid order. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @BeforeClass
    public static void server() throws Exception {
        // Every test here talks to this server, so it has to be running before the first test.
        AppHost.startServer();
    }

    /** The amount is what was paid for finished orders less what was invoiced; the hint gives the limit. */
    @Test
    public void amountFollowsFinishedOrders() throws Exception {
        // paidOrder finishes one 42-yuan order, and the next line finishes a second one paid from
        // the 58 yuan left, so 42 + 42 gives the 84.00 checked below.
        paidOrder("13900000001");
        OrderJobsTest.driverFinishes(OrderJobsTest.placeOrder(false, false));
        Activity invoice = openInvoices();
        assertEquals("84.00元", text(invoice, R.id.invoice_text_amount));
        // The limit hint fills in after its own request, so it is polled with until rather than
        // asserted straight away.
        until(() -> text(invoice, R.id.txt_invoice_limit_alert).equals("本次最多可开84.00元，开票金额不能超过可开发票额度"));
    }

    /** Paper invoice: title, content picked from the server's list, address; then in the records. */
    @Test
    public void paperInvoiceShowsInRecords() throws Exception {
        paidOrder("13900000002");
        // The controller is kept so that the host can be paused and resumed later, which makes it
        // reload the amount.
        ActivityController<InvoiceActivity> host = Robolectric.buildActivity(InvoiceActivity.class).setup();
        until(() -> text(host.get(), R.id.invoice_text_amount).equals("42.00元"));
        Activity make = open(host.get(), R.id.invoice_textview);
        // The form opens with a loading dialog, and its fields are only filled once that dialog
        // has closed.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        make.findViewById(R.id.ll_paper).performClick();
        type(make, R.id.invoicemake_edit_amount, "30.8");
        type(make, R.id.invoicemake_edit_title, "星河科技有限公司");
        make.findViewById(R.id.invoicemake_layout_content).performClick();
        // The content chooser is started for a result. The test builds that screen from the same
        // intent and later hands its result back by hand.
        ShadowActivity.IntentForResult pick = shadowOf(make).getNextStartedActivityForResult();
        Activity content = Robolectric.buildActivity(InvoiceContentActivity.class, pick.intent).setup().get();
        ListView types = (ListView) content.findViewById(R.id.invoice_content_list);
        // The chooser's entries come from the server, so the test waits for all three before
        // picking one.
        until(() -> types.getCount() == 3);
        // The second entry (position 1) is the one the record later shows as 交通费.
        types.performItemClick(null, 1, 1);
        // Delivers the chooser's result code and intent to the form, as the framework would when
        // the chooser closed.
        shadowOf(make).receiveResult(pick.intent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        type(make, R.id.invoicemake_edit_name, "李四");
        type(make, R.id.invoicemake_edit_phone, "13900000002");
        type(make, R.id.invoicemake_edit_address, "北京市朝阳区望京街1号");
        type(make, R.id.invoicemake_edit_postcode, "100102");
        make.findViewById(R.id.invoice_make_commit).performClick();
        // Success is reported in an alert dialog, and its positive button closes the form.
        until(() -> "提交成功!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(make::isFinishing);

        // Pausing and resuming makes the host load the amount again: 42.00 − 30.80 leaves 11.20.
        host.pause().resume();
        until(() -> text(host.get(), R.id.invoice_text_amount).equals("11.20元"));
        View row = firstRecord();
        assertEquals("纸质发票 待开发票 星河科技有限公司 交通费 30.80",
                text(row, R.id.tv_invoice_type) + " " + text(row, R.id.tv_invoice_status) + " "
                        + text(row, R.id.tv_invoice_title) + " " + text(row, R.id.tv_invoice_content) + " "
                        + text(row, R.id.tv_invoice_momey));
    }

    /**
     * A record opens its detail; cancelling it takes it off the list and gives the amount back. The
     * row's cancel control is laid out INVISIBLE by the adapter for every status; its handler is run.
     */
    @Test
    public void recordDetailAndCancel() throws Exception {
        paidOrder("13900000003");
        final Object[] got = new Object[1];
        // Creates the invoice straight through PassengerApi rather than the form, for 20 of the 42
        // yuan with an email address. The callback's result is awaited below.
        PassengerApi.applyInvoice("晨光文具店", "客运服务费", null, null, null, "13900000003", "20", "1", 1,
                "a@example.com", null, null, null, null, null, null, callback(got));
        // got[0] is set on failure as well as on success, so this only waits for the request to
        // finish.
        until(() -> got[0] != null);
        // The button on the right of the host's top bar opens the record list.
        Activity list = open(openInvoices(), R.id.top_view_btn_right_text);
        ListView records = (ListView) list.findViewById(R.id.invoicelist_listview);
        until(() -> records.getCount() == 1);
        // Tapping row 0 starts the detail screen, which is built by following the started intent.
        records.performItemClick(null, 0, 0);
        Activity detail = AppHost.follow(shadowOf(list).getNextStartedActivity());
        assertEquals("待开票 晨光文具店 ￥20.00 a@example.com", text(detail, R.id.invoicedetail_process) + " "
                + text(detail, R.id.invoicedetail_title) + " " + text(detail, R.id.invoicedetail_money) + " "
                + text(detail, R.id.invoicedetail_email));

        // The click opens a confirm dialog, and its right button confirms the cancel.
        records.getAdapter().getView(0, null, records).findViewById(R.id.tv_cancel_make_invoice).performClick();
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.right_bt) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_bt).performClick();
        // This is checked without waiting, right after the confirm click.
        assertEquals(0, records.getCount());
        // A freshly loaded list still shows the invoice, now with the cancelled status, even
        // though the open list dropped it.
        assertEquals("已取消", text(firstRecord(), R.id.tv_invoice_status));
        // The full 42.00 can be invoiced again after the 20 was cancelled.
        assertEquals("42.00元", text(openInvoices(), R.id.invoice_text_amount));
    }

    /** An amount over the invoiceable amount is refused by the form itself, before any request. */
    @Test
    public void amountOverLimitRefused() throws Exception {
        paidOrder("13900000004");
        Activity make = open(openInvoices(), R.id.invoice_textview);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // 50 is more than the 42.00 that one paid order allows.
        type(make, R.id.invoicemake_edit_amount, "50");
        make.findViewById(R.id.invoice_make_commit).performClick();
        // The dialog is read straight after the click with no wait, because the check runs in the
        // form itself.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("发票金额已超过可开票金额", text(shown.findViewById(R.id.dialogContent), 0));
        // A newly loaded record list that stays empty shows that no invoice was created.
        Activity list = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) list.findViewById(R.id.invoicelist_listview)).getCount());
    }

    /** An SMS login, then a call-now order (42 yuan) the driver finishes and the topped-up balance pays. */
    private static void paidOrder(String phone) throws Exception {
        LoginJobsTest.login(phone);
        // Adds 100 to the logged-in user's balance on the server, so the 42-yuan order can be paid
        // from it.
        PayApi.of(AppHost.server).addCharge(PaxApp.instance.user.token, 100, "微信", 0);
        OrderJobsTest.driverFinishes(OrderJobsTest.placeOrder(false, false));
    }

    /** The host: InvoiceActivity, once its amount is shown. */
    private static Activity openInvoices() throws Exception {
        Activity a = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        // The amount's 元 suffix and the closed loading dialog both show that the host has finished
        // its first load.
        until(() -> text(a, R.id.invoice_text_amount).endsWith("元") && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /** Taps the view and opens the screen it starts. */
    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // The started intent is handed to AppHost.follow, and the activity it returns is the new
        // screen.
        return AppHost.follow(shadowOf(from).getNextStartedActivity());
    }

    /**
     * A new list activity is built on each call, so the row reflects what the server holds at that
     * moment.
     */
    private static View firstRecord() throws Exception {
        Activity list = Robolectric.buildActivity(InvoiceListActivity.class).setup().get();
        ListView records = (ListView) list.findViewById(R.id.invoicelist_listview);
        until(() -> records.getCount() > 0);
        return records.getAdapter().getView(0, null, records);
    }

    /**
     * got[0] keeps the outcome: the success object, or "failed " followed by the message, so a
     * waiter wakes up in either case.
     */
    private static RequestCallback callback(final Object[] got) {
        return new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                got[0] = o;
            }

            @Override
            public void onFailed(String s) {
                got[0] = "failed " + s;
            }
        };
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id), 0);
    }

    /**
     * id 0 means v is itself the TextView, and any other id is looked up under v.
     */
    private static String text(View v, int id) {
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    /** Runs the main looper until the condition holds (loopj posts its results there); 5 s at most. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before each round, so one that already holds returns without
        // idling at all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout turns into a failed assertion.
        assertTrue("timed out", done.getAsBoolean());
    }
}
