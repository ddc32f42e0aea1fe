/*
 * A PhotoInfo entry that reports itself as a camera item through getType.
 */
package com.melnetor.gallery.data;

public class CameraTypeInfo extends PhotoInfo {
    @Override
    public int getType() {
        return Type.TYPE_CAMERA;
    }
}
