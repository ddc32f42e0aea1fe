/*
 * Glide bitmap transformation that rounds a picture's corners and then strokes a border along
 * those rounded edges. transform lets TransformationUtils round the corners first, then paints the
 * border onto that same bitmap. updateDiskCacheKey folds all three settings into the cache key.
 */
package com.pelnefen.game.base.view.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/** A picture with rounded corners (radius in pixels) and a border of the given width and colour. */
public class RoundedCornersWithBorderTransform extends BitmapTransformation {
    private final int radius;
    private final float borderWidth;
    private final int borderColor;

    public RoundedCornersWithBorderTransform(Context context, int radius, int borderWidth, int borderColor) {
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap rounded = TransformationUtils.roundedCorners(pool, toTransform, radius);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        // The stroke is centred on its path, so the rectangle is inset by half the width to keep
        // the whole border inside the bitmap. For example, a 4px border on a 100px-wide picture is
        // drawn along 2 to 98 and covers 0 to 100.
        float half = borderWidth / 2f;
        new Canvas(rounded).drawRoundRect(new RectF(half, half, rounded.getWidth() - half, rounded.getHeight() - half), radius, radius, paint);
        return rounded;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Because radius, width and colour all go into the key, transforms that differ in any one
        // of them keep separate cached bitmaps.
        messageDigest.update(("RoundedBorder" + radius + "_" + borderWidth + "_" + borderColor).getBytes());
    }
}
