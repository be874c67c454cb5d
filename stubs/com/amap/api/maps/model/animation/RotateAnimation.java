package com.amap.api.maps.model.animation;

/** Stand-in for AMap's marker turn animation. */
public class RotateAnimation extends Animation {
    public final float fromDegrees;
    public final float toDegrees;

    public RotateAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }
}
