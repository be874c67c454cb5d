package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.io.IOException;

/**
 * Stand-in for AMap's place search: a keyword search hands on to the platform Geocoder (by name,
 * within the query's city) on a worker thread and answers on the main thread; 1000 = found.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword;
        final String city;

        /**
         * The type argument is ignored, unlike the SDK's category filter; a null city becomes "".
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city == null ? "" : city;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** API 33 on answers name lookups through a listener; earlier ones at once. */
    private static List<Address> byName(Geocoder geocoder, String name) throws Exception {
        if (Build.VERSION.SDK_INT < 33) {
            return geocoder.getFromLocationName(name, 10);
        }
        final List<Address> found = new ArrayList<>();
        final String[] error = {null};
        final CountDownLatch done = new CountDownLatch(1);
        geocoder.getFromLocationName(name, 10, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String message) {
                error[0] = message == null ? "" : message;
                done.countDown();
            }
        });
        // From API 33 the worker waits at most 10 s; a timeout throws with a null message.
        if (!done.await(10, TimeUnit.SECONDS) || error[0] != null) {
            throw new IOException(error[0]);
        }
        return found;
    }

    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois = new ArrayList<>();
                int code = 1000;
                try {
                    // Places come from the platform Geocoder, at most ten, looked up by city and
                    // keyword joined without a space.
                    List<Address> found = byName(GeocodeSearch.platformGeocoder(context), query.city + query.keyword);
                    for (int i = 0; found != null && i < found.size(); i++) {
                        Address a = found.get(i);
                        String title = a.getFeatureName() == null ? query.keyword : a.getFeatureName();
                        // A place's id is its position, the same whichever search finds it.
                        PoiItem item = new PoiItem(a.getLatitude() + "," + a.getLongitude(), new LatLonPoint(a.getLatitude(), a.getLongitude()),
                                title, a.getAddressLine(0) == null ? "" : a.getAddressLine(0));
                        item.setCityName(a.getLocality() == null ? query.city : a.getLocality());
                        pois.add(item);
                    }
                } catch (Exception e) {
                    // Any exception gives 1804 with an empty list; onPoiItemSearched is never
                    // called.
                    code = 1804;
                }
                final PoiResult result = new PoiResult(query, pois);
                final int rCode = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, rCode);
                        }
                    }
                });
            }
        }).start();
    }
}
