/*
 * Converts dp to pixels by the display density, adding 0.5 so that the truncation rounds.
 */
package com.lanrovo.camerabase.util;

import android.content.Context;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
