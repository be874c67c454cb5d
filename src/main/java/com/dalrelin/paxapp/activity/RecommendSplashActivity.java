/*
 * Shows a recommended splash image stored in preferences, with a countdown skip label, then
 * leaves. A thread started in onCreate sends the current seconds value to MHanlder every second
 * while clickAble is true. Non-zero values update the "跳过NS" label, and 0 ends the page, opening
 * MainActivity1 first when it was started from the splash. Tapping the image opens the stored link
 * in CustomWebView once. The onResume and jumpRecommendAd flags make the page leave when the user
 * comes back to it after a pause. With isBackground set, every move to the main page becomes a
 * plain finish.
 */
package com.dalrelin.paxapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.valmetor.gbpassenger.activity.CustomWebView;
import com.dalrelin.paxapp.home.MainActivity1;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class RecommendSplashActivity extends BaseActivity{
	private TextView tv_recsplash_jump;
	private MHanlder mHandler = new MHanlder(this);
	private static int DELAY_TIME = 3000;
	/**
	 * Shared by the countdown thread, the skip button and the handler; clearing it ends the
	 * countdown loop.
	 */
	private volatile boolean clickAble = true;// 跳过点击标示位
	private int seconds = 3;// 倒计时时间
	private ImageView iv_recommend_splash;
	private SharedPreferences sharedPreferences;
	private DisplayImageOptions options;
	private String oldUrl;
	private String recommendJump;
	/**
	 * Sends 3, 2, 1, 0 about a second apart, so the page ends roughly three seconds in. The loop
	 * stops once clickAble has been cleared.
	 */
	private final Runnable jumpRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				while (clickAble) {
					mHandler.sendEmptyMessage(seconds);
					seconds--;
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Cleared after the ad page opens, so later image taps are ignored and the next onResume moves
	 * on.
	 */
	private boolean jumpRecommendAd = true;
	private boolean isBackground = false;
	private boolean fromSplash = false;
	/**
	 * Becomes false after the first pause and is never set back.
	 */
	private boolean onResume = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recommend_splash);
		super.onCreate(savedInstanceState);

		new Thread(jumpRunnable).start();
	}

	@Override
	public void initView() {
		// One drawable serves as the image while loading, for an empty URL and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(2130837854)
				.showImageForEmptyUri(2130837854)
				.showImageOnFail(2130837854)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true).considerExifParams(true).build();
		iv_recommend_splash = (ImageView) findViewById(R.id.iv_recommend_splash);
		tv_recsplash_jump = (TextView) findViewById(R.id.tv_recsplash_jump);
	}

	@Override
	public void initOthers() {
	}

	@Override
	public void initData() {
		sharedPreferences = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		// An empty stored URL shows the empty-URI drawable set in the options.
		oldUrl = sharedPreferences.getString("recommendsplashpic", "");
		recommendJump = sharedPreferences.getString("recommendJump", "");
		isBackground = getIntent().getBooleanExtra("isBackground", false);
		fromSplash = getIntent().getBooleanExtra("fromSplash", false);
		ImageLoader.getInstance().displayImage(oldUrl, iv_recommend_splash, options);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reached when coming back from the ad page.
		if(fromSplash&&!jumpRecommendAd){
			goMainPage();
			finish();
		}
		// goMainPage clears fromSplash when it opens MainActivity1, so after the branch above this
		// one no longer matches.
		if(fromSplash&&!onResume){
			goMainPage();
		}
		// Started from somewhere other than the splash: coming back after a pause just closes the
		// page.
		if(!fromSplash&&!onResume){
			finish();
		}
	}

	@Override
	public void initListener() {
		tv_recsplash_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard stops a second tap from starting the main page again; clearing the
				// flag also stops the countdown.
				if (clickAble) {
					goMainPage();
					finish();
					clickAble = false;
				}
			}
		});
		
		iv_recommend_splash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(recommendJump!=null&&!"".equals(recommendJump)&&jumpRecommendAd){
					goAdPage();
				}
			}
		});
	}
	
	private void goAdPage() {
		Intent intent = new Intent(this, CustomWebView.class);
		intent.putExtra("url", recommendJump);
		intent.putExtra("type", "rja");
		intent.putExtra("rjaTitle", "活动说明");
		startActivity(intent);
		jumpRecommendAd = false;
	}

	private void goMainPage() {
		// With isBackground set, this page only finishes instead of starting MainActivity1.
		if (!isBackground) {
			Intent intent = new Intent(this, MainActivity1.class);
			startActivity(intent);
			// Clearing fromSplash keeps a later onResume from opening MainActivity1 again.
			fromSplash = false;
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		clickAble = false;
		// Drops ticks already queued so none reach the handler after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		onResume = false;
	}

	static class MHanlder extends Handler {
		WeakReference<RecommendSplashActivity> mActivity;

		MHanlder(RecommendSplashActivity activity) {
			mActivity = new WeakReference<RecommendSplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RecommendSplashActivity tActivity = mActivity.get();
			// At zero the page leaves only if it has not been paused or skipped. In every case
			// clickAble is cleared, which ends the countdown, so a paused page is left for
			// onResume to handle.
			if (msg.what == 0) {
				if(tActivity.onResume&&tActivity.clickAble) {
					if(tActivity.fromSplash){
						tActivity.goMainPage();
						tActivity.finish();
						tActivity.clickAble = false;
					}else{
						tActivity.finish();
						tActivity.clickAble = false;
					}
				}
				tActivity.clickAble = false;
			} else {
				tActivity.tv_recsplash_jump.setText("跳过" + msg.what
						+ "S");
			}
		}
	}

}
