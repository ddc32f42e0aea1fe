package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Sets up what the edit utilities need from the context: the resource folders and the screen size.
 */
public class EditUtilInitializer {
    public static void init(Context context) {
        ResourceUtil.initPaths(context);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
