/*
 * Lets the user pick a discount coupon for an order inside ChooseGiftCouponActivity. The host
 * activity is kept from onAttach. onViewCreated builds the list and adapter, then replays the
 * current visibility hint, so the coupons load once, the first time the page is both visible and
 * built. initData asks the server for the coupons of the orderId argument and setData appends
 * them. Tapping a row hands the chosen coupon back to the host activity.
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
import com.dalrelin.paxapp.adapter.ChooseDiscountCouponAdapter;
import com.dalrelin.paxapp.bean.AvailableCouponBean;
import com.dalrelin.paxapp.helper.MyHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择折扣券的碎片
 */
public class DiscountCouponChooseFragment extends Fragment {
    /**
     * Set in onAttach by casting, so any other host activity type throws ClassCastException. It is
     * cleared in onDetach.
     */
    private ChooseGiftCouponActivity activity;//活动
    private ListView lv_discount_coupon_item;//优惠券条目
    /**
     * Backing list shared with the adapter; only setData adds to it.
     */
    private List<AvailableCouponBean.CouponEntity> couponList = new ArrayList<>();//优惠券集合
    private ChooseDiscountCouponAdapter adapter;//适配器
    /**
     * Ensures the coupon request is sent at most once per fragment instance.
     */
    private boolean isLoad = false;//是否加载
    private String orderId;
    /**
     * Created in initData only when the activity is not finishing, and dismissed by the callbacks.
     */
    private ProgressDialog showDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ChooseGiftCouponActivity) activity;//赋值Activity
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount_coupon, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates the adapter; setUserVisibleHint uses a non-null adapter as the sign that the
        // view is ready.
        initView();//初始化视图
        // The pager may have made this page visible before it was attached: load now.
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Looked up through the host activity's view tree rather than the inflated fragment view.
        lv_discount_coupon_item = (ListView) getActivity().findViewById(R.id.lv_discount_coupon_item);//找到ListView
        adapter = new ChooseDiscountCouponAdapter(activity, couponList);//新建适配器
        lv_discount_coupon_item.setAdapter(adapter);//为ListView赋值适配器
        lv_discount_coupon_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AvailableCouponBean.CouponEntity bean = (AvailableCouponBean.CouponEntity) parent.getItemAtPosition(position);
                // The selection is stored on the activity before orderCoupons is called, and its
                // id and amount are passed directly.
                activity.couponEntity = bean;
                activity.orderCoupons(bean.couponsId, bean.amount);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (!activity.isFinishing()) {//Activity如果不是正在退出
            showDialog = ProgressDialog.show(activity, "", "正在为您查找可用折扣券...", false);
            // MyHelper.onKeyListener receives key presses while the dialog is up.
            showDialog.setOnKeyListener(MyHelper.onKeyListener);
        }
        // The fragment must be created with arguments holding "orderId"; with no arguments set,
        // this line throws.
        orderId = getArguments().getString("orderId");
        PassengerApi.queryCouponsByOrder(orderId, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    Gson g = new Gson();
                    TypeToken<AvailableCouponBean> typeToken = new TypeToken<AvailableCouponBean>() {
                    };
                    AvailableCouponBean bean = g.fromJson(obj.toString(), typeToken.getType());
                    // Return code "0" is success. A null or empty list then only shows a no-coupon
                    // toast and adds nothing.
                    if (bean.returnCode.equals("0")) {
                        showDialog.dismiss();
                        if (bean.list != null && bean.list.size() > 0) {//有优惠券时
                            setData(bean);
                        } else {//没有优惠券时
                            MyHelper.showToastNomal(activity, "暂无可用折扣券!");
                        }
                    } else {
                        showDialog.dismiss();
                        MyHelper.showToastNomal(activity, Constants.returnCode(bean.returnCode));
                    }
                }
            }

            @Override
            public void onFailed(String fail) {
                showDialog.dismiss();
                // Every failure is reported with the message that Constants.returnCode maps to
                // "999".
                MyHelper.showToastNomal(activity, Constants.returnCode("999"));
            }
        });
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(AvailableCouponBean data) {
        // Appends rather than replaces. Because isLoad allows a single request, the list holds one
        // reply's coupons.
        couponList.addAll(data.list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {//是否用户可见
        super.setUserVisibleHint(isVisibleToUser);
        // Example: if the pager calls this with true before onViewCreated, the adapter is still
        // null and nothing loads. The replay in onViewCreated then passes true again and the
        // request is sent.
        if (isVisibleToUser && !isLoad && adapter != null) {//如果可见并且尚未加载(视图已建)
            isLoad = true;
            initData();//初始化数据
        }
        if (adapter != null) {
            // Redraws the rows on every hint change once the adapter exists.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached fragment no longer points at its old host.
        activity = null;
    }
}
