/*
 * Resource path with a point size starting at 3; isDefault checks only for null, so an empty path
 * already counts as non-default.
 */
package com.lanrovo.renderlite.param;

public class ParamPointSize extends ParamBase {

    public String resPath = null;

    public float pointSize = 3f;

    @Override
    public boolean isDefault() {
        return resPath == null;
    }

    @Override
    public String toString() {
        return "resPath: " + resPath
                + "#pointSize: " + pointSize;
    }
}
