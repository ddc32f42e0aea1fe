/*
 * Idle parameter holding text and an alpha of 0.8; isDefault always reports true.
 */
package com.lanrovo.renderlite.param;

public class ParamIdle extends ParamBase {

    public String text = "";
    public float alpha = 0.8f;

    @Override
    public boolean isDefault() {
        return true;
    }
}
