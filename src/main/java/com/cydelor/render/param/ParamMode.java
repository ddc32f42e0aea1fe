/*
 * Holds an integer mode that starts at 0. isEnabled always reports false.
 */
package com.cydelor.render.param;

public class ParamMode extends ParamBase {
    public int mode = 0;

    public boolean isEnabled() {
        return false;
    }
}
