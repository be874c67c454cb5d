/*
 * Carries a picked place through a Parcel. The four constructor values are final, and the district
 * and city are set afterwards. writeToParcel and CREATOR must handle the same fields in the same
 * order: id, a point flag with its coordinates, title, snippet, district, then city.
 */
package com.dalrelin.paxapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

/** A picked place (id, point, title, snippet) with its district and city; sent in broadcasts. */
public class PoiItemBean implements Parcelable {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    /**
     * Not final, so the setters and CREATOR can fill these after construction.
     */
    private String adName;
    private String cityName;

    public PoiItemBean(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() { return latLonPoint; }
    public String getSnippet() { return snippet; }
    public String getAdName() { return adName; }
    public void setAdName(String adName) { this.adName = adName; }
    public void setCityName(String cityName) { this.cityName = cityName; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(poiId);
        // The 0 or 1 flag comes first, so a null point writes no doubles; the reader checks this
        // flag before reading any.
        out.writeInt(latLonPoint == null ? 0 : 1);
        if (latLonPoint != null) {
            out.writeDouble(latLonPoint.getLatitude());
            out.writeDouble(latLonPoint.getLongitude());
        }
        out.writeString(title);
        out.writeString(snippet);
        out.writeString(adName);
        out.writeString(cityName);
    }

    public static final Creator<PoiItemBean> CREATOR = new Creator<PoiItemBean>() {
        @Override
        public PoiItemBean createFromParcel(Parcel in) {
            String poiId = in.readString();
            // Java evaluates arguments left to right, so latitude is read before longitude,
            // matching the write order and the LatLonPoint constructor.
            LatLonPoint point = in.readInt() == 0 ? null : new LatLonPoint(in.readDouble(), in.readDouble());
            // Title and snippet are read as constructor arguments, in the order they were written.
            PoiItemBean bean = new PoiItemBean(poiId, point, in.readString(), in.readString());
            bean.adName = in.readString();
            bean.cityName = in.readString();
            return bean;
        }

        @Override
        public PoiItemBean[] newArray(int size) { return new PoiItemBean[size]; }
    };
}
