/*
 * Holds a single brightness strength, where 0.5 is the neutral default.
 */
package com.cydelor.render.param;

/**
 * 亮度
 *
 */
public class ParamBrightNess extends ParamBase {
    public float strength = 0.5f;

    /**
     * Exact float comparison, so only the literal 0.5 counts as default.
     */
    public boolean isDefault() {
        return strength == 0.5f;
    }

    @Override
    public String toString() {
        return "ParamBrightNess{" +
                "strength=" + strength +
                '}';
    }
}
