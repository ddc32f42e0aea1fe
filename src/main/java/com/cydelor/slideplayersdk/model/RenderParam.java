package com.cydelor.slideplayersdk.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * An overlay drawn over every exported frame: the bitmap, its normalized rect and its alpha.
 */
public class RenderParam {
    public Bitmap bitmap;
    public RectF rect;
    public float watermarkAlpha = 1f;

    public float getWatermarkAlpha() {
        return watermarkAlpha;
    }
}
