package com.melnetor.theme;

import android.graphics.Color;

/**
 * 主题颜色
 */
public class ThemeColors {
    /**
     * Packed ARGB color int, parsed once when the class loads; use it wherever an Android color
     * int is expected.
     */
    public static final int PRIMARY = Color.parseColor("#EE1664");

    /** The translucent primary that marks a selected area over a photo (the template editors' masks). */
    public static final int maskColor = Color.parseColor("#99EE1664");
}
