/*
 * Wraps one AMap location client that is created lazily when location starts and fully destroyed
 * when it stops, so the same helper can be started again afterwards. The constructor fixes the
 * listener: the caller's, or a default one that saves each non-null fix into PaxApp.store.
 * startLocation builds the client with single-fix, high-accuracy options that ask for an address
 * and reject mock locations. stopLocation unregisters the listener, destroys the client and drops
 * it, and a flag keeps the listener from being registered twice.
 */
package com.dalrelin.paxapp.helper;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.valmetor.gbpassenger.PaxApp;

public class LocationHelper {

    private AMapLocationClient mLocationClient;
    private AMapLocationListener mLocationListener;
    /**
     * Kept apart from mLocationListener because stopLocation nulls that field, and startLocation
     * restores it from here when it rebuilds the client.
     */
    private final AMapLocationListener mInitialListener;
    private boolean mListenerRegistered;

    private Context mContext;


    private static class DefaultLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                PaxApp.store.saveLocation(aMapLocation);
            }
        }
    }

    public LocationHelper(Context context, AMapLocationListener listener) {
        // Only the application context is kept, so the helper holds no reference to a passed
        // Activity.
        mContext = context.getApplicationContext();

        if (listener == null) {
            mLocationListener = new DefaultLocationListener();
        } else {
            mLocationListener = listener;
        }
        mInitialListener = mLocationListener;

    }

    public void startLocation() {

        if (mLocationClient == null) {
            // Without this restore, a start after stopLocation would register the null left by
            // that stop.
            mLocationListener = mInitialListener;
            mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            // 位置获取模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 获取单次定位信息
            option.setOnceLocation(true);
            // 返回最近精度最高的一次定位结果
            option.setOnceLocationLatest(true);
            // 返回地址信息
            option.setNeedAddress(true);
            // 不允许模拟位置
            option.setMockEnable(false);
            // 启用定位缓存
            option.setLocationCacheEnable(true);


            mLocationClient.setLocationOption(option);
        }

        // Repeated starts on the same client register the listener once and just request another
        // single fix.
        if (!mListenerRegistered) {
            mLocationClient.setLocationListener(mLocationListener);
            mListenerRegistered = true;
        }
        mLocationClient.startLocation();
    }

    public AMapLocationClient getLocationClient() {
        return mLocationClient == null ? null : mLocationClient;
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            if (mListenerRegistered) {
                mLocationClient.unRegisterLocationListener(mLocationListener);
                mListenerRegistered = false;
            }
            mLocationListener = null;
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

}
