/*
 * Selection state as a value and an index starting at -1; never reported as default.
 */
package com.lanrovo.renderlite.param;

/**
 * 特效条目选中状态
 */
public class ParamSelector extends ParamBase {
    public int value = 0;
    public int index = -1;

    @Override
    public boolean isDefault() {
        return false;
    }
}
