package com.melnetor.gallery.util.notchcompat;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

/**
 * Lets the gallery draw into the screen's cutout (notch) area and reports the cutout, through the
 * platform's DisplayCutout from Android P on, and the maker's own API (HuaweiNotchCompat) before.
 */
public class NotchCompatUtil {

    public interface OnDisplayCutoutCallback {
        void onCutoutResult(boolean hasCutout, Rect top, Rect bottom);
    }

    private static final NotchCompatUtil sInstance = new NotchCompatUtil();
    private final INotchCompat vendor = new HuaweiNotchCompat();

    public static NotchCompatUtil getInstance() {
        return sInstance;
    }

    /** From Android P on every device may have a cutout; before, only the maker's API can tell. */
    public boolean shouldCheckNotch(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || vendor.isNotchScreen(activity);
    }

    public void setNotchCompat(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        } else {
            vendor.useNotch(activity);
        }
    }

    /** Tells the callback, once the window is attached, where the cutout lies. */
    public void checkNotchParams(final Activity activity, final OnDisplayCutoutCallback callback) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                Rect top = new Rect();
                Rect bottom = new Rect();
                boolean has = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = decor.getRootWindowInsets() == null ? null
                            : decor.getRootWindowInsets().getDisplayCutout();
                    if (cutout != null) {
                        has = true;
                        top.set(0, 0, decor.getWidth(), cutout.getSafeInsetTop());
                        bottom.set(0, decor.getHeight() - cutout.getSafeInsetBottom(), decor.getWidth(), decor.getHeight());
                    }
                } else if (vendor.isNotchScreen(activity)) {
                    has = true;
                    top.set(0, 0, decor.getWidth(), vendor.getNotchHeight(activity));
                }
                callback.onCutoutResult(has, top, bottom);
            }
        });
    }
}
