/*
 * Holds a six-element matrix and a strength, all zero at construction; isDefault is true only
 * while every element and the strength remain zero, and it indexes 0 to 5 directly.
 */
package com.lanrovo.renderlite.param;

public class ParamMatrix extends ParamBase {

    public float[] matrix;

    public float strength;

    public ParamMatrix() {
        matrix = new float[6];
        // default matrix is all zeros
        matrix[0] = matrix[1] = matrix[2] = matrix[3] = matrix[4] = matrix[5] = 0f;
        strength = 0f;
    }

    @Override
    public boolean isDefault() {
        return strength == 0 && matrix[0] == 0 && matrix[1] == 0 &&
                matrix[2] == 0 && matrix[3] == 0 && matrix[4] == 0 && matrix[5] == 0;
    }
}
