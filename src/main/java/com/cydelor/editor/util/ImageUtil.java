package com.cydelor.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops bitmaps and keeps them as files in the app's cache: a save returns the file's key (its
 * name), getCacheFile/toFile give the file of a key.
 */
public class ImageUtil {

    /** The part of the bitmap under rect (bitmap pixels), clipped to the bitmap; null when none is left. */
    public static Bitmap cropBitmap(Bitmap bitmap, RectF rect) {
        if (bitmap == null || bitmap.isRecycled() || rect == null) {
            return null;
        }
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(rect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(rect.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /** The bitmap mirrored (left-right, top-bottom), then turned clockwise by the given degrees. */
    public static Bitmap transform(Bitmap bitmap, int rotate, boolean mirrorX, boolean mirrorY) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Matrix m = new Matrix();
        m.postScale(mirrorX ? -1 : 1, mirrorY ? -1 : 1);
        m.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** Writes the bitmap as "png" or else JPEG into the cache and returns its key; null on failure. */
    public static String saveBitmapToCache(Context context, Bitmap bitmap, String format, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        boolean png = "png".equalsIgnoreCase(format);
        String key = "crop_" + System.nanoTime() + (png ? ".png" : ".jpg");
        File file = getCacheFile(context, key);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            return key;
        } catch (IOException e) {
            return null;
        }
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String format, int quality) {
        return saveBitmapToCache(context, bitmap, format, quality);
    }

    public static String compressBitmap(Context context, Bitmap bitmap, String format, int quality) {
        return saveBitmapToCache(context, bitmap, format, quality);
    }

    public static File getCacheFile(Context context, String key) {
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        return new File(dir, key == null ? "" : key);
    }

    public static File toFile(Context context, String key) {
        return getCacheFile(context, key);
    }
}
