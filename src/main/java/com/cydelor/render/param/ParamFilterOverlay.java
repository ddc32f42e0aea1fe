/*
 * Adds an overlay resource path and a single weight, which defaults to 1, to the base filter
 * parameters.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamFilterOverlay extends ParamFilterBase {
    public String resPath;
    private final float[] weights = new float[]{1f};

    public float[] getWeights() {
        return weights;
    }

    @Override
    public boolean isPathEmpty() {
        // Counts as empty only when both resPath and the inherited path are null or empty.
        return TextUtils.isEmpty(resPath) && super.isPathEmpty();
    }
}
