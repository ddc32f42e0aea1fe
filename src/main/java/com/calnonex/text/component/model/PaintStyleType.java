/*
 * Paint styles with string keys. Unlike the other two, OUT_FILL's key is outline rather than its
 * lowercased constant name.
 */
package com.calnonex.text.component.model;

public enum PaintStyleType {
    OUTLINE_FILL("outline_fill"),
    FILL("fill"),
    OUT_FILL("outline");
    
    private final String typeValue;

    PaintStyleType(String str) {
        this.typeValue = str;
    }

    public final String getTypeValue() {
        return this.typeValue;
    }
}
