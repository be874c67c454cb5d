/*
 * Keeps one car marker on an AMap map and glides it to each new target point. A move first turns
 * the marker toward the target over 200 ms, then translates it there over the rest of animatTime.
 * Each move runs on a new thread, and the previous thread is interrupted when a newer target
 * arrives. The shared isEndAnimation flag is false while a move is in progress and true once the
 * translation ends or stopMove runs. destroy stops the move, recycles the icon and removes the
 * marker.
 */
package com.dalrelin.paxapp.helper;

import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.RotateAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.valmetor.gbpassenger.PaxApp;
import com.dalrelin.paxapp.bean.NearbyCarData;

public class MoveMarker {
    private TranslateAnimation animation;
    private Marker marker = null;
    private Thread moveThread = null;
    /**
     * Cleared when a move thread starts and set again by the translation's end listener or
     * stopMove; setTargetPoint reads it to decide whether a running move must be cut short.
     */
    boolean isEndAnimation = true;
    private LatLng targetPoint;
    private BitmapDescriptor descriptor;
    private LatLng lastPoint;
    private int animatTime;
    /**
     * End angle of the last rotation, in the marker's own angle convention; used to choose the
     * turning direction for the next move and to snap the marker when a move is interrupted.
     */
    float lastMarkerRotate = 0f;

    private AMap mAMap;

    /**
     * Places the marker at latLng, centred on its icon, and takes the total duration of each move
     * from the caller.
     */
    public MoveMarker(AMap aMap, BitmapDescriptor descriptor, LatLng latLng, int animatTime) {
        mAMap = aMap;
        this.descriptor = descriptor;
        marker = mAMap.addMarker(new MarkerOptions()
                .position(latLng).belowMaskLayer(true)
                .icon(descriptor)
                .title("driverMarker")
                .snippet("driverMarker").anchor(0.5f, 0.5f)
        );
        this.animatTime = animatTime;
    }


    /**
     * Places the marker at the driver's position, already rotated to the driver's bearing, and
     * draws it above other overlays with zIndex 1000.
     */
    public MoveMarker(AMap aMap, BitmapDescriptor descriptor, NearbyCarData.DriverInfo info) {
        mAMap = aMap;
        this.descriptor = descriptor;
        marker = aMap.addMarker(new MarkerOptions()
                .position(new LatLng(info.gaode_lat, info.gaode_lon))
                .rotateAngle((float) info.bearing).belowMaskLayer(true)
                .icon(descriptor).zIndex(1000)
                .anchor(0.5f, 0.5f));
        // Stores the driver id on the marker so that it can be read back through getObject.
        marker.setObject(info.driverId);
        // The move duration comes from the application-wide setting instead of a constructor
        // argument.
        animatTime = PaxApp.instance.getAnimatTime();
    }

    private void clearMarker(String driverMarker) {
        mAMap.getMapScreenMarkers();
    }


    /**
     * Records the marker's current position as lastPoint, which the rotation uses as the start of
     * the heading. A target equal to the current position starts nothing.
     */
    public void setTargetPoint(LatLng targetPoint) {
        this.targetPoint = targetPoint;
        if (marker != null) {
            lastPoint = marker.getPosition();
            if (!targetPoint.equals(lastPoint)) {
                // A move that is still running is stopped, and the marker is snapped to that
                // move's end angle so the new rotation starts from a settled heading.
                if (!isEndAnimation) {
                    stopMove();
                    setEndRotate();
                }
                startSmoothMove();
            }
        }
    }

    public LatLng getTargetPoint() {
        return targetPoint;
    }

    /**
     * The new thread only starts the rotation; the translation is started from the rotation's end
     * callback.
     */
    public void startSmoothMove() { //移动的时候没旋转
        if (moveThread != null) {//中断当前操作
            moveThread.interrupt();
        }
        moveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Captured so that a callback fired after a newer move has replaced moveThread
                // does not start a stale translation.
                final Thread self = Thread.currentThread();
                isEndAnimation = false; //开启锁
                startRotateAnimator(marker, 200, new RotateAnimatorCallback() {
                    @Override
                    public void animateFinish() {
                        // Translation starts only if this thread is still the current mover and no
                        // stopMove came in between.
                        if (moveThread == self && !isEndAnimation) {
                            startRun();
                        }
                    }
                });
            }

