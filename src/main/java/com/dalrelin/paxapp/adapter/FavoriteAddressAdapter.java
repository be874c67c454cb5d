/*
 * Lists saved addresses as swipe rows with name and address, and a delete action that removes an
 * address first on the server and then from the list. getView passes false to the swipe manager
 * for entries of type "4" or "5" and true for all others, and wires each row's delete view to
 * deleteItem. deleteItem shows a loading dialog and calls PassengerApi.deleteFrequentlyUsedAddr.
 * On code "0" it removes the entry from the shared list, closes open swipe rows and refreshes; any
 * other code is shown through PassengerUtils.getErrorMessage.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.adapter.BaseSwipeAdapter;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.ResultCallback;
import com.dalrelin.paxapp.bean.FavoriteAddressInfo;
import com.dalrelin.paxapp.helper.DialogUtil;
import com.dalrelin.paxapp.helper.MyHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 添加 历史常用行程线路列表
 */
public class FavoriteAddressAdapter extends BaseSwipeAdapter {
    private Context mContext;
    /**
     * The caller's list is kept as is, and deleteItem removes entries from it in place.
     */
    private List<FavoriteAddressInfo> mList;

    public FavoriteAddressAdapter(Context context, List<FavoriteAddressInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_address_line, parent, false);

            holder.name = (TextView) view.findViewById(R.id.add_address_item_name);
            holder.locationName = (TextView) view.findViewById(R.id.add_address_location);

            holder.delete = (LinearLayout) view.findViewById(R.id.delete);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(mList.get(position).addrName);
        holder.locationName.setText(mList.get(position).address);

        // The constant is compared against the field, so a null type takes the else branch and is
        // bound with true.
        if ("4".equals(mList.get(position).type) || "5".equals(mList.get(position).type)) {
            mItemManger.bindView(view, position, false);
        } else {
            mItemManger.bindView(view, position, true);

        }

        // The listener is replaced on every bind, so it always carries the position this row
        // currently shows.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                deleteItem(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return view;
    }


    private void deleteItem(final int position) {

        // The dialog is created before the network check, so it has to be dismissed on the offline
        // path here as well as in the callback.
        final DialogUtil.PassengerDialog loadingDialog = DialogUtil.createLoadingDialog(mContext);

        if (!MyHelper.isNetworkConnected(mContext)) {
            loadingDialog.dismiss();
            MyHelper.showToastNomal(mContext, "请检查您的网络状态!");
        } else {
            // The entry is captured before the request and removed by object in the callback, so
            // the right one goes even if positions shift while the request is pending.
            final FavoriteAddressInfo info = mList.get(position);
            PassengerApi.deleteFrequentlyUsedAddr(info.addrId,
                    new ResultCallback() {

                        @Override
                        public void result(Object obj) {
                            loadingDialog.dismiss();
                            // The callback result's string form is the server code, and "0" means
                            // the address was deleted.
                            String code = obj.toString();
                            if (code.equals("0")) {
                                mList.remove(info);
                                // Open rows are closed before the refresh, so no row stays swiped
                                // open at a position that now holds a different entry.
                                mItemManger.closeAllItems();
                                notifyDataSetChanged();
                            } else {
                                MyHelper.showToastNomal(mContext, PassengerUtils.getErrorMessage(code));
                            }
                        }
                    });
        }

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    class ViewHolder {
        TextView name;
        TextView locationName;
        Button btnOrder;
        LinearLayout delete;
    }
}
