/*
 * Holder of one String value, with a getter, a setter and a default.
 */
package com.vallavan.lib.leto.interfaces;

public interface ValueStore {
    public String getValue();

    public void setValue(String value);

    public String getDefaultValue();
}
