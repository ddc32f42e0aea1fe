package com.lanrovo.camerabase.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size, read once by init.
 */
public class ScreenHelper {
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** The short side, as in portrait. */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /** The long side, as in portrait. */
    public static int getScreenHeight() {
        return screenHeight;
    }
}
