/*
 * Carries a six-element float matrix, all zeros at creation, and a ratio for an affine step.
 */
package com.cydelor.render.param;

public class ParamAffine extends ParamBase {

    public float[] matrix = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    public float ratio;

    public ParamAffine() {
    }

}
