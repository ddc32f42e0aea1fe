package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

/**
 * Reads the system bar sizes the platform declares.
 */
public class SystemBarUtil {
    public static int getNavBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
