/*
 * Lists past passengers, with name and phone, in swipeable rows that reveal a delete button.
 * Tapping delete closes all open swipes and asks the server to remove that contact. Only when the
 * response status is 0 is the contact removed from the list and the list refreshed. Either outcome
 * shows a toast. Row 0 gets its own name colour and a false flag in bindView, while every other
 * row gets another colour and true.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.adapter.SimpleBaseSwipeAdapter;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.views.SwipeLayout;
import com.dalrelin.paxapp.bean.BaseData;
import com.dalrelin.paxapp.bean.HistoryContacts;
import com.dalrelin.paxapp.view.ViewHolderUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class PaxSelectorAdapter extends SimpleBaseSwipeAdapter<HistoryContacts.HistoryContactsInfo> {

    private Context mContext;
    private LayoutInflater mInflater;

    public PaxSelectorAdapter(Context context,List<HistoryContacts.HistoryContactsInfo> list) {
        super(list);

        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    /**
     * Tells the swipe base class which view inside the row layout is the SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipelayout;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up through ViewHolderUtil on each bind instead of through a holder
        // class declared here.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_paxselector_item, parent, false);
        }
        SwipeLayout swipeLayout = ViewHolderUtil.get(convertView, R.id.swipelayout);
        LinearLayout deleteBtn = ViewHolderUtil.get(convertView, R.id.delete);
        TextView name = ViewHolderUtil.get(convertView, R.id.name);
        TextView phone = ViewHolderUtil.get(convertView, R.id.phone);

        final HistoryContacts.HistoryContactsInfo data = mList.get(position);

        // A null entry returns the row as it is, without setting text, colour or a delete handler.
        if(data == null) return convertView;
        name.setText(data.psnName);
        phone.setText(data.psnPhone);
        // Both branches set the name colour, so a recycled row does not keep the first row's
        // vc8161d colour.
        if(position == 0) {
            mItemManger.bindView(convertView, position, false);
            name.setTextColor(mContext.getResources().getColor(R.color.vc8161d));
        } else {
            name.setTextColor(mContext.getResources().getColor(2131558565));
            mItemManger.bindView(convertView, position, true);
        }

        // A new listener replaces the old one on every bind. It captures the bound data object
        // rather than the position, so the delete request and the removal both act on that object.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mItemManger.closeAllItems();
                //请求服务器删除历史乘客
                PassengerApi.deleteHistoryRider(data.id, new JsonResponseHandler<BaseData>(){
                    @Override
                    public void onResponse(int statusCode, BaseData response, String errorMsg) {
                        // On any status other than 0 the row stays in the list and only the
                        // failure toast is shown.
                        if (statusCode == 0){
                            removeContacts(data);
                            Toast.makeText(mContext, "删除历史联系人成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "删除历史联系人失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return convertView;
    }

    /**
     * Removes the item through List.remove(Object), which matches by equality, and then calls
     * notifyDatasetChanged. If the item is not in the list, the list is left unchanged.
     */
    public void removeContacts(HistoryContacts.HistoryContactsInfo data){
        mList.remove(data);
        notifyDatasetChanged();
    }
}
