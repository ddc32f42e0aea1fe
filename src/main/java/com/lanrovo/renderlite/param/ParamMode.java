/*
 * Holds one integer mode, starting at 0, and never reports itself as default.
 */
package com.lanrovo.renderlite.param;

/**
 * 模式
 */
public class ParamMode extends ParamBase {

    public int mode = 0;

    @Override
    public boolean isDefault() {
        return false;
    }
}
