package com.cydelor.render.param;

/**
 * The muscle tool: its resource and its strengths.
 */
public class ParamGlitch extends ParamBase {
    public String resPath;
    public float[] params = new float[0];

    public float[] getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "ParamGlitch{resPath=" + resPath + ", params=" + java.util.Arrays.toString(params) + '}';
    }
}
