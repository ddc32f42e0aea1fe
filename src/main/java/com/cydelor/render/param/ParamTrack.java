/*
 * Holds a list of tracked objects and a float array, which starts empty and is returned live by
 * getValues().
 */
package com.cydelor.render.param;

import java.util.ArrayList;
import java.util.List;

public class ParamTrack extends ParamBase {
    private final List<Object> list = new ArrayList<>();
    private float[] values = new float[0];

    public final float[] getValues() {
        return values;
    }

    public boolean isEmpty() {
        // Depends only on the list, not on the values array.
        return list.isEmpty();
    }
}
