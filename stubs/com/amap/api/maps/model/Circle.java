package com.amap.api.maps.model;

import java.util.List;

/** Stand-in for AMap's circle overlay: keeps what it shows; remove() takes it off its map. */
public class Circle {
    private final List<Circle> map;
    private final LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private final float strokeWidth;
    private final float zIndex;
    private boolean visible;

    public Circle(List<Circle> map, CircleOptions options) {
        this.map = map;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        zIndex = options.zIndex;
        visible = options.visible;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
