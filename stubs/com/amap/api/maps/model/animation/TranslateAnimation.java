package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;

/** Stand-in for AMap's marker move animation. */
public class TranslateAnimation extends Animation {
    public final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }
}
