/*
 * Creates the editor's bitmaps in ARGB_8888 unless another config is given, and recycles them at
 * most once. No bitmaps are kept here, since each call goes straight to Bitmap.
 */
package com.cydelor.advanceditor.editbase.base;

import android.graphics.Bitmap;

/**
 * Where the editor gets its working bitmaps and gives them back.
 */
public class BitmapPool {

    public static class BitmapFactoryUtil {

        public static Bitmap createBitmap(int width, int height) {
            return createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
            // A null config falls back to ARGB_8888.
            return Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
        }

        public static void recycleBitmap(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
