/*
 * Shows three full-screen images in a ViewPager as an introduction. initData builds one ImageView
 * per drawable and hands the list to ExplainPageAdapter. It then saves the intent's versionCode in
 * the package-named SharedPreferences and makes the last image open MainActivity1 and close this
 * screen.
 */
package com.dalrelin.paxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.adapter.ExplainPageAdapter;
import com.dalrelin.paxapp.home.MainActivity1;

import java.util.ArrayList;

/**
 * 说明页面
 */
public class ExplainActivity extends BaseActivity{
    private ViewPager vp_explain_show;
    private ArrayList<ImageView> viewList;
    /**
     * One page is created per entry, in this order, and the last entry becomes the page that leads
     * to the main screen.
     */
    private int[] imagesId = {R.drawable.splash1,R.drawable.splash2,R.drawable.splash3};
    private float downX = 0;
    private boolean canJump = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_explain);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        vp_explain_show = (ViewPager) findViewById(R.id.vp_explain_show);
    }

    @Override
    public void initData() {
        viewList = new ArrayList<>();
        ImageView iv ;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for(int j: imagesId) {
            iv = new ImageView(ExplainActivity.this);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(j);
            viewList.add(iv);
        }
        ExplainPageAdapter adPagerAdapter = new ExplainPageAdapter(viewList);
        vp_explain_show.setAdapter(adPagerAdapter);
        // A missing extra stores 0. commit writes synchronously, so the value is saved before the
        // user can leave the screen.
        int versionCode=getIntent().getIntExtra("versionCode", 0);
        getSharedPreferences(this.getPackageName(),MODE_PRIVATE).edit().putInt("versionCode", versionCode).commit();
        // Must run after viewList is filled, because it attaches the listener to the last view in
        // that list.
        goMainPage();
    }

    @Override
    public void initListener() {

    }

    //跳转到主界面
    private void goMainPage(){
        // Only the last page is clickable. canJump stops repeated taps from starting MainActivity1
        // more than once.
        viewList.get(viewList.size()-1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canJump){
                    canJump = false;
                    startActivity(new Intent(ExplainActivity.this,MainActivity1.class));
                    finish();
                }
            }
        });
    }

}
