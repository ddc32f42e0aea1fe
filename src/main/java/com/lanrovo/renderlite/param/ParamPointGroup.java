/*
 * Holds a list of float arrays, starting empty; it counts as default while the list is null or has
 * no entries.
 */
package com.lanrovo.renderlite.param;

import java.util.ArrayList;
import java.util.List;

public class ParamPointGroup extends ParamBase {

    public List<float[]> items = new ArrayList<>();

    public List<float[]> getItems() {
        return items;
    }

    @Override
    public boolean isDefault() {
        return items == null || items.isEmpty();
    }
}
