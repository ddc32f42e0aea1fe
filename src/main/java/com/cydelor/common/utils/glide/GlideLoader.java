/*
 * Collects a path, an optional target size and a callback, then start asks Glide for the path as a
 * Bitmap and forwards the outcome to the callback. The setters change this instance and return it,
 * so calls chain. The inner Target reads path and callback only when Glide delivers, so changing
 * them after start changes what the callback gets.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

/** Loads a picture as a bitmap at the size of a server scale and hands it to a callback. */
public class GlideLoader {
    private final Context context;
    private String path;
    private BitmapServerUtil.Scale scale;
    private ImageLoadCallback callback;

    public interface ImageLoadCallback {
        void onLoaded(Bitmap resource, String path);

        void onFailed();
    }

    private GlideLoader(Context context) {
        this.context = context;
    }

    public static GlideLoader with(Context context) {
        return new GlideLoader(context);
    }

    public GlideLoader load(String path) {
        this.path = path;
        return this;
    }

    public GlideLoader resize(BitmapServerUtil.Scale scale) {
        this.scale = scale;
        return this;
    }

    public GlideLoader listener(ImageLoadCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        // Without a scale, CustomTarget's no-argument constructor loads the picture at its
        // original size.
        CustomTarget<Bitmap> target = scale == null ? new Target() : new Target(scale.width, scale.height);
        Glide.with(context).asBitmap().load(path).into(target);
    }

    private class Target extends CustomTarget<Bitmap> {
        Target() {
        }

        Target(int width, int height) {
            super(width, height);
        }

        /**
         * With no callback set, the loaded bitmap is dropped.
         */
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            if (callback != null) {
                callback.onLoaded(resource, path);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (callback != null) {
                callback.onFailed();
            }
        }

        /**
         * Left empty, so a cleared load does not reach the callback.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }
}
