package com.cydelor.advanceditor.editbase.util;

import android.graphics.Bitmap;

/**
 * The photo handed from the makeup panel to the face point screen, and the debug switch of the
 * makeup panel.
 */
public class BitmapCache {
    public static Bitmap bitmap = null;
    public static boolean debugEnabled = false;

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
