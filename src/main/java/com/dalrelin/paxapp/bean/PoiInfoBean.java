/*
 * Holds one point of interest, built from an AMap PoiItem, from explicit values or from a Parcel,
 * and written to a Parcel so it can pass between Android components. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. addrId, phoneNum, postCode and the
 * three flags are never set from a PoiItem; they arrive only through the parcel or by direct
 * assignment.
 */
package com.dalrelin.paxapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;

public class PoiInfoBean implements Parcelable {

    public boolean isSelect;
    public int addrId;
    public String name;
    public String uid;
    public String address;
    public String city;
    public LatLng location;
    public String phoneNum;
    public String postCode;
    public boolean hasCaterDetails;
    public boolean isPano;

    public PoiInfoBean(PoiItem item) {
        name = item.getTitle();
        uid = item.getPoiId();
        address = item.getSnippet();
        city = item.getCityName();
        // The constructor always uses the POI's own point, while setPoiInfoBean uses the entrance
        // point when there is one.
        location = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
    }

    public void setPoiInfoBean(PoiItem item) {
        name = item.getTitle();
        uid = item.getPoiId();
        address = item.getSnippet();
        city = item.getCityName();
        // When the item has an entrance point, location is set from it instead of from the POI's
        // main point.
        if (item.getEnter() != null) {
            location = new LatLng(item.getEnter().getLatitude(), item.getEnter().getLongitude());
        } else {
            //latitude--纬度，longitude--经度
            location = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
        }
    }

    public PoiInfoBean() {
    }

    public PoiInfoBean(String uid, LatLng location, String address, String name) {
        this.uid = uid;
        this.location = location;
        this.address = address;
        this.name = name;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * only one side shifts every later read onto the wrong data.
     */
    protected PoiInfoBean(Parcel in) {
        // Each boolean travels as one byte: true is written as 1, and any non-zero byte reads back
        // as true.
        isSelect = in.readByte() != 0;
        addrId = in.readInt();
        name = in.readString();
        uid = in.readString();
        address = in.readString();
        city = in.readString();
        phoneNum = in.readString();
        postCode = in.readString();
        // LatLng's own class loader is passed so that the nested parcelable can be rebuilt.
        location = in.readParcelable(LatLng.class.getClassLoader());
        hasCaterDetails = in.readByte() != 0;
        isPano = in.readByte() != 0;
    }

    public static final Creator<PoiInfoBean> CREATOR = new Creator<PoiInfoBean>() {
        @Override
        public PoiInfoBean createFromParcel(Parcel in) {
            return new PoiInfoBean(in);
        }

        @Override
        public PoiInfoBean[] newArray(int size) {
            return new PoiInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (isSelect ? 1 : 0));
        parcel.writeInt(addrId);
        parcel.writeString(name);
        parcel.writeString(uid);
        parcel.writeString(address);
        parcel.writeString(city);
        parcel.writeString(phoneNum);
        parcel.writeString(postCode);
        // location is written between postCode and hasCaterDetails to match the read order, and
        // the flags argument is passed on unchanged.
        parcel.writeParcelable(location, i);
        parcel.writeByte((byte) (hasCaterDetails ? 1 : 0));
        parcel.writeByte((byte) (isPano ? 1 : 0));
    }
}
