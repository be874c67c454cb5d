/*
 * Mutable holder for a latitude, longitude and angle, keeping a LatLng built from the same
 * coordinates; the no-argument constructor leaves coordinates at zero and mLatLng null.
 */
package com.dalrelin.paxapp.helper;

import com.amap.api.maps.model.LatLng;

public class MyPoint {
    public double latitude;
    public double longitude;
    public double angle;
    public LatLng mLatLng;
    public MyPoint(double latitude, double longitude,double rotateAngle) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.mLatLng = new LatLng(latitude, longitude);
        this.angle = rotateAngle;
    }

    public MyPoint(LatLng latLng,double angle){
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
        this.mLatLng = latLng;
        this.angle = angle;
    }

    public MyPoint() {
    }
}
