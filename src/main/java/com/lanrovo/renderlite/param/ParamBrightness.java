/*
 * Stores a single brightness strength whose neutral value is 0.5.
 */
package com.lanrovo.renderlite.param;

/**
 * 亮度
 *
 */
public class ParamBrightness extends ParamBase {
    /**
     * 亮度强度，默认0.5
     */
    public float strength = 0.5f;

    @Override
    public boolean isDefault() {
        // Exact float comparison: only 0.5f counts as default, so 0.5000001f does not.
        return strength == 0.5f;
    }

    @Override
    public String toString() {
        return "ParamBrightNess{" +
                "strength=" + strength +
                '}';
    }
}
