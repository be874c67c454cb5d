package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location fix: a platform Location plus the place names that AMap adds.
 * Error code 0 is a good fix.
 */
public class AMapLocation extends Location {
    String province;
    String city;
    String address;
    int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
