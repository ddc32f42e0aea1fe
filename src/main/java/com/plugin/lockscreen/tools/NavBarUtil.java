/*
 * Whether the device has a navigation bar and whether it takes screen room now.
 */
package com.plugin.lockscreen.tools;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class NavBarUtil {

    /**
     * The system's own answer where it gives one, else a device without hardware back and home
     * keys has one.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * A navigation bar that is there and has a height.
     */
    public static boolean isNavigationBarVisible(Context context) {
        return hasNavigationBar(context) && ScreenUtil.getNavigationBarHeight(context) > 0;
    }
}
