/*
 * Interpolates a MyPoint along the straight line between two points for a property animator, using
 * latitude as the driving coordinate. Each result carries the segment's counterclockwise heading,
 * e.g. east -90.
 */
package com.dalrelin.paxapp.helper;

import android.animation.TypeEvaluator;

public class MyPointEvaluator implements TypeEvaluator<MyPoint> {

    @Override
    public MyPoint evaluate(float fraction, MyPoint startValue, MyPoint endValue) {
        double x = endValue.latitude - startValue.latitude;
        double y = endValue.longitude - startValue.longitude;

        double slope = getSlope(startValue, endValue);//斜率
        double intercept = getInterception(slope, startValue);//截距
        double latitude = startValue.latitude + x * fraction;

        double angle = getAngle(startValue, endValue);

        MyPoint res = null;
        // Equal longitudes give no usable slope, so only latitude moves.
        if (slope == Double.MAX_VALUE) {//垂直轴上的直线没有斜率
            res = new MyPoint(latitude, startValue.longitude,angle);  //保持横坐标不发生变化
        } else if (slope == 0) {
            res = new MyPoint(latitude, startValue.longitude + y * fraction, angle);
        } else {
            // From lat = slope·lng + intercept; for a start of (0,0), an end of (2,1) and fraction
            // 0.5, the latitude is 1 and the longitude 0.5.
            double longitude = (latitude - intercept) / slope;
            res = new MyPoint(latitude, longitude,angle);
        }
        return res;
    }

    private double getSlope(MyPoint from, MyPoint to) {
        if (to.longitude == from.longitude) {
            return Double.MAX_VALUE;
        }
        return (to.latitude - from.latitude) / (to.longitude - from.longitude);
    }

    private double getInterception(double slope, MyPoint myPoint) {
        return myPoint.latitude - slope * myPoint.longitude;
    }

    private double getAngle(MyPoint start, MyPoint end) {
        double slope = getSlope(start, end);
        // Identical points fail the strict comparison and give 180.
        if (slope == Double.MAX_VALUE) {
            if (end.latitude > start.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        if (end.longitude < start.longitude) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }
}
