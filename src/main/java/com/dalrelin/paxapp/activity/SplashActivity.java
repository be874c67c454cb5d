package com.dalrelin.paxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dalrelin.paxapp.home.MainActivity1;
import com.valmetor.gbpassenger.service.LoadPicService;

/**
 * 启动页: preloads the recommend picture, then opens the explanation pages for a new version,
 * the recommend splash when its picture has loaded, or the main screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, LoadPicService.class));
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versionCode > prefs.getInt("versionCode", 0)) {
            startActivity(new Intent(this, ExplainActivity.class).putExtra("versionCode", versionCode));
        } else if (prefs.getBoolean("loadFinish", false)
                && !"".equals(prefs.getString("recommendsplashpic", ""))) {
            startActivity(new Intent(this, RecommendSplashActivity.class).putExtra("fromSplash", true));
        } else {
            startActivity(new Intent(this, MainActivity1.class));
        }
        finish();
    }
}
