package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;

/** Stand-in for AMap's map view: an empty frame (nothing is rendered) that owns one AMap. */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The SDK's descriptor factory reads resources through the context of the map it serves.
        BitmapDescriptorFactory.init(context);
    }

    public AMap getMap() {
        return map;
    }

    /** Touches on the map reach the map's touch listener. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.touched(event);
        return super.dispatchTouchEvent(event);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Later camera and load reports are dropped. */
    public void onDestroy() {
        map.destroyed = true;
    }
}
