/*
 * Stand-in for the face-beautify engine's Java loader (the native engine is not rebuilt): load
 * loads its library, init keeps the application context.
 */
package com.cydelor.facebeauty;

import android.content.Context;

public class BeautyUtil {
    private static Context context;

    public static void load() {
        System.loadLibrary("facebeautify_4");
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }
}
