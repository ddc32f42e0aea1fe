/*
 * A PhotoInfo entry that reports itself as an ad item through getType.
 */
package com.melnetor.gallery.data;

public class AdsTypeInfo extends PhotoInfo {
    @Override
    public int getType() {
        return Type.TYPE_AD;
    }
}
