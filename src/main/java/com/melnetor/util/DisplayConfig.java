/*
 * Holds a static enabled switch, changed only through setEnabled, and a static list of screen
 * sizes seeded with a single 1440 by 720 point.
 */
package com.melnetor.util;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class DisplayConfig {
    private static boolean enabled = false;

    private static List<Point> sizePoints = new ArrayList<>();

    static {
        sizePoints.add(new Point(1440, 720));
    }

    public static void setEnabled(boolean enabled) {
        DisplayConfig.enabled = enabled;
    }
}
