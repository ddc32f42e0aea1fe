package com.cydelor.advanceditor.editbase.util;

/**
 * Turns a name read from a resource config into the text shown; a missing name shows as empty.
 */
public class StringLocalizer {
    private static final StringLocalizer instance = new StringLocalizer();

    public static StringLocalizer getInstance() {
        return instance;
    }

    public String localize(String string) {
        return string == null ? "" : string;
    }
}
