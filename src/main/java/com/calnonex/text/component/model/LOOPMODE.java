/*
 * Loop modes, each carrying a digit string equal to its ordinal: INFINITE "0", ONCE "1", ALWAYSTAY
 * "2".
 */
package com.calnonex.text.component.model;

public enum LOOPMODE {
    INFINITE("0"),
    ONCE("1"),
    ALWAYSTAY("2");
    
    private final String value;

    LOOPMODE(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }
}
