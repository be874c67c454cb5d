/*
 * Fetches the splash picture whose URL is stored under "recommendsplashpic" in the package-named
 * preferences, and records the outcome under "loadFinish". onStartCommand reads the URL and starts
 * one Glide bitmap load. The target's callbacks write true on success, or false on failure or
 * clearing, then commit and stop the service. The bitmap itself is dropped; with the memory cache
 * skipped and all disk caching on, the load leaves only the flag and Glide's disk cache entry for
 * that URL.
 */
package com.valmetor.gbpassenger.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valmetor.gbpassenger.R;

/**
 *  加载推荐页图片的服务
 */
public class LoadPicService extends Service {

    private String splashPicUrl;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null makes the service start-only, so a client that binds gets no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences and editor are fetched on every start, so each start command loads whatever
        // URL is stored at that moment.
        prefs = getSharedPreferences(getPackageName(), 0);
        editor = prefs.edit();
        splashPicUrl = prefs.getString("recommendsplashpic", "");
        loadSplashPic(splashPicUrl);
        return super.onStartCommand(intent, flags, startId);
    }


    private void loadSplashPic(String url) {
        // 加载结果写入 "loadFinish",随后停止服务
        Glide.with(this)
                .load(url)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(2130837675)
                .error(R.drawable.splash)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadCleared(Drawable errorDrawable) {
                        super.onLoadCleared(errorDrawable);
                        // A cleared request is recorded like a failure, so true appears in
                        // "loadFinish" only after onResourceReady.
                        editor.putBoolean("loadFinish", false);
                        editor.commit();
                        stopSelf();

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        editor.putBoolean("loadFinish", false);
                        editor.commit();
                        stopSelf();
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // commit writes synchronously before stopSelf, so the flag is stored
                        // before the service ends.
                        editor.putBoolean("loadFinish", true);
                        editor.commit();
                        stopSelf();
                    }
                });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
