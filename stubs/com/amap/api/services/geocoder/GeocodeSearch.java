package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's geocoding service: a reverse lookup hands on to the platform Geocoder on a
 * worker thread and answers the listener (the one set when the answer comes) on the main thread.
 * Codes as AMap's: 1000 found, 1804 geocoder unreachable, 1900 nothing found.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static Geocoder geocoder;
    private static Context geocoderContext;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The one platform geocoder the AMap stand-ins ask (location names too), made for the
     * application; tests set its answers (ShadowGeocoder.setFromLocation).
     */
    public static synchronized Geocoder platformGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                try {
                    LatLonPoint at = query.getPoint();
                    List<Address> found = platformGeocoder(context).getFromLocation(at.getLatitude(), at.getLongitude(), 10);
                    if (found == null || found.isEmpty()) {
                        code = 1900;
                    } else {
                        result = new RegeocodeResult(query, address(query, found));
                        code = 1000;
                    }
                } catch (IOException | IllegalArgumentException e) {
                    code = 1804;
                }
                final RegeocodeResult answer = result;
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGeocodeSearchListener l = listener;
                        if (l != null) {
                            l.onRegeocodeSearched(answer, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    /** Names from the nearest answer; a POI for each answer with coordinates within the radius (or none). */
    private static RegeocodeAddress address(RegeocodeQuery query, List<Address> found) {
        LatLonPoint at = query.getPoint();
        List<PoiItem> pois = new ArrayList<>();
        for (Address a : found) {
            LatLonPoint point = a.hasLatitude() && a.hasLongitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : at;
            float[] distance = new float[1];
            Location.distanceBetween(at.getLatitude(), at.getLongitude(), point.getLatitude(), point.getLongitude(), distance);
            if (distance[0] <= query.getRadius()) {
                String line = lines(a);
                PoiItem poi = new PoiItem("", point, a.getFeatureName() != null ? a.getFeatureName() : line, line);
                poi.setCityName(orEmpty(a.getLocality()));
                poi.setAdName(orEmpty(a.getSubLocality()));
                pois.add(poi);
            }
        }
        Address first = found.get(0);
        return new RegeocodeAddress(lines(first), orEmpty(first.getAdminArea()), orEmpty(first.getLocality()),
                orEmpty(first.getSubLocality()), pois);
    }

    private static String lines(Address a) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            out.append(a.getAddressLine(i));
        }
        return out.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
