/*
 * Pixel sizes for common dp values, computed once when the class loads from the density of the app
 * context held by AppConfig. The class must not load before AppConfig has that context; a null
 * context would make the static initializer throw and the class unusable.
 */
package com.melnetor.util;

import android.content.Context;

import com.melnetor.selfie.AppConfig;

public class Dimen
{
    /**
     * Static fields initialize in source order, so density must stay above the dp constants that
     * use it.
     */
    private static final float density = getAppContext().getResources().getDisplayMetrics().density;
    public static final int dp1 = dpToPx(1);
    public static final int dp2 = dpToPx(2);
    public static final int dp3 = dpToPx(3);
    public static final int dp5 = dpToPx(5);
    public static final int dp6 = dpToPx(6);
    public static final int dp7 = dpToPx(7);
    public static final int dp8 = dpToPx(8);
    public static final int dp9 = dpToPx(9);
    public static final int dp10 = dpToPx(10);
    public static final int dp11 = dpToPx(11);
    public static final int dp12 = dpToPx(12);
    public static final int dp14 = dpToPx(14);
    public static final int dp15 = dpToPx(15);
    public static final int dp16 = dpToPx(16);
    public static final int dp17 = dpToPx(17);
    public static final int dp18 = dpToPx(18);
    public static final int dp20 = dpToPx(20);
    public static final int dp25 = dpToPx(25);
    public static final int dp26 = dpToPx(26);
    public static final int dp30 = dpToPx(30);
    public static final int dp35 = dpToPx(35);
    public static final int dp36 = dpToPx(36);
    public static final int dp40 = dpToPx(40);
    public static final int dp48 = dpToPx(48);
    public static final int dp50 = dpToPx(50);
    public static final int dp54 = dpToPx(54);
    public static final int dp65 = dpToPx(65);
    public static final int dp66 = dpToPx(66);
    public static final int dp70 = dpToPx(70);
    public static final int dp180 = dpToPx(180);
    public static final int dp230 = dpToPx(230);
    public static final int dp360 = dpToPx(360);

    private static Context getAppContext() {
        return AppConfig.getInstance().appContext;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. At density
        // 2.625, 1dp gives 3.125, which becomes 3, and 2dp gives 5.75, which becomes 5.
        return (int)(dp * density + 0.5f);
    }
}
