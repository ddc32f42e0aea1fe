package com.lanrovo.renderlite.param;

/**
 * The face-tune tool's angles and points.
 */
public class FaceTuneParam extends ParamBase {
    public float[] params = new float[0];
    public float[] strength = new float[0];

    @Override
    public boolean isDefault() {
        return params.length == 0;
    }
}
