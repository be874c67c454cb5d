/*
 * Keeps the last known location in the preference store named passenger_location_config, using
 * PrefsHelper. saveLocation takes an AMapLocation, writes its coordinates, address and city there,
 * and mirrors the location and city name into PaxApp. Null strings are replaced by defaults before
 * they are stored.
 */
package com.dalrelin.paxapp.config;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.valmetor.gbpassenger.PaxApp;
import com.valmetor.gbpassenger.utils.PrefsHelper;

public class LocationConfig {

    private Context context;

    public LocationConfig(Context context) {
        this(context, "passenger_location_config");
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public LocationConfig(Context context, String path) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
       // The helper is always fetched under the fixed name passenger_location_config whatever path
       // is, so path reaches only init.
       PrefsHelper.getInstance("passenger_location_config").init(context, path);
    }


    public void setLocationEnabled(boolean value) {
        PrefsHelper.getInstance("passenger_location_config").putBoolean("isLocation", value);
    }

    public void setLatitude(String value) {
        // Null is stored as "0", the same default that getLatitude returns when nothing is stored.
        if (null == value) {
            value = String.valueOf(0);
        }
        PrefsHelper.getInstance("passenger_location_config").putString("lat", value);
    }

    public String getLatitude() {
        return PrefsHelper.getInstance("passenger_location_config").getString("lat", String.valueOf(0));
    }

    public void setLongitude(String value) {
        if (null == value) {
            value = String.valueOf(0);
        }
       PrefsHelper.getInstance("passenger_location_config").putString("lng", value);
    }

    public String getLongitude() {
        return  PrefsHelper.getInstance("passenger_location_config").getString("lng", String.valueOf(0));
    }

    public void setCity(String value) {
        if (null == value) {
            value = "";
        }
        PrefsHelper.getInstance("passenger_location_config").putString("city", value);
    }

    public String getCity() {
        return  PrefsHelper.getInstance("passenger_location_config").getString("city", "");
    }

    public void setAddress(String value) {
        // Null is stored as ""; no getter for addr is defined here.
        if (null == value)
            value = "";
        PrefsHelper.getInstance("passenger_location_config").putString("addr", value);
    }


    public void saveLocation(AMapLocation location){

        // A null location throws here, before anything is stored.
        PaxApp.instance.currentLocation = location;

        // Double.toString gives a plain decimal string, for example 39.9.
        String latitude = Double.toString(location.getLatitude());
        String longitude = Double.toString(location.getLongitude());
        String addr = location.getAddress();
        String city = location.getCity();

        setLocationEnabled(true);
        setLatitude(latitude);
        setLongitude(longitude);
        setAddress(addr);
        // strip a trailing "市" (city) suffix
        if (!TextUtils.isEmpty(city) && TextUtils.equals(city.substring(city.length() - 1),"市")) {
            city = city.substring(0, city.length() - 1);
        }
        // A null city reaches setCity, which stores "". The booking pages take the located city
        // name from PaxApp.cityName (HomeChildFragment.initCity).
        setCity(city);
        PaxApp.instance.cityName = city == null ? "" : city;
    }
}
