package com.autonavi.amap.mapcore;

/** Stand-in for the AMap SDK's screen rectangle (pixel edges). */
public class Rectangle {
    public float left;
    public float right;
    public float bottom;
    public float top;

    public Rectangle(float left, float right, float bottom, float top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }
}
