package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** Stand-in for AMap's camera change: a new target and/or zoom, or bounds to fit in the view. */
public class CameraUpdate {
    // AMap's zoom range.
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
    LatLng target;
    float zoom = Float.NaN;
    float zoomBy;
    LatLngBounds bounds;
    int padding;

    CameraPosition apply(CameraPosition from, int width, int height) {
        LatLng to = target != null ? target : from.target;
        float z = Float.isNaN(zoom) ? from.zoom + zoomBy : zoom;
        if (bounds != null) {
            to = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double[] sw = Projection.world(bounds.southwest, 0);
            double[] ne = Projection.world(bounds.northeast, 0);
            double w = Math.abs(ne[0] - sw[0]), h = Math.abs(sw[1] - ne[1]);
            // The largest zoom at which the bounds fit inside the view less the padding.
            double fit = Math.min(Math.log((width - 2.0 * padding) / w), Math.log((height - 2.0 * padding) / h)) / Math.log(2);
            z = width > 2 * padding && height > 2 * padding ? (float) fit : from.zoom;
        }
        return new CameraPosition(to, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z)), from.tilt, from.bearing);
    }
}
