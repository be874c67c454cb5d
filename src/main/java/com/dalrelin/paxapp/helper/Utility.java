package com.dalrelin.paxapp.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

/** Small helpers for page links and map pictures. */
public class Utility {

    /** url with the query parameter key=value (URL-encoded) added after any it already has. */
    public static String addParam(String url, String key, String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    /** The bitmap scaled to half its width and height, e.g. a car picture for a map marker. */
    public static Bitmap smallBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
