/*
 * Directions a text animation can run in. getValue returns the constant's own name for every
 * direction except NONE, whose value is the empty string.
 */
package com.calnonex.text.component.model;

public enum AnimationDirectionType {
    NONE(""),
    LEFT_TO_RIGHT("LEFT_TO_RIGHT"),
    RIGHT_TO_LEFT("RIGHT_TO_LEFT"),
    TOP_TO_BOTTOM("TOP_TO_BOTTOM"),
    BOTTOM_TO_TOP("BOTTOM_TO_TOP"),
    CENTER_TO_LEFT_AND_RIGHT("CENTER_TO_LEFT_AND_RIGHT"),
    CENTER_TO_TOP_AND_BOTTOM("CENTER_TO_TOP_AND_BOTTOM");
    
    private final String value;

    AnimationDirectionType(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }
}
