/*
 * Each startLocation first calls stopLocation, which bumps generation. Every result carries the
 * generation it began under and reaches the listeners only if that still matches.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AMap's location client: hands on to the platform LocationManager (the last known
 * fix of the enabled providers, then updates in continuous mode) and names the place through the
 * platform Geocoder. Results reach the listeners on the main thread; error codes as AMap's: 12 no
 * location permission, 13 no fix, 15 mock location refused.
 */
public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile int generation;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, generation);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        stopLocation();
        int g = generation;
        Location last = null;
        try {
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
            }
            // Of the options, only once, interval, needAddress and mockEnable are read. AMap also
            // applies the mode, onceLatest and cache settings, which this stub never reads.
            if (!option.once) {
                for (String provider : providers) {
                    manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            post(error(12), g);
            return;
        }
        if (last != null) {
            deliver(last, g);
        } else {
            post(error(13), g);
        }
    }

    /** Ends updates; results not yet delivered are dropped. */
    public void stopLocation() {
        generation++;
        manager.removeUpdates(updates);
    }

    /** Ends updates and drops the listeners; the client is not used again. */
    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private AMapLocation error(int code) {
        AMapLocation location = new AMapLocation(new Location("lbs"));
        location.errorCode = code;
        return location;
    }

    private void deliver(Location fix, final int g) {
        if (!option.mockEnable && fix.isFromMockProvider()) {
            post(error(15), g);
            return;
        }
        final AMapLocation location = new AMapLocation(fix);
        if (!option.needAddress) {
            post(location, g);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = GeocodeSearch.platformGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        location.province = a.getAdminArea();
                        location.city = a.getLocality();
                        StringBuilder lines = new StringBuilder();
                        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                            lines.append(a.getAddressLine(i));
                        }
                        location.address = lines.toString();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // No geocoder answer: the fix goes out without place names.
                }
                post(location, g);
            }
        }).start();
    }

    private void post(final AMapLocation location, final int g) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (g == generation) {
                    for (AMapLocationListener listener : listeners) {
                        listener.onLocationChanged(location);
                    }
                }
            }
        });
    }
}
