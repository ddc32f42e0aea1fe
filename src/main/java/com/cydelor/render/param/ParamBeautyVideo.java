/*
 * Holds three video beauty intensities, matte, glow and vibrance, in a fixed array that callers
 * fill through getValues().
 */
package com.cydelor.render.param;

/**
 * 美颜
 *
 */
public class ParamBeautyVideo extends ParamBase {
    private final float[] values = new float[]{0f, 0f, 0f};

    /**
     * Returns the live array; this is the only way the values can be set.
     */
    public float[] getValues() {
        return values;
    }

    public boolean isEmpty() {
        // Counts as empty only when all three are zero or negative.
        return values[0] <= 0f && values[1] <= 0f && values[2] <= 0f;
    }

    @Override
    public String toString() {
        return "ParamBeautyVideo{" +
                "intensityMatte=" + values[0] +
                ", intensityGlow=" + values[1] +
                ", intensityVibrance=" + values[2] +
                '}';
    }
}
