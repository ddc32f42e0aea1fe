/*
 * Hit-tests a screen coordinate against a view's on-screen rectangle, built from its screen
 * position and measured size, with all four edges counted as inside.
 */
package com.rendalia.selfie.statictemplate.utils;

import android.view.View;

public class ViewUtils {

    /**
     * 判断点是否在 view 中
     */
    public static boolean isPointInView(View v, int Xscreen, int Yscreen) {
        if (v == null) {
            return false;
        }
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        int left = l[0];
        int top = l[1];
        int right = left + v.getMeasuredWidth();
        int bottom = top + v.getMeasuredHeight();
        // E.g. a view at (100, 200) measuring 50×40 covers x 100–150 and y 200–240, so the point
        // (150, 240) is inside.
        return Yscreen >= top && Yscreen <= bottom && Xscreen >= left && Xscreen <= right;
    }
}
