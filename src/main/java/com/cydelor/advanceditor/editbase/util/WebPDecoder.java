/*
 * Decodes WebP bytes into ARGB_8888 bitmaps through a native library that is loaded when the
 * single shared instance is first created. Each decode asks native code for the image size,
 * obtains a target bitmap and lets native code fill it. The target is kept through a weak
 * reference and reused, so a bitmap returned by one decode may be reconfigured, overwritten or
 * recycled by a later one.
 */
package com.cydelor.advanceditor.editbase.util;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;

public class WebPDecoder {

    private static WebPDecoder instance;

    /**
     * Held weakly, so the cached target can be collected once no caller keeps it.
     */
    private WeakReference<Bitmap> bitmapRef;

    private WebPDecoder() {
        System.loadLibrary("adedit_webp_evme");
    }

    public static WebPDecoder getInstance() {
        if (instance == null) {
            synchronized (WebPDecoder.class) {
                if (instance == null) {
                    instance = new WebPDecoder();
                }
            }
        }
        return instance;
    }

    /**
     * @param item <bytes, size>
     * @return Bitmap
     */
    public Bitmap decode(Pair<byte[], Long> item) {
        // item.second is the byte count handed to native code. The two zeros only seed the width
        // and height arrays before webpGetInfo is called.
        return decodeWebP(item.first, item.second, 0, 0);
    }

    private Bitmap obtainBitmap(int width, int height) {
        Bitmap bitmap = null;

        if (bitmapRef == null) {
            bitmap = createBitmap(width, height);
            bitmapRef = new WeakReference<>(bitmap);
        } else {
            bitmap = bitmapRef.get();
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = createBitmap(width, height);
                bitmapRef = new WeakReference<>(bitmap);
            } else {
                // ARGB_8888 takes 4 bytes per pixel, so 100 x 50 needs 20,000. A smaller
                // allocation is recycled and replaced; otherwise the same memory is reconfigured
                // in place.
                if (bitmap.getAllocationByteCount() < width * height * 4) {
                    bitmap.recycle();
                    bitmap = createBitmap(width, height);
                    bitmapRef = new WeakReference<>(bitmap);
                } else {
                    bitmap.reconfigure(width, height, Bitmap.Config.ARGB_8888);
                    Log.d("WebPDecoder", "Bitmap reused!");
                }
            }
        }

        return bitmap;
    }

    private Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private Bitmap decodeWebP(byte[] data, long size, int maxWidth, int maxHeight) {
        int[] outputWidth = new int[1];
        outputWidth[0] = maxWidth;
        int[] outputHeight = new int[1];
        outputHeight[0] = maxHeight;
        webpGetInfo(data, size, outputWidth, outputHeight);

        // A non-positive width or height returns null before any bitmap is obtained.
        if (outputWidth[0] <= 0 || outputHeight[0] <= 0) {
            return null;
        }

        Log.d("WebPDecoder", "decode size (" + outputWidth[0] + "x" + outputHeight[0] + ")");
        Bitmap bitmap = obtainBitmap(outputWidth[0], outputHeight[0]);
        decodeRGBAnative(bitmap, data, size, outputWidth, outputHeight);
        return bitmap;
    }

    private static native int decodeRGBAnative(Bitmap bitmap, byte[] bytes,
                                               long size, int[] width, int[] height);

    private static native int webpGetInfo(byte[] bytes, long size, int[] width, int[] height);
}
