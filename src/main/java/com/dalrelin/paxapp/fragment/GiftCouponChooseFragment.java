/*
 * Lists the coupons usable on one order inside a ChooseGiftCouponActivity and passes the tapped
 * coupon back to that activity. The coupon request waits until the page is visible and its view
 * exists, and the isLoad flag stops it from being sent twice. Results fill couponList, which the
 * adapter shares. The orderId comes from the fragment arguments, and the activity reference lives
 * from onAttach to onDetach.
 */
package com.dalrelin.paxapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.utils.Constants;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;
import com.dalrelin.paxapp.activity.ChooseGiftCouponActivity;
import com.dalrelin.paxapp.adapter.ChooseGiftCouponAdapter;
import com.dalrelin.paxapp.bean.AvailableCouponBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠送券
 */
public class GiftCouponChooseFragment extends Fragment {
	private ListView lv_gift_coupon_item;
	/**
	 * Set by a cast in onAttach, so attaching to any other activity type throws
	 * ClassCastException; it is null after onDetach.
	 */
	private ChooseGiftCouponActivity activity;
	private ChooseGiftCouponAdapter adapter;
	private List<AvailableCouponBean.CouponEntity> couponList = new ArrayList<>();
	private ProgressDialog showDialog;
	/**
	 * Becomes true when initData first runs and is never reset, so the coupons are fetched at most
	 * once per fragment instance.
	 */
	private boolean isLoad;
	private String orderId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ChooseGiftCouponActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gift_coupon, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		// The pager may have made this page visible before it was attached: load now.
		setUserVisibleHint(getUserVisibleHint());
	}


	private void initView() {
		lv_gift_coupon_item = (ListView) getActivity().findViewById(R.id.lv_gift_coupon_item);
		adapter = new ChooseGiftCouponAdapter(activity, couponList);
		lv_gift_coupon_item.setAdapter(adapter);
		lv_gift_coupon_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AvailableCouponBean.CouponEntity couponEntity = (AvailableCouponBean.CouponEntity) parent.getItemAtPosition(position);
				// The choice is stored on the activity before orderCoupons is called with its id
				// and amount.
				activity.couponEntity = couponEntity;
				activity.orderCoupons(couponEntity.couponsId, couponEntity.amount);
			}
		});
	}

	private void initData() {
		// The progress dialog is shown only while the activity is not finishing; MyHelper's key
		// listener is attached to it.
		if(!activity.isFinishing()){
			showDialog = ProgressDialog.show(activity, "", "正在为您查找可用优惠券...",false);
			showDialog.setOnKeyListener(MyHelper.onKeyListener);
		}
		// The arguments must carry an "orderId" string; it is read on each load.
		orderId = getArguments().getString("orderId");
		PassengerApi.queryCouponsByOrder(orderId, new RequestCallback() {
			@Override
			public void onSuccess(Object t) {
				if (t != null) {
					Gson g = new Gson();
					TypeToken<AvailableCouponBean> typeToken = new TypeToken<AvailableCouponBean>() {
					};
					AvailableCouponBean bean = g.fromJson(t.toString(), typeToken.getType());
					// A returnCode of "0" means success; an empty or missing list shows a toast
					// and leaves the list unchanged. Other codes are shown through
					// Constants.returnCode.
					if (bean.returnCode.equals("0")) {
						showDialog.dismiss();
						if (bean.list != null && bean.list.size() > 0) {
							setData(bean);
						} else {
							MyHelper.showToastNomal(activity, "暂无可用优惠券!");
						}
					} else {
						showDialog.dismiss();
						MyHelper.showToastNomal(activity, Constants.returnCode(bean.returnCode));
					}
				} else {
					showDialog.dismiss();
				}
			}

			@Override
			public void onFailed(String t) {
				showDialog.dismiss();
				MyHelper.showToastNomal(activity, Constants.returnCode("999"));
			}
		});
	}

	public void setData(AvailableCouponBean bean) {
		// Appends to the list the adapter shares; isLoad keeps this from running a second time and
		// duplicating rows.
		couponList.addAll(bean.list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isLoad makes sure the coupon request is sent at most once per fragment instance, and
		// only once the view exists (adapter set).
		if(isVisibleToUser && !isLoad && adapter != null){
			isLoad = true;
			initData();
		}
		// Once the view exists, every visibility change redraws the list, even when nothing is
		// loaded.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference set in onAttach so the fragment no longer holds its former activity.
		activity = null;
	}
}
