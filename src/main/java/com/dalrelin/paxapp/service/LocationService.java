/*
 * Keeps continuous AMap location updates running while the service is started and writes each fix
 * into PaxApp.store. onStartCommand goes through beginLocation to startLocating, which builds the
 * client once, attaches the listener once, and restarts locating on every call. When the service
 * is destroyed, the base class calls releaseResources, which stops and drops the client so a later
 * start rebuilds it.
 */
package com.dalrelin.paxapp.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.valmetor.gbpassenger.PaxApp;

public class LocationService extends BaseServices {

    private AMapLocationClient locationClient;
    private AMapLocationListener locationListener;

    /**
     * Guards setLocationListener so repeated starts attach the listener to the client only once;
     * reset when the client is released.
     */
    private boolean listenerRegistered;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        beginLocation();
        initialize();

        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private void initialize() {

    }

    private void beginLocation() {
        startLocating();
    }

    public void startLocating() {
        // Options are set only when the client is first built: high accuracy, repeated fixes every
        // 8000 ms, with address, mock locations rejected and cache allowed.
        if (null == locationClient) {
            locationClient = new AMapLocationClient(this.getApplicationContext());
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setOnceLocation(false);
            locationOption.setInterval(8000);
            locationOption.setOnceLocationLatest(true);
            locationOption.setNeedAddress(true);
            locationOption.setMockEnable(false);
            locationOption.setLocationCacheEnable(true);
            locationClient.setLocationOption(locationOption);
        }
        if (null == locationListener) {
            locationListener = new LocationListener();
        }
        if (!listenerRegistered) {
            locationClient.setLocationListener(locationListener);
            listenerRegistered = true;
        }
        // Runs on every start command, even when locating is already under way.
        locationClient.startLocation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocationBinder();
    }

    @Override
    protected void releaseResources() {
        // Stops before unregistering, then clears both references so startLocating begins from a
        // fresh client.
        if (null != locationClient) {
            locationClient.stopLocation();
            if (listenerRegistered) {
                locationClient.unRegisterLocationListener(locationListener);
                listenerRegistered = false;
            }
            locationListener = null;
            locationClient = null;
        }
    }

    class LocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(com.amap.api.location.AMapLocation location) {
            // Null callbacks are ignored; only non-null fixes reach the store.
            if (location != null) {
                PaxApp.store.saveLocation(location);
            }
        }

    }

    public class LocationBinder extends Binder {
    }
}
