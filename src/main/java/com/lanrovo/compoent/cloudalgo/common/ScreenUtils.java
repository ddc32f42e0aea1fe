/*
 * Returns the display width in pixels from the context's resource display metrics.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;

public class ScreenUtils {

        public static int getScreenWidth(Context ctx) {
            int screenWidth = ctx.getResources().getDisplayMetrics()
                    .widthPixels;
            return screenWidth;
        }
}
