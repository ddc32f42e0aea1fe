package com.lanrovo.camerabase.options;

/**
 * Which way the camera faces; the values are those of Camera.CameraInfo.facing.
 */
public enum Facing {

    BACK(0),

    FRONT(1);

    private final int value;

    Facing(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static Facing fromValue(int value) {
        for (Facing facing : values()) {
            if (facing.value() == value) {
                return facing;
            }
        }
        return null;
    }
}
