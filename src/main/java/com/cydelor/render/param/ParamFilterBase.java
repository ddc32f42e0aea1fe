/*
 * Holds a filter resource path with a reversed flag, plus fixed int flags and four float
 * coefficients that default to 1, 1, 0, 0.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamFilterBase extends ParamBase {

    public String path;
    public boolean reversed = false;
    /**
     * Returned live by getFlags(), so callers change it in place.
     */
    private final int[] flags = new int[]{0};
    /**
     * Returned live by getCoefficients(), so callers change it in place.
     */
    private final float[] coefficients = new float[]{1f, 1f, 0f, 0f};

    /**
     * Builds a new one-element array, 1 or 0, on each call.
     */
    public int[] getReversedFlag() {
        return new int[]{(reversed) ? 1 : 0};
    }

    public int[] getFlags() {
        return flags;
    }

    public float[] getCoefficients() {
        return coefficients;
    }

    public boolean isPathEmpty() {
        return TextUtils.isEmpty(path);
    }
}
