/*
 * Holds a single resource path; isDisabled() always returns false.
 */
package com.cydelor.render.param;

public class ParamResourcePath extends ParamBase {
    public String resPath;

    public boolean isDisabled() {
        return false;
    }
}
