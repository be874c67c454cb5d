/*
 * Shows saved credit cards as swipeable rows, building on BaseSwipeAdapter. getView inflates
 * credit_card_item and caches the bank name, card number and delete button in a ViewHolder. It
 * fills them from the CreditCardEntity at that position and registers the row with the inherited
 * mItemManger, so swipe state is tracked by position. Pressing delete only forwards to the
 * IOnRemoveButtonListener supplied at construction. The adapter itself never changes mList.
 */
package com.valmetor.gbpassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.entity.CreditCardEntity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class CreditCardAdapter extends BaseSwipeAdapter {
    private IOnRemoveButtonListener mListener;
    private LayoutInflater mInflater;
    private List<CreditCardEntity> mList;

    public CreditCardAdapter() {

    }

    public CreditCardAdapter(Context context, List<CreditCardEntity> list, IOnRemoveButtonListener listener) {
        super();

        // The inflater is fetched once here and reused for every row built in getView.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListener = listener;
        this.mList = list;
    }


    class ViewHolder {
        public Button mBtnDelete;
        public TextView bankName;
        public TextView cardNum;
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {

        // Returns the same id for every position, so each row layout must contain a view with id
        // swipe.
        return R.id.swipe;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.credit_card_item, parent,
                    false);
            holder.bankName = (TextView) convertView
                    .findViewById(R.id.credit_card_bank);
            holder.cardNum = (TextView) convertView
                    .findViewById(R.id.credit_card_num);
            holder.mBtnDelete = (Button) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cardNum.setText(mList.get(position).c_cardId);
        holder.bankName.setText(mList.get(position).c_bank_name);
        // A new listener replaces the old one on every bind, so a recycled button never fires for
        // its previous row. The callback carries no position or card, so the listener receives no
        // indication of which row was pressed.
        holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mListener.onClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Binding under this position lets the inherited item manager track the swipe state per
        // position rather than per recycled view.
        mItemManger.bindView(convertView, position, true);
        return convertView;
    }

    /**
     * Callback for the delete button. Its owner is responsible for removing the card and
     * refreshing the list.
     */
    public interface IOnRemoveButtonListener {
        void onClick();
    }

}
