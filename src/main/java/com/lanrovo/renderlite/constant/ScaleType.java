package com.lanrovo.renderlite.constant;

/**
 * How the rendered picture fills the view: cropped to fill it, or fitted inside it.
 */
public enum ScaleType {
    CENTER_CROP(0),
    FIT_CENTER(1);

    private final int type;

    ScaleType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
