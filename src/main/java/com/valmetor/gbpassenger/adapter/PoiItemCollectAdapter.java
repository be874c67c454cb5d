/*
 * Shows favourite addresses as swipeable rows whose delete control removes the address on the
 * server and then locally. getView fills the name and address text, binds the delete click to
 * deleteItem with the row position, and registers the row with the inherited swipe item manager.
 * deleteItem checks connectivity and calls PassengerApi.deleteFrequentlyUsedAddr with the record's
 * addrId. On code "0" it removes that record from the shared list, closes all open swipe rows and
 * refreshes; other codes appear as a toast.
 */
package com.valmetor.gbpassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.bean.FavorAddressBean;
import com.dalrelin.paxapp.bean.FavoriteAddressInfo;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class PoiItemCollectAdapter extends BaseSwipeAdapter {
    /**
     * Shared with the caller and changed in place by deleteItem, so the caller's list shrinks too.
     */
    private List<FavoriteAddressInfo> pois;
    private Context mContext;
    private LayoutInflater inflater;
    private FavorAddressBean bean;

    public PoiItemCollectAdapter(Context context,
                                 List<FavoriteAddressInfo> pois) {
        this.mContext = context;
        this.pois = pois;
        this.inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Each row layout must contain a view with id swipe, whatever the position.
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public FavoriteAddressInfo getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.location_picker_collect_item, parent, false);
            holder = new ViewHolder();

            holder.mLocationAdressTextView = (TextView) convertView
                    .findViewById(R.id.tv_location_search_address);
            holder.mLocationSnippetTextView = (TextView) convertView
                    .findViewById(R.id.tv_location_search_snippet_address);

            holder.mDelete = (LinearLayout) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FavoriteAddressInfo item = pois.get(position);
        // Null fields are set to empty text rather than skipped, so a recycled row never shows the
        // previous address.
        if (item.addrName != null){
            holder.mLocationAdressTextView.setText(item.addrName);
        } else {
            holder.mLocationAdressTextView.setText("");
        }

        if (item.address != null) {
            holder.mLocationSnippetTextView.setText(item.address);
        } else {
            holder.mLocationSnippetTextView.setText("");
        }
        // position is final, so this handler deletes the entry at the position the row was bound
        // to. Each bind replaces the listener on a recycled row.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                deleteItem(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Registers the row with the inherited item manager under this position so its swipe state
        // follows the position.
        mItemManger.bindView(convertView, position, true);

        return convertView;
    }

    private class ViewHolder {
        TextView mLocationAdressTextView;
        TextView mLocationSnippetTextView;
        LinearLayout mDelete;
    }

    private void deleteItem(final int id) {
        final DialogUtil.PassengerDialog loadingDialog = DialogUtil.createLoadingDialog(mContext);
        // With no network, no request is sent and a toast asks the user to check the connection.
        if (!MyHelper.isNetworkConnected(mContext)) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            MyHelper.showToastNomal(mContext, "请检查您的网络状态!");
        } else {
            // Captures the record itself, so remove(info) deletes this object even if positions
            // change while the request is pending.
            final FavoriteAddressInfo info = pois.get(id);
            PassengerApi.deleteFrequentlyUsedAddr(info.addrId, new ResultCallback() {

                @Override
                public void result(Object t) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String code = t.toString();
                    if (code.equals("0")) {
                        // Removal is by object, not index. Closing all swipe rows afterwards keeps
                        // an open state from passing to the record that moves into this position.
                        pois.remove(info);
                        mItemManger.closeAllItems();
                        PoiItemCollectAdapter.this.notifyDataSetChanged();

                    } else {
                        // Non-zero codes leave the list untouched and show the mapped error text.
                        MyHelper.showToastNomal(mContext, PassengerUtils.getErrorMessage(code));
                    }
                }
            });
        }
    }

    public void setBean(FavorAddressBean bean) {
        this.bean = bean;
    }


}
