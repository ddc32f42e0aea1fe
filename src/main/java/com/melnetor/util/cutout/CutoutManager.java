package com.melnetor.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

/**
 * Finds the display cutout (notch) of the screen an activity shows on, so that a layout can keep
 * clear of it. Cutouts are known from Android 9 (API 28).
 */
public class CutoutManager {
    private static final CutoutManager instance = new CutoutManager();

    /** Told whether the screen has a cutout, with the cutout's rectangles at the top and bottom. */
    public interface CutoutResultListener {
        void onCutoutResult(boolean isCutout, Rect topRect, Rect bottomRect);
    }

    public static CutoutManager getInstance() {
        return instance;
    }

    public boolean isCutoutSupported(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null;
    }

    /** Lets the window draw into the cutout's edge. */
    public void enableCutoutMode(Activity activity) {
        if (!isCutoutSupported(activity)) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }

    /** Reports the cutout once the window is laid out. */
    public void getCutoutInfo(Activity activity, CutoutResultListener listener) {
        if (!isCutoutSupported(activity) || listener == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        decor.post(() -> {
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            Rect top = null, bottom = null;
            if (cutout != null) {
                List<Rect> rects = cutout.getBoundingRects();
                for (Rect r : rects) {
                    if (r.top <= 0) {
                        top = r;
                    } else {
                        bottom = r;
                    }
                }
            }
            listener.onCutoutResult(cutout != null && !cutout.getBoundingRects().isEmpty(), top, bottom);
        });
    }
}
