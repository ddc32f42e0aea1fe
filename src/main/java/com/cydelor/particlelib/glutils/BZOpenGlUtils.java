package com.cydelor.particlelib.glutils;

import android.graphics.Bitmap;

import com.cydelor.opengllib.util.TextureUtils;

/** GL helpers of the particle engine; run on the GL thread. */
public class BZOpenGlUtils {
    /** Uploads the bitmap to a new 2D texture and returns its id, 0 for no bitmap. */
    public static int loadTexture(Bitmap bitmap) {
        return TextureUtils.createBitmapTexture(bitmap);
    }
}
