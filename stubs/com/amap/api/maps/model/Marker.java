package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.RotateAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;

import java.util.List;

/** Stand-in for AMap's marker: keeps what it shows; remove() takes it off its map. */
public class Marker {
    private final List<Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private boolean visible;
    private float rotateAngle;
    private float anchorU, anchorV;
    private float zIndex;
    private Object object;
    private Animation animation;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
        visible = options.visible;
        rotateAngle = options.rotateAngle;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** Drawn over the other markers: last on the map. */
    public void setToTop() {
        if (map.remove(this)) {
            map.add(this);
        }
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Nothing is drawn, so the animation's end state is applied at once. */
    public void startAnimation() {
        Animation a = animation;
        if (a == null) {
            return;
        }
        if (a.listener != null) {
            a.listener.onAnimationStart();
        }
        if (a instanceof TranslateAnimation) {
            position = ((TranslateAnimation) a).target;
        } else if (a instanceof RotateAnimation) {
            rotateAngle = ((RotateAnimation) a).toDegrees;
        }
        if (a.listener != null) {
            a.listener.onAnimationEnd();
        }
    }

    public void remove() {
        map.remove(this);
    }

    public void destroy() {
        remove();
        icon = null;
    }
}
