/*
 * Holds one query name/value pair and renders it as name=value with the value URL-encoded. It also
 * serves as a Comparator that orders pairs by name.
 */
package com.cydelor.advanceditor.editbase.shop.mvp.model;

import java.net.URLEncoder;
import java.util.Comparator;

public class QueryParam implements Comparator {
    public String name;
    public String value;

    @Override public int compare(Object o1, Object o2) {
        // Both arguments are cast to QueryParam, so any other element type throws
        // ClassCastException.
        return compareByName((QueryParam) o1, (QueryParam) o2);
    }

    public QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public QueryParam(String name, int value) {
        this.name = name;
        this.value = String.valueOf(value);
    }

    @Override public String toString() {
        // Only the value is encoded; the name is written as is. The one-argument URLEncoder.encode
        // uses the platform default charset.
        return this.name + "=" + URLEncoder.encode(this.value);
    }

    public int compareByName(QueryParam param1, QueryParam param2) {
        // Case-sensitive String order, so comparing "b" with "a" gives a positive result and "B"
        // sorts before "a".
        return param1.name.compareTo(param2.name);
    }
}
