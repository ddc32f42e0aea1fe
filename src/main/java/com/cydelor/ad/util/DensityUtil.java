/*
 * dp to pixel conversion for ad layouts.
 */
package com.cydelor.ad.util;

import android.content.Context;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
