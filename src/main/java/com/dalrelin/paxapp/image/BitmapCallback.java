package com.dalrelin.paxapp.image;

import android.graphics.Bitmap;

/**
 * Receives a bitmap loaded by ImageLoader.loadBitmap.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
