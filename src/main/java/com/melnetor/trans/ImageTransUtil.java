/*
 * Declares a native method taking a Bitmap and a byte array, loading its native library once when
 * the class initializes.
 */
package com.melnetor.trans;

import android.graphics.Bitmap;

public class ImageTransUtil {
    public static native void compressBitmapToNv21(Bitmap bitmap,byte[] pixelsYuv);
    static {
        try {
            System.loadLibrary("tsutils_imgtrans");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
