/*
 * Sets a window's cutout mode to short edges through one shared instance, and does nothing below
 * Android 9 or for a null window.
 */
package com.melnetor.util.cutout;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Lets a window (a full-screen dialog's) draw into the display cutout's edge, from Android 9. */
public class StatusBarHelper {
    private static final StatusBarHelper instance = new StatusBarHelper();

    public static StatusBarHelper getInstance() {
        return instance;
    }

    public void adaptCutout(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
            return;
        }
        // Changing the params object alone does not apply it, so it is written back through
        // setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }
}
