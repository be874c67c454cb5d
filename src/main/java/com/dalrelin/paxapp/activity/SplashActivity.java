package com.dalrelin.paxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dalrelin.paxapp.bean.CityBean;
import com.dalrelin.paxapp.home.MainActivity1;
import com.google.gson.Gson;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.common.C;
import com.valmetor.gbpassenger.service.LoadPicService;
import com.valmetor.gbpassenger.utils.PassengerApi;
import com.valmetor.gbpassenger.utils.RequestCallback;

/**
 * 启动页: preloads the recommend picture and the city table (PaxApp.cityById / cityByName, which
 * the booking pages look the located city up in), then opens the explanation pages for a new
 * version, the recommend splash when its picture has loaded, or the main screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, LoadPicService.class));
        loadCities();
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

    /** The city list as the city picker reads it; each city under its id and its name. */
    private static void loadCities() {
        PassengerApi.getByPath(C.K$.MODULE$.citys(), new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                CityBean bean = new Gson().fromJson(obj.toString(), CityBean.class);
                if ("0".equals(bean.returnCode) && bean.list != null) {
                    for (CityBean.CityEntity city : bean.list) {
                        PaxApp.instance.cityById.put(city.cityId, city);
                        PaxApp.instance.cityByName.put(city.cityName, city);
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }
}
