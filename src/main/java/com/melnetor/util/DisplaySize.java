/*
 * Caches the default display's width and height in static fields; init must run with a context
 * before the getters are used, and they return 0 until it has run. The values are not updated
 * after init, for example on rotation.
 */
package com.melnetor.util;

import android.content.Context;
import android.view.WindowManager;

public class DisplaySize {

    private static int width;

    private static int height;

    public static void init(Context context) {
        @SuppressWarnings("deprecation") WindowManager manager=(WindowManager) context.getSystemService( Context.WINDOW_SERVICE);
        width=manager.getDefaultDisplay().getWidth();
        height=manager.getDefaultDisplay().getHeight();
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}
