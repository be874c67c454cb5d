/*
 * Shows a list of point entries, each with a name and address line, and lets the user add or
 * remove an entry as a saved address by tapping a star. getView reuses rows through a ViewHolder
 * kept in the view tag and binds the PoiInfoBean at the row's position. It attaches a click
 * handler that calls PassengerApi to delete or add, depending on the entry's isSelect flag. The
 * request callbacks change that same PoiInfoBean and the optional FavorAddressBean list set
 * through setBean, then call notifyDataSetChanged so the star is redrawn.
 */
package com.valmetor.gbpassenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.PassengerUtils;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.bean.FavorAddressBean;
import com.dalrelin.paxapp.bean.PoiInfoBean;
import com.dalrelin.paxapp.helper.MyHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import org.json.JSONObject;

public class PoiSearchAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Backing list owned by the caller; getCount, getItem and getView read it directly, and the
     * click callbacks change its elements' isSelect and addrId fields in place.
     */
    private List<PoiInfoBean> pois;
    private LayoutInflater inflater;
    //显示收藏
    private boolean showCollect;
    /**
     * Optional saved-address list kept in step with successful add and delete results; it stays
     * null until setBean is called.
     */
    private FavorAddressBean bean;

    public PoiSearchAdapter(Context mContext, List<PoiInfoBean> pois, boolean showCollect) {
        this.mContext = mContext;
        this.pois = pois;
        this.showCollect = showCollect;
        // The inflater is looked up once here and reused for every new row.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // A recycled row already carries its ViewHolder in the tag, so the findViewById lookups
        // run only when a row is first inflated.
        if (convertView == null) {
            // The parent is passed with attachToRoot false so the row gets the parent's layout
            // params while the list adds the view itself.
            convertView = inflater.inflate(R.layout.location_picker_search_history_item_new, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mLocationAdressTextView = (TextView) convertView
                    .findViewById(R.id.tv_location_search_address);
            viewHolder.mLocationSnippetTextView = (TextView) convertView
                    .findViewById(R.id.tv_location_search_snippet_address);
            viewHolder.mSelectedImageView = (ImageView) convertView.findViewById(R.id.iv_location_address_selected);
            viewHolder.mSelectedLL = (LinearLayout) convertView.findViewById(R.id.ll_location_address_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PoiInfoBean poiInfo = pois.get(position);

        // The star appears only when PassengerUtils.orderId is non-empty and showCollect is set; a
        // full star means isSelect is true, an empty star means false.
        if (!"".equals(PassengerUtils.orderId)) {
            if (showCollect) {
                viewHolder.mSelectedImageView.setVisibility(View.VISIBLE);
                if (poiInfo.isSelect) {
                    viewHolder.mSelectedImageView.setImageResource(R.drawable.address_full_star);
                } else {
                    viewHolder.mSelectedImageView.setImageResource(R.drawable.address_empty_star);
                }
            } else {
                viewHolder.mSelectedImageView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mSelectedImageView.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind because a recycled row must act on the poiInfo
        // captured for its current position, not on an earlier item's.
        viewHolder.mSelectedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These enter and exit calls bracket the handler body for the tracing library.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (poiInfo.isSelect) { //删除已收藏地址
                    PassengerApi.deleteFrequentlyUsedAddrById(PassengerUtils.orderId, poiInfo.addrId, new RequestCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // Only a returnCode of "0" counts as success; any other code is turned
                            // into a toast message through getErrorMessage.
                            String code = ((JSONObject) response).optString("returnCode");
                            if (code.equals("0")) {
                                // The star flips whether or not setBean has supplied a bean.
                                FavorAddressBean.ListEntity listEntity = new FavorAddressBean.ListEntity();
                                listEntity.addrId = poiInfo.addrId;
                                listEntity.poiId = poiInfo.uid;
                                poiInfo.isSelect = !poiInfo.isSelect;
                                if (bean != null && bean.list != null)
                                    bean.list.remove(listEntity);
                                notifyDataSetChanged();
                            } else {
                                MyHelper.showToastNomal(mContext, PassengerUtils.getErrorMessage(code));
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // On a failed request the entry is kept as saved: isSelect is forced
                            // back to true and the list redrawn.
                            poiInfo.isSelect = true;
                            PoiSearchAdapter.this.notifyDataSetChanged();
                            MyHelper.showToastNomal(mContext, "删除收藏地址失败");
                        }
                    });
                } else {     //添加收藏地址
                    PassengerApi.addFrequentlyUsedAddr(PassengerUtils.orderId, poiInfo, "3", new RequestCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            // When response is null, addrId keeps -10 and code stays empty, so the
                            // check below falls through to the error toast; optInt yields 0, not
                            // -10, when addrId is absent.
                            int addrId = -10;
                            String code = "";
                            if (response != null) {
                                addrId = ((JSONObject) response).optInt("addrId");
                                code = ((JSONObject) response).optString("returnCode");
                            }
                            if (code.equals("0")) {
                                FavorAddressBean.ListEntity listEntity = new FavorAddressBean.ListEntity();
                                if (addrId != -10) {
                                    listEntity.addrId = addrId;
                                    listEntity.poiId = poiInfo.uid;
                                    // As in delete, the star flips even when no bean was set.
                                    if (bean != null && bean.list != null)
                                        bean.list.add(listEntity);
                                    poiInfo.isSelect = !poiInfo.isSelect;
                                    // The server-issued addrId is stored on the entry so that a
                                    // later tap can delete it by that id.
                                    poiInfo.addrId = listEntity.addrId;
                                    notifyDataSetChanged();
                                }
                            } else {
                                MyHelper.showToastNomal(mContext, PassengerUtils.getErrorMessage(code));
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // On a failed request the entry stays unsaved and the star is redrawn
                            // empty.
                            poiInfo.isSelect = false;
                            MyHelper.showToastNomal(mContext, "添加收藏地址失败");
                            PoiSearchAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        viewHolder.mLocationAdressTextView.setText(poiInfo.name);
        viewHolder.mLocationSnippetTextView.setText(poiInfo.address);
        // The snippet line is hidden when the address text is empty, so the row shows only the
        // name.
        if (viewHolder.mLocationSnippetTextView.getText().toString().equals("")) {
            viewHolder.mLocationSnippetTextView.setVisibility(View.GONE);
        } else {
            viewHolder.mLocationSnippetTextView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Can be called at any time; the callbacks read the field only when a request completes.
     */
    public void setBean(FavorAddressBean bean) {
        this.bean = bean;
    }

    /**
     * Holds one row's child views so a recycled row can be rebound without searching its view tree
     * again.
     */
    private class ViewHolder {

        public TextView mLocationAdressTextView;
        public TextView mLocationSnippetTextView;
        public ImageView mSelectedImageView;
        public LinearLayout mSelectedLL;
    }

    @Override
    public PoiInfoBean getItem(int position) {
        return pois.get(position);
    }
}
