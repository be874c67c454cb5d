package com.dalrelin.paxapp.helper;

import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.Rectangle;

/** Map helpers: point text from the server and screen rectangles of map labels. */
public class AMapUtil {

    /** A point sent as "lng,lat", as the server writes points. */
    public static LatLng convertToLatLng(String location) {
        String[] parts = location.split(",");
        return new LatLng(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim()));
    }

    /** Whether two screen rectangles overlap. */
    public static boolean isRectIntersect(Rectangle a, Rectangle b) {
        return Math.max(a.left, b.left) < Math.min(a.right, b.right)
                && Math.max(Math.min(a.top, a.bottom), Math.min(b.top, b.bottom))
                < Math.min(Math.max(a.top, a.bottom), Math.max(b.top, b.bottom));
    }
}
