package com.melnetor.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Small helpers for activities.
 */
public class ActivityUtil {

    /** True when the activity can't show anything any more. */
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Lays the content out behind a transparent status bar. */
    public static void applyWindowStyle(Activity activity) {
        if (isInvalid(activity)) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
