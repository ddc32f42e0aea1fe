/*
 * Pairs a name with a strength that starts at 1.0. isEffective always returns false.
 */
package com.cydelor.render.param;

public class ParamNamed extends ParamBase {
    public String name;
    public float strength = 1.0f;

    public ParamNamed() {
    }

    public boolean isEffective() {
        return false;
    }
}
