/*
 * Lists invoices and lets a row's action text send an update request for that invoice. The adapter
 * owns its own ArrayList. addData appends a batch and refreshes, while removeData clears without
 * refreshing, so a reload should clear first and then add. getView chooses labels and visibilities
 * from the invoice type and status, fills the text fields, and wires the action to
 * PassengerApi.updateInvoice. On result code "0" a confirmation dialog appears, and its OK button
 * drops a status-0 row. Any other code is shown as an error through DialogHelper.
 */
package com.valmetor.gbpassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.entity.InvoiceEntity;
import com.valmetor.gbpassenger.utils.DialogHelper;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<InvoiceEntity> mListEntity = null;
    /**
     * Value returned by getItemViewType for statuses 1 and 2; UNTREATED_TYPE covers every other
     * status.
     */
    private int TREATED_TYPE = 1;
    private int UNTREATED_TYPE = 2;
    private Context mContext;
    /**
     * Shared loading and message dialog, created once per adapter and reused by every row's click.
     */
    private DialogHelper mDialog = null;

    public InvoiceListAdapter(Context context) {
        mDialog = new DialogHelper(context);
        mContext = context;
        mListEntity = new ArrayList<InvoiceEntity>();
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Statuses 1 and 2 map to TREATED_TYPE and everything else to UNTREATED_TYPE. An out-of-range
     * position throws inside the try, the trace is printed, and the method falls back to
     * UNTREATED_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        int type = UNTREATED_TYPE;
        try {
            int status = mListEntity.get(position).i_status;
            if (status == 1 || status == 2) {
                type = TREATED_TYPE;
            } else {
                type = UNTREATED_TYPE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    @Override
    public int getCount() {
        int size = mListEntity.size();
        return size;
    }

    @Override
    public Object getItem(int index) {
        return mListEntity.get(index);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Guards against a position past the end, for example a call after removeData emptied the
        // list. In that case convertView is returned unchanged, even if it is null.
        if (mListEntity == null || position >= mListEntity.size()) {
            return convertView;
        }
        InvoiceEntity invoice = (InvoiceEntity) getItem(position);
        // Captured as final so the click handler below sends the id of the invoice shown when this
        // row was bound.
        final int invoiceId = invoice.i_id;
        getItemViewType(position);
        int invoiceType = invoice.i_invoiceType;
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.invoice_list_item, null);
            holder = new ViewHolder();
            holder.momey = (TextView) convertView
                    .findViewById(R.id.tv_invoice_momey);
            holder.theRestAmount = (TextView) convertView
                    .findViewById(R.id.tv_invoice_balance);
            holder.time = (TextView) convertView.findViewById(R.id.tv_invoice_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_invoice_status);
            holder.content = (TextView) convertView.findViewById(R.id.tv_invoice_content);
            holder.title = (TextView) convertView.findViewById(R.id.tv_invoice_title);
            holder.cancelMakeInvoice = (TextView) convertView.findViewById(R.id.tv_cancel_make_invoice);
            holder.number = (TextView) convertView.findViewById(R.id.tv_invoice_number);
            holder.express = (TextView) convertView.findViewById(R.id.tv_invoice_express);
            holder.ll_express = (LinearLayout) convertView.findViewById(R.id.ll_express);
            holder.ll_number = (LinearLayout) convertView.findViewById(R.id.ll_number);
            holder.invoiceType = (TextView) convertView.findViewById(R.id.tv_invoice_type);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_invoice_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type 1 is the electronic branch, matching the holder's field comment. Any other value is
        // treated as paper.
        if (invoiceType == 1) {
            holder.invoiceType.setText(R.string.electric);
            //电子发票没有取消发票选项
            holder.cancelMakeInvoice.setVisibility(View.INVISIBLE);
            holder.ll_number.setVisibility(View.GONE);
            holder.ll_express.setVisibility(View.GONE);
            // Status values other than 0, 1 and 2 fall back to the same waiting text as status 0.
            if (invoice.i_status == 0) {//待开发票
                holder.status.setText(R.string.wait_make_invoice);
            } else if (invoice.i_status == 1) {//已发至邮箱
                holder.status.setText(R.string.to_email);
            } else if (invoice.i_status == 2) {//已取消发票
                holder.status.setText("已取消");
            } else {
                holder.status.setText(R.string.wait_make_invoice);
            }
        } else {
            // Paper rows start with the number and express rows visible, and status 3 hides them
            // again. Because every bind resets them here, a recycled row does not inherit status
            // 3's hidden layout.
            holder.invoiceType.setText(R.string.paper_invoice);
            holder.ll_number.setVisibility(View.VISIBLE);
            holder.ll_express.setVisibility(View.VISIBLE);
            // Each handled paper status sets its own status text, and each one sets the action
            // view to INVISIBLE.
            if (invoice.i_status == 0) {//待开发票
                holder.status.setText(R.string.wait_make_invoice);
                holder.cancelMakeInvoice.setText(R.string.cancel_make_invoice);
                holder.cancelMakeInvoice.setVisibility(View.INVISIBLE);
            } else if (invoice.i_status == 1) {//已开发票
                holder.status.setText("已开票");
                holder.cancelMakeInvoice.setVisibility(View.INVISIBLE);
            } else if (invoice.i_status == 2) {//已取消发票
                holder.status.setText("已取消");
                holder.cancelMakeInvoice.setText("查看发票");
                holder.cancelMakeInvoice.setVisibility(View.INVISIBLE);
            } else if (invoice.i_status == 3) {//已寄出
                holder.status.setText("已寄出");
                holder.cancelMakeInvoice.setText("跟踪物流");
                holder.cancelMakeInvoice.setVisibility(View.INVISIBLE);
                holder.ll_number.setVisibility(View.GONE);
                holder.ll_express.setVisibility(View.GONE);
            } else if (invoice.i_status == 4) {
                holder.status.setText(R.string.wait_invoice);
                holder.cancelMakeInvoice.setVisibility(View.INVISIBLE);
            } else if (invoice.i_status == 5) {
                holder.status.setText("已取消");
                holder.cancelMakeInvoice.setText("查看发票");
                holder.cancelMakeInvoice.setVisibility(View.INVISIBLE);
            } else if (invoice.i_status == 6) {//已取消
                holder.status.setText("已取消");
                holder.cancelMakeInvoice.setText("查看发票");
                holder.cancelMakeInvoice.setVisibility(View.INVISIBLE);
            }
        }
        holder.position = position;
        // The remaining fields are copied on every bind, so recycled rows never keep another
        // invoice's text.
        holder.theRestAmount.setText(invoice.i_theRestAmount);
        holder.time.setText(invoice.i_createDate);
        holder.title.setText(invoice.i_title);
        holder.content.setText(invoice.i_content);
        holder.momey.setText(invoice.i_amount);
        holder.express.setText(invoice.i_express);
        holder.number.setText(invoice.i_number);
        // i_count is concatenated onto a string to turn it into text, because setText with an int
        // would treat the number as a string resource id.
        holder.amount.setText("" + invoice.i_count);
        // The listener is replaced on each bind, so a recycled row's action always targets the
        // invoice currently shown.
        holder.cancelMakeInvoice.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The loading indicator stays up until the callback dismisses it, whatever the
                // result.
                mDialog.showLoading(PassengerUtils.waitingMessage);
                PassengerApi.updateInvoice(invoiceId, new ResultCallback() {

                    @Override
                    public void result(Object code) {
                        mDialog.dismissLoading();
                        String message = code.toString();
                        // "0" means success; any other code is turned into a message by
                        // PassengerUtils.getErrorMessage.
                        if (message.equals("0")) {
                            final DialogUtil.PassengerDialog commonTitleDialog = DialogUtil.createCommonTitleDialog(mContext, "提示", "提交成功", "取消", "确定");
                            commonTitleDialog.setOkClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    // Uses the position captured at bind time, not invoiceId. Only
                                    // a status-0 entry is removed and the dialog dismissed; for
                                    // other statuses the dialog stays open.
                                    if (mListEntity.get(position).i_status == 0) {
                                        mListEntity.remove(position);
                                        // The refresh makes the list view drop the removed row and
                                        // rebind later rows at their shifted positions.
                                        InvoiceListAdapter.this.notifyDataSetChanged();
                                        commonTitleDialog.dismiss();
                                    } else if (mListEntity.get(position).i_status == 3) {
                                    }
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                            commonTitleDialog.show();
                        } else {
                            mDialog.showMessage(PassengerUtils.getErrorMessage(message));
                        }
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }


    public class ViewHolder {
        public int position = -1;
        // 1 ： 电子发票  2: 纸质发票
        public TextView invoiceType = null;
        public TextView momey = null;
        public TextView theRestAmount = null;
        public TextView time = null;
        public TextView status = null;
        public TextView content = null;
        public TextView title = null;
        public TextView number = null;
        public TextView express = null;
        public TextView cancelMakeInvoice = null;
        public LinearLayout ll_express = null;
        public LinearLayout ll_number = null;
        public TextView amount = null;//数量
    }


    /**
     * Appends without removing duplicates, so adding the same page twice lists its invoices twice.
     * The refresh redraws at once.
     */
    public void addData(List<InvoiceEntity> list) {
        mListEntity.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Clears without notifyDataSetChanged, so the list view keeps its old rows until the next
     * addData or refresh.
     */
    public void removeData() {
        mListEntity.clear();
    }
}
