package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

/**
 * Converts dp to pixels with the display's density.
 */
public class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
