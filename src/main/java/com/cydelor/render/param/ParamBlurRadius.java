package com.cydelor.render.param;

/**
 * The face-tune tool's blur radius.
 */
public class ParamBlurRadius extends ParamBase {
    public float radius;

    public float[] getValues() {
        return new float[]{radius};
    }
}
