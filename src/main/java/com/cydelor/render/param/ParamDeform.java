/*
 * Holds a deform resource path and parallel arrays that describe five points: x, y, z, weight,
 * ratio, offset and angle.
 */
package com.cydelor.render.param;

import android.text.TextUtils;

public class ParamDeform extends ParamBase {
    public String path;
    /**
     * Each array has five entries, and index i in every array describes the same point.
     */
    public float[] pointX = new float[]{-1f, 1f, 0.5f, 0.5f, -0.5f};
    public float[] pointY = new float[]{0f, 0f, 1f, -1f, 1f};
    public float[] pointZ = new float[]{0f, 0f, 0f, 0f, 0f};
    public float[] weights = new float[]{0f, 0f, 0f, 0f, 0f};
    public float[] ratios = new float[]{0f, 0f, 0f, 0f, 0f};
    public float[] offsets = new float[]{0f, 0f, 0f, 0f, 0f};
    public float[] angles = new float[]{0f, 0f, 0f, 0f, 0f};

    /**
     * Both null and "" count as empty.
     */
    public boolean isPathEmpty() {
        return TextUtils.isEmpty(path);
    }
}
