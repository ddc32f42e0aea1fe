/*
 * Converts a RectF to [left, top, width, height]. For example, (0.25, 0.5, 0.75, 1) gives [0.25,
 * 0.5, 0.5, 0.5], while a null or zero-size rectangle gives null.
 */
package com.cydelor.slideplayersdk.util;

import android.graphics.RectF;

public final class RectFUtil {

    public static final RectF UNIT_RECT = new RectF(0, 0, 1, 1);

    /**
     * 不指定区域时返回 null, !!!
     */
    public static float[] toFloatArray(RectF rect) {
        if (rect == null || rect.width() == 0 || rect.height() == 0) {
            return null;
        }

        return new float[]{rect.left, rect.top, rect.width(), rect.height()};
    }

    public static boolean isUnitRect(RectF rect) {
        return rect.equals(UNIT_RECT);
    }
}
