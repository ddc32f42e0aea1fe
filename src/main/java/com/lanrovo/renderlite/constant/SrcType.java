package com.lanrovo.renderlite.constant;

/**
 * Where a render view's picture comes from: a still image texture, or the camera.
 */
public enum SrcType {
    IMG_TEX(0),
    CAMERA_TEX(1);

    private final int type;

    SrcType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
