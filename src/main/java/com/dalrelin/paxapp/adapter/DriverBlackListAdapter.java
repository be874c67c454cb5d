/*
 * Shows the passenger's blacklisted drivers in a swipe list and lets each row's delete button take
 * a driver off the blacklist. getView binds a BlackDriverListBean to a recycled row through a
 * ViewHolder and hooks the delete button to removeBlack. removeBlack checks connectivity and calls
 * PassengerApi.revertBanDriver. On a "0" returnCode it drops the matching driver from mList,
 * refreshes the list, and asks the BlackListFragment for its empty view once no rows are left. The
 * constructor keeps the caller's list itself, so removals made here are visible to whoever else
 * holds that list.
 */
package com.dalrelin.paxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.adapter.BaseSwipeAdapter;
import com.valmetor.gbpassenger.utils.JsonResponseParser;
import com.valmetor.gbpassenger.utils.JsonUtil;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.dalrelin.paxapp.bean.BaseData;
import com.dalrelin.paxapp.bean.DriverBlackListBean;
import com.dalrelin.paxapp.image.ImageLoader;
import com.dalrelin.paxapp.fragment.BlackListFragment;
import com.dalrelin.paxapp.helper.MyHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverBlackListAdapter extends BaseSwipeAdapter {

    /**
     * Backing rows; the constructor keeps the caller's list as is, and removeBlack removes entries
     * from it in place.
     */
    private List<DriverBlackListBean.BlackDriverListBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private BlackListFragment mFragment;

    /**
     * Leaves every field unset, so only the three-argument constructor gives an adapter that has a
     * list and an inflater to build rows with.
     */
    public DriverBlackListAdapter() {

    }

    public DriverBlackListAdapter(Context context, List<DriverBlackListBean.BlackDriverListBean> List, BlackListFragment fragment) {
        this.mList = List;
        this.mContext = context;
        this.mFragment = fragment;
        // The inflater is looked up once here and then reused by getView for every new row.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Tells the swipe base class which child of each row layout is the swipe layout.
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever a row is removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views looked up; a recycled row brings its
        // ViewHolder back through the view tag, so findViewById runs once per row view.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_driver_black_list, viewGroup,
                    false);
            holder.mBtnDelete = (Button) view.findViewById(R.id.delete);
            holder.mIvHeader = (ImageView) view.findViewById(R.id.driver_image);
            holder.mTvName = (TextView) view.findViewById(R.id.driver_name);
            holder.mTvScore = (TextView) view.findViewById(R.id.driver_score);
            holder.mTvCarModel = (TextView) view.findViewById(R.id.car_model);
            holder.mTvCarNumber = (TextView) view.findViewById(R.id.car_number);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Kept final so the click listener below captures this row's driver; the listener is
        // replaced on every bind, so a recycled row never acts on the driver it showed before.
        final DriverBlackListBean.BlackDriverListBean data = mList.get(position);
        holder.mTvName.setText(data.driverName);
        // Prefixes the score with the label meaning "Score:"; for example, a score of 4.8 is shown
        // as 评分：4.8.
        holder.mTvScore.setText("评分：" + data.score);
        holder.mTvCarNumber.setText(data.licensePlates);
        holder.mTvCarModel.setText(data.carType);

        holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                removeBlack(data.driverId, position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        String icon = mList.get(position).driverImage;
        // Loads the driver photo into the header view and passes driver_default as the default
        // drawable.
        ImageLoader.loadImage(mContext, icon, R.drawable.driver_default, holder.mIvHeader);

        // Hands the row and its current position to the swipe item manager inherited from
        // BaseSwipeAdapter.
        mItemManger.bindView(view, position, true);
        return view;
    }


    /**
     * 删除黑名单
     *
     * @param driverId
     * @param position
     */
    private void removeBlack(final String driverId, final int position) {

        // Without a connection no request is sent; the user gets a toast asking them to check the
        // network, and the row stays.
        if (!MyHelper.isNetworkConnected(mContext)) {
            MyHelper.showToastNomal(mContext, "请检查您的网络状态!");
        } else {

            // The request runs asynchronously: the callbacks below run later, while closeAllItems
            // at the end of this method runs as soon as the request has been started.
            PassengerApi.revertBanDriver(driverId,
                    new JsonResponseParser<BaseData>() {

                        @Override
                        public void onResponse(int requestId, BaseData response,
                                               String errorMessage) {

                            // Only returnCode "0" counts as success; any other code shows the
                            // toast meaning "deletion failed" and leaves the list untouched.
                            if ("0".equals(response.returnCode)) {
                                MyHelper.showToastNomal(mContext, "删除成功");
                                // Removal matches by driverId rather than by the clicked position,
                                // because the list may have changed while the request was pending.
                                // Only the first match is removed; if nothing matches, the list
                                // stays the same but is still refreshed.
                                for (int i = 0; i < mList.size(); i++) {
                                    if (TextUtils.equals(driverId, mList.get(i).driverId)) {
                                        mList.remove(i);
                                        break;
                                    }
                                }
                                notifyDatasetChanged();

                                // Once the last driver is removed, the fragment switches to its
                                // empty view; for example, with one row left, a successful delete
                                // brings the size to 0 and triggers it.
                                if (mList.size() == 0) {
                                    mFragment.showEmptyView();
                                }

                            } else {
                                MyHelper.showToastNomal(mContext, "删除失败");
                            }
                        }

                        @Override
                        public void onError(int requestId, String errorMessage) {
                            // Runs the parser's default error handling, logs the message, and
                            // shows the raw errorMessage to the user as a toast.
                            super.onError(requestId, errorMessage);
                            Log.e("DriverBlackListAdapter", "delete errorMessage==>" + errorMessage);
                            MyHelper.showToastNomal(mContext, errorMessage);
                        }

                        @Override
                        protected BaseData parseResponse(
                                String encodedJsonResponse) throws JSONException {

                            // Builds a BaseData from the JSON text, reading only returnCode;
                            // getString throws JSONException when that key is absent.
                            BaseData data = JsonUtil.parseBean(
                                    encodedJsonResponse, BaseData.class,
                                    new JsonUtil.BeanParser<BaseData>() {

                                        @Override
                                        public void parse(BaseData instance,
                                                          JSONObject jobj) throws JSONException {
                                            instance.returnCode = jobj
                                                    .getString("returnCode");
                                        }
                                    });

                            return data;
                        }

                    });

            // Closes any swiped-open row right after the request is sent, without waiting for the
            // reply.
            mItemManger.closeAllItems();

        }

    }

    /**
     * Caches a row's child views so getView does not look them up again when the row is recycled.
     */
    static class ViewHolder {
        public Button mBtnDelete;
        public ImageView mIvHeader;
        public TextView mTvName, mTvScore;
        public TextView mTvCarModel, mTvCarNumber;
    }
}
