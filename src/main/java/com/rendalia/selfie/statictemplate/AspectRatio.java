package com.rendalia.selfie.statictemplate;

/**
 * Ratios are width divided by height; portrait is 9/16 = 0.5625 and landscape is 16/9, about
 * 1.778.
 */
public class AspectRatio {
    /**
     * Width in height
     */
    public static float portraitRatio = 0.5625f;
    /**
     * Width in height
     */
    public static float squareRatio = 1f;
    /**
     * Width in height
     */
    public static float landscapeRatio = 16 / 9f;
}
