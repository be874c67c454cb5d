package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for AMap's texture-backed map view; nothing is rendered, so it is the plain map view. */
public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
