/*
 * Holds a name, which starts empty rather than null, and a scale of 1.0. isEnabled always returns
 * false.
 */
package com.cydelor.render.param;

public class ParamText extends ParamBase {
    public String name = "";
    public float scale = 1.0f;

    public boolean isEnabled() {
        return false;
    }
}
