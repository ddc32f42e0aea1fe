/*
 * Holds a muscle-reshape resource path and name, left and right ints that start at zero, and nine
 * weights.
 */
package com.cydelor.render.param;

/**
 * 美型（肌肉）
 *
 */
public class ParamMuscle extends ParamBase {
    public String resPath;
    public String name;
    private int left = 0;
    private int right = 0;
    /**
     * Nine weights: eight start at 0.5 and the last at 1.0. getWeights() returns this live array.
     */
    private final float[] weights = new float[]{0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 1.0f};

    /**
     * Wraps the value in a new one-element array on each call.
     */
    public int[] getLeftInts() {
        return new int[]{left};
    }

    public int[] getRightInts() {
        return new int[]{right};
    }

    public float[] getWeights() {
        return weights;
    }

    @Override
    public String toString() {
        return "ParamMuscle{" +
                "resPath='" + resPath + '\'' +
                '}';
    }
}
