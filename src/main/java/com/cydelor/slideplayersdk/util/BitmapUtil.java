/*
 * Null-safe bitmap helpers: a bitmap counts as usable only when it is non-null and not yet
 * recycled.
 */
package com.cydelor.slideplayersdk.util;

import android.graphics.Bitmap;

public final class BitmapUtil {

    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }
}
