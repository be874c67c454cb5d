/*
 * Hosts the car and bus business-trip fragments in a view pager that is switched by two title
 * views instead of by swiping. Clicking a title restyles both titles and jumps to that page
 * without animation. Activity results reaching the container are passed on to both child
 * fragments.
 */
package com.dalrelin.paxapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.adapter.MyPagerAdapter;
import com.dalrelin.paxapp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class BusinessTripContainerFragment extends Fragment implements View.OnClickListener{
    private TextView tv_car;
    private TextView tv_bus;
    private CustomViewPager vp_container;
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyPagerAdapter adapter;
    BusinessTripFragment businessTripFragment;
    BusinessBusTripFragment businessBusTripFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_business_trip_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
    }

    private void initView(){
        tv_car = (TextView) getActivity().findViewById(R.id.tv_business_container_car);
        tv_bus = (TextView) getActivity().findViewById(R.id.tv_business_container_bus);
        vp_container = (CustomViewPager) getActivity().findViewById(R.id.vp_business_trip_container);
        // The two child fragments are created only once; if the view is created again, the same
        // instances are handed to a new adapter.
        if(fragmentList.isEmpty()){
            businessTripFragment = new BusinessTripFragment();
            businessBusTripFragment = new BusinessBusTripFragment();
            // Page 0 is the car fragment and page 1 the bus fragment, the pages the titles select.
            fragmentList.add(businessTripFragment);
            fragmentList.add(businessBusTripFragment);
        }
        // The child fragment manager ties the pages to this container's lifecycle.
        adapter = new MyPagerAdapter(getChildFragmentManager(), fragmentList);
        vp_container.setAdapter(adapter);
        vp_container.setPagingEnabled(false);
    }
    private void initListener(){
        tv_car.setOnClickListener(this);
        tv_bus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_business_container_car:
                refreshTitle(0);
                // Passing false switches pages at once, without the smooth-scroll animation.
                vp_container.setCurrentItem(0,false);
                break;
            case R.id.tv_business_container_bus:
                refreshTitle(1);
                vp_container.setCurrentItem(1,false);
                break;
        }
    }

    /**
     * The selected title gets the selected drawable and white text, and the other gets a white
     * background with green text. Position 0 selects the car title, and any other value selects
     * the bus title.
     */
    private void refreshTitle(int position){
        if(position == 0){
            tv_car.setBackgroundDrawable(getResources().getDrawable(R.drawable.bus_business_left_selected));
            tv_car.setTextColor(getResources().getColor(R.color.white));
            tv_bus.setBackgroundColor(getResources().getColor(R.color.white));
            tv_bus.setTextColor(getResources().getColor(R.color.font_green));
        }else{
            tv_car.setBackgroundColor(getResources().getColor(R.color.white));
            tv_car.setTextColor(getResources().getColor(R.color.font_green));
            tv_bus.setBackgroundDrawable(getResources().getDrawable(R.drawable.bus_business_left_selected));
            tv_bus.setTextColor(getResources().getColor(R.color.white));
        }
    }



    /**
     * Both children get every result and each one checks the request code itself; for example, the
     * bus fragment acts only on request code 133.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(businessBusTripFragment != null){
            businessBusTripFragment.onActivityResult(requestCode,resultCode,data);
        }
        if(businessTripFragment != null){
            businessTripFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}
