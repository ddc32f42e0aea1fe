package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The app's image loading entry: Glide's request manager for the context.
 * Loads images by URL through Glide, into a view or as a bitmap (null when the load fails) handed
 * to a listener on the main thread together with the URL it was loaded for.
 */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap, String url);
    }

    public void loadBitmap(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public void loadBitmap(Context context, final String url, final OnBitmapLoadedListener listener) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.onBitmapLoaded(resource, url);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onBitmapLoaded(null, url);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
