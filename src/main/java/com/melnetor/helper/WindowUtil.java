package com.melnetor.helper;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window helpers for full-screen screens.
 */
public final class WindowUtil {
    private WindowUtil() {
    }

    /** Hides the status bar (full screen) or shows it again. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
