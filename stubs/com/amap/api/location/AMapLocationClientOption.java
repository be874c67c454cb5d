/*
 * The fields are package-private so that AMapLocationClient reads them directly. Unlike AMap's
 * enum, the mode enum here has no Battery_Saving or Device_Sensors.
 */
package com.amap.api.location;

/** Stand-in for AMap's location options: keeps what the code sets. */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** GPS and network together: every enabled platform provider. */
        Hight_Accuracy
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean once;
    boolean onceLatest;
    long interval = 2000;
    boolean needAddress = true;
    boolean mockEnable = true;
    boolean cacheEnable = true;

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }

    public void setOnceLocation(boolean once) {
        this.once = once;
    }

    public void setOnceLocationLatest(boolean latest) {
        onceLatest = latest;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public void setLocationCacheEnable(boolean enable) {
        cacheEnable = enable;
    }
}
