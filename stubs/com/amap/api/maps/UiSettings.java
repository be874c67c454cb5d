package com.amap.api.maps;

/** Stand-in for AMap's UI settings: keeps the flags the code sets. */
public class UiSettings {
    private boolean zoomControls = true;
    private boolean scaleControls;
    private boolean rotateGestures = true;
    private boolean gestureScaleByMapCenter;
    private boolean zoomInByScreenCenter;

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored; in AMap this shows or hides the zoom buttons.
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setGestureScaleByMapCenter(boolean enabled) {
        gestureScaleByMapCenter = enabled;
    }

    public void setZoomInByScreenCenter(boolean enabled) {
        zoomInByScreenCenter = enabled;
    }
}
