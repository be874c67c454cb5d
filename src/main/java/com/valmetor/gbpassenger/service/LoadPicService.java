package com.valmetor.gbpassenger.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.bumptech.glide.f.a.c;
import com.bumptech.glide.f.b.g;
import com.bumptech.glide.i;
import com.bumptech.glide.load.b.b_2;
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
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getSharedPreferences(getPackageName(), 0);
        editor = prefs.edit();
        splashPicUrl = prefs.getString("recommendsplashpic", "");
        loadSplashPic(splashPicUrl);
        return super.onStartCommand(intent, flags, startId);
    }


    private void loadSplashPic(String url) {
        // 加载结果写入 "loadFinish",随后停止服务
        i.b(this)
                .a(url)
                .j()
                .a(true)
                .a(b_2.ALL)
                .a(2130837675)
                .b(R.drawable.splash)
                .a(new g<Bitmap>() {

                    @Override
                    public void c(Drawable placeholder) {
                        super.c(placeholder);
                    }

                    @Override
                    public void b(Drawable errorDrawable) {
                        super.b(errorDrawable);
                        editor.putBoolean("loadFinish", false);
                        editor.commit();
                        stopSelf();

                    }

                    @Override
                    public void a(Exception e, Drawable errorDrawable) {
                        super.a(e, errorDrawable);
                        editor.putBoolean("loadFinish", false);
                        editor.commit();
                        stopSelf();
                    }

                    @Override
                    public void a(Bitmap resource, c<? super Bitmap> glideAnimation) {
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
