/*
 * Wraps a private item list and a float array of values. isEmpty reports only on the item list,
 * not on the values.
 */
package com.cydelor.render.param;

import java.util.ArrayList;
import java.util.List;

public class ParamList extends ParamBase {

    private final List<Object> items = new ArrayList<>();
    /**
     * Starts as a zero-length array rather than null, so callers can read its length without a
     * null check.
     */
    private float[] values = new float[0];

    public final float[] getValues() {
        return values;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
