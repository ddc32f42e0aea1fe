/*
 * Hides the status and navigation bars by setting the decor view's system UI flags whenever the
 * window regains focus; onFocusChanged, handleFocus and setWindowFocus all pass straight to
 * setImmersive, for use from an activity's focus-change callback. It also reads the status bar
 * height from the platform's dimension resource.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Full-screen (immersive) mode for the editor and gallery screens: each time the window gets the
 * focus back, the status and navigation bars are hidden again.
 */
public class ScreenFocusHelper {

    /**
     * With sticky immersive mode, bars the user swipes in hide again by themselves, and the layout
     * flags lay the content out as if the bars were gone, so it does not shift when they appear.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void onFocusChanged(Activity activity, boolean hasFocus) {
        setImmersive(activity, hasFocus);
    }

    public static void handleFocus(Activity activity, boolean hasFocus) {
        setImmersive(activity, hasFocus);
    }

    public static void setWindowFocus(Activity activity, boolean hasFocus) {
        setImmersive(activity, hasFocus);
    }

    public static void setImmersive(Activity activity, boolean immersive) {
        // Losing focus leaves the flags as they are, and a null activity or window is ignored.
        if (immersive && activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An identifier of 0 means the platform has no such dimension, so the height is reported
        // as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
