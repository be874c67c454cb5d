package com.dalrelin.paxapp.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads images from URLs through Universal Image Loader, with memory and disk caching. The loader
 * is set up from the context on first use if the application has not done it yet. The several
 * names below are the ones the callers use for the same two operations.
 */
public class ImageLoader {

    private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /** Cached in memory and on disk; placeholder (a drawable id, 0 for none) shows while loading, for no url and on failure. */
    private static DisplayImageOptions options(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /** Shows url in view, with placeholder until it is loaded. */
    public static void display(Context context, String url, int placeholder, ImageView view) {
        loader(context).displayImage(url, view, options(placeholder));
    }

    public static void display(Context context, String url, ImageView view) {
        display(context, url, 0, view);
    }

    public static void displayImage(Context context, String url, int placeholder, ImageView view) {
        display(context, url, placeholder, view);
    }

    public static void loadImage(Context context, String url, int placeholder, ImageView view) {
        display(context, url, placeholder, view);
    }

    public static void loadWithPlaceholder(Context context, String url, int placeholder, ImageView view) {
        display(context, url, placeholder, view);
    }

    public static void load(Context context, String url, int placeholder, ImageView view) {
        display(context, url, placeholder, view);
    }

    public static void load(Context context, String url, ImageView view) {
        display(context, url, 0, view);
    }

    /**
     * Loads url into a bitmap for callback (on the main thread when called from it); nothing is
     * called on failure. Each call has its own target: UIL's loadImage keys its target by url, and
     * a second load of the same url then cancels the first.
     */
    public static void loadBitmap(Context context, String url, final BitmapCallback callback) {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        loader(context).displayImage(url, new NonViewAware(new ImageSize(screen.widthPixels, screen.heightPixels), ViewScaleType.CROP),
                options(0), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onBitmapLoaded(loadedImage);
            }
        });
    }
}
