/*
 * Holds an index, which defaults to 0, and a selected index, where -1 means no selection.
 */
package com.cydelor.render.param;

public class ParamIndexed extends ParamBase {
    public int index = 0;
    public int selectedIndex = -1;

    public boolean isDisabled() {
        return false;
    }
}
