package com.valmetor.gbpassenger.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.valmetor.gbpassenger.PaxApp;

/**
 * Device and app facts sent with every request (headers car-mi, car-vs, car-mv, car-sv, srcMAC,
 * osLang). BaseActivity and RootActivity store them in PassengerUtils fields whose names do not
 * match their contents (see PassengerApi.newClient), and call the getters below by those field
 * names; each such getter returns what its field carries.
 */
public class DeviceUtils {

    /** Settings.Secure.ANDROID_ID, sent as the device id (car-mi). */
    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** This package's versionName (car-vs and the "version" parameter); "" if it can't be read. */
    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The Android release, e.g. "9" (car-sv). */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Language of the current locale, e.g. "zh" (osLang). */
    public static String getLanguage(Context ctx) {
        return ctx.getResources().getConfiguration().locale.getLanguage();
    }

    /** The logged-in session's token (srcMAC); "" when nobody is logged in. */
    public static String getToken(Context ctx) {
        return PaxApp.session.getToken();
    }

    /** For PassengerUtils.phoneNumber, which is sent as the device id (car-mi). */
    public static String getPhoneNumber(Context ctx) {
        return getDeviceId(ctx);
    }

    /** For PassengerUtils.cityId, which is sent as the app version (car-vs, "version"). */
    public static String getCityId(Context ctx) {
        return getVersionName(ctx);
    }

    /** For PassengerUtils.userName, which is sent as the OS version (car-sv). */
    public static String getUserName() {
        return getSystemVersion();
    }

    /** Brand, first half of PassengerUtils.cityName (car-mv, brand + model). */
    public static String getDeviceBrand() {
        return getBrand();
    }

    /** Model, second half of PassengerUtils.cityName (car-mv). */
    public static String getDeviceModel() {
        return getModel();
    }

    /** Same as getDeviceBrand, under RootActivity's name. */
    public static String getCityNamePrefix() {
        return getBrand();
    }

    /** Same as getDeviceModel, under RootActivity's name. */
    public static String getCityNameSuffix() {
        return getModel();
    }
}
