/*
 * Shows the details of one invoice record passed in the launching Intent as an InvoiceEntity under
 * the key "data". onCreate reads the extra before super.onCreate. initView sets the header and
 * back button, and only when the record is present does it look up the detail views. It maps
 * i_status to a state label and copies the record's fields into the text views. For an invoice
 * whose i_invoiceType is 1 it hides the postal rows and shows the email row.
 */
package com.valmetor.gbpassenger;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.entity.InvoiceEntity;
import com.dalrelin.paxapp.activity.BaseActivity;

/**
 * 开票信息详情
 * 
 * 
 */
public class InvoiceDetailActivity extends BaseActivity {

	private Context mContext = null;
	private TextView process = null;
	private TextView date = null;
	private TextView money = null;
	private TextView title = null;
	private TextView content = null;
	private TextView receiver = null;
	private TextView phone = null;
	private TextView addr = null;
	private TextView postcode = null;
	private TextView email = null;
	/**
	 * Row containers switched on or off by invoice type in initView.
	 */
	private LinearLayout llAddress ;
	private LinearLayout llEmail ;
	private LinearLayout llPost ;
	private LinearLayout llName ;

	/**
	 * Null when the Intent has no "data" extra; initView then fills nothing but the header.
	 */
	InvoiceEntity invoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invoice_detail);
        // initView reads this field, so it is set before super.onCreate is reached.
        invoice = (InvoiceEntity) getIntent().getSerializableExtra("data");
        super.onCreate(savedInstanceState);
    }


    @Override
	public void initView() {
		TextView tv = (TextView) findViewById(R.id.top_view_title);
		tv.setText("开票信息");
        ImageButton btn = (ImageButton) findViewById(R.id.top_view_btn_left);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Without a record the detail views are never looked up and keep their layout defaults.
        if(invoice!=null){
            process = (TextView)findViewById(R.id.invoicedetail_process);
            date = (TextView)findViewById(R.id.invoicedetail_date);
            money = (TextView)findViewById(R.id.invoicedetail_money);
            title = (TextView)findViewById(R.id.invoicedetail_title);
            content = (TextView)findViewById(R.id.invoicedetail_content);
            receiver = (TextView)findViewById(R.id.invoicedetail_receiver);
            phone = (TextView)findViewById(R.id.invoicedetail_phone);
            addr = (TextView)findViewById(R.id.invoicedetail_addr);
            postcode = (TextView)findViewById(R.id.invoicedetail_postcode);
            email = (TextView)findViewById(R.id.invoicedetail_email);

            llAddress = (LinearLayout) findViewById(R.id.ll_invoice_detail_address);
            llEmail = (LinearLayout) findViewById(R.id.ll_invoice_detail_email);
            llPost = (LinearLayout) findViewById(R.id.ll_invoice_detail_post);
            llName = (LinearLayout) findViewById(R.id.ll_invoice_detail_name);

            // 开票状态
            if (invoice.i_status == 0 || invoice.i_status == 4) {
                // Status 0 and 4 both show "pending"; 1 shows "issued", 2 "cancelled". Any other
                // value falls through to "sent", so a status of 3 or 7 reads as sent.
                process.setText("待开票");
            } else if (invoice.i_status == 1) {
                process.setText("已开票");
            } else if (invoice.i_status == 2) {
                process.setText("已取消");
            } else {
                process.setText("已寄出");
            }
            date.setText(invoice.i_createDate);
            // The amount is joined to the yen sign by string concatenation, so a value that prints
            // as 25.5 shows as ￥25.5.
            money.setText("￥"+invoice.i_amount);
            title.setText(invoice.i_title);
            content.setText(invoice.i_content);
            // Every field is filled whatever the invoice type; the rows that do not apply are only
            // hidden afterwards.
            receiver.setText(invoice.i_addressee);
            phone.setText(invoice.i_phone);
            addr.setText(invoice.i_address);
            postcode.setText(invoice.i_postCode);
            email.setText(invoice.i_email);

            // 开票类型 1:电子发票

            if(invoice.i_invoiceType == 1){//电子发票
                // Hides the two divider lines that belong to the postal address and postcode rows.
                findViewById(R.id.ll_line_detail_post).setVisibility(View.GONE);
                findViewById(R.id.ll_line_detail_address).setVisibility(View.GONE);
                // The extra text row is shown only for an electronic invoice already issued
                // (status 1); otherwise it keeps its layout visibility.
                if(invoice.i_status == 1){
                    findViewById(R.id.ll_invoice_detail_text).setVisibility(View.VISIBLE);
                }
                // For any other type these four rows keep their layout visibility, so the postal
                // fields stay on screen.
                llEmail.setVisibility(View.VISIBLE);
                llAddress.setVisibility(View.GONE);
                llPost.setVisibility(View.GONE);
                llName.setVisibility(View.GONE);
            }
        }
    }
}
