/*
 * Enum pairing each reference kind with the lowercase string that getString returns.
 */
package com.calnonex.component.staticedit.bean;

public enum RefType {
    REF_IMAGE("image"),
    REF_TRANSITION("transition");

    private final String string;

    RefType(String string) {
        this.string = string;
    }

    public final String getString() {
        return string;
    }
}