            private void startRun() {
                try {
                    marker.setAnimation(null);
                    animation = new TranslateAnimation(getTargetPoint());
                    animation.setInterpolator(new LinearInterpolator());
                    // 200 ms are used by the rotation, so with animatTime 1000 the translation
                    // takes 800 ms and the whole move fills animatTime.
                    animation.setDuration(animatTime - 200); //移动距离所需时间
                    // Thread.interrupted() tests and clears the calling thread's interrupt flag;
                    // if it is set, the marker is left without an animation.
                    if (Thread.interrupted()) {
                        marker.setAnimation(null);
                    } else {
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                isEndAnimation = true;
                            }
                        }); //解锁
                        marker.setAnimation(animation);
                        marker.startAnimation();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        moveThread.start();
    }

    public interface RotateAnimatorCallback {
        void animateFinish();
    }

    /**
     * Rotates the marker from its present angle to the heading from lastPoint to the target, then
     * reports through callBack when the rotation ends.
     */
    public void startRotateAnimator(Marker marker, long duration, RotateAnimatorCallback callBack) { //旋转
        if (marker != null) {
            // Heading in degrees, clockwise from north, e.g. 90 for a move due east.
            float rotateAngle = getRotate(lastPoint, getTargetPoint());
            Float startAngle = marker.getRotateAngle();
            // 360 minus the heading turns the clockwise heading into the marker's counterclockwise
            // angle, and adding the camera bearing keeps the car aligned when the map is rotated;
            // east at bearing 0 gives 270.
            Float endRotateAngle = 360 - rotateAngle + mAMap.getCameraPosition().bearing;
            //防止车头扭曲
            if (endRotateAngle > 360) {
                endRotateAngle -= 360;
            }
            // With lastMarkerRotate 0, an end angle of 270 exceeds it by more than 180 and becomes
            // -90, so the marker turns 90 degrees the short way.
            if (endRotateAngle - lastMarkerRotate > 180) { //默认方向为逆时针
                endRotateAngle -= 360;
            }
            lastMarkerRotate = endRotateAngle;

            RotateAnimation rotateAnimation = new RotateAnimation(startAngle, endRotateAngle);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(duration);
            if (Thread.interrupted()) {
                marker.setAnimation(null);
            } else {
                rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {
                        callBack.animateFinish();
                    }
                });
                marker.setAnimation(rotateAnimation);
                marker.startAnimation();
            }
        }
    }

    /**
     * atan2(dLon, dLat) measures the angle from north toward east, giving a range of -180 to 180;
     * a missing point gives 0.
     */
    private float getRotate(LatLng oldMarker, LatLng newMarker) {
        float rotate = 0;
        if (oldMarker != null && newMarker != null) {
            double slope = Math.atan2(newMarker.longitude - oldMarker.longitude, newMarker.latitude - oldMarker.latitude);
            rotate = (float) (slope / Math.PI * 180.0);
        }
        return rotate;
    }


    private void setEndRotate() {
        // Sets the marker straight to the end angle of the interrupted rotation.
        if (marker != null && lastPoint != getTargetPoint()) {
            float rotateAngle = lastMarkerRotate;
            marker.setRotateAngle(rotateAngle);
        }
    }

    /**
     * Sets the flag first, so that a rotation callback still pending sees the move as ended.
     */
    public void stopMove() {
        isEndAnimation = true;
        if (marker != null) {
            marker.setAnimation(null);
        }
        if (moveThread != null) {//中断当前操作
            moveThread.interrupt();
        }
    }

    public Marker getMarker() {
        return marker;
    }

    public LatLng getPosition() {
        return marker == null ? null : marker.getPosition();
    }

    /**
     * Stops the move before the marker is destroyed so no pending animation or thread works on it
     * afterwards.
     */
    public void destroy() {
        stopMove();
        if (descriptor != null) {
            descriptor.recycle();
        }
        if (marker != null) {
            marker.destroy();
            marker = null;
        }
    }

    /**
     * The old icon is recycled before it is replaced, so the marker should no longer show it once
     * this returns.
     */
    public void setDescriptor(BitmapDescriptor descriptor) {
        if (this.descriptor != null) {
            this.descriptor.recycle();
        }
        this.descriptor = descriptor;
        if (marker != null) {
            marker.setIcon(descriptor);
        }
    }

    public void setRotate(float rotate) {
        if (marker != null) {
            // Uses the same 360-minus conversion as the rotation, but does not add the camera
            // bearing.
            marker.setRotateAngle(360 - rotate);
        }
    }

    public void setVisible(boolean b) {
        if (marker != null) {
            marker.setVisible(b);
        }
    }
}
