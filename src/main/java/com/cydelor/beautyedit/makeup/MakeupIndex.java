/*
 * Holds a list of names and a map from each name to an Integer, both public and starting empty.
 */
package com.cydelor.beautyedit.makeup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupIndex {
    public Map<String, Integer> nameIndex;
    public List<String> names;

    public MakeupIndex() {
        this.nameIndex = new HashMap<>();
        this.names = new ArrayList<>();
    }
}
