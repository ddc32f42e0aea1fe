/*
 * Error value from mediation adapters: an int code, a message, and a loadFailFromAdn flag that
 * stays false unless set.
 */
package com.minovik.sdk.mediation;

public class AdapterError {
    private int code;
    private String message = "";
    private boolean loadFailFromAdn = false;

    /**
     * A null Integer code throws NullPointerException when unboxed into the int field.
     */
    public AdapterError(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public AdapterError(Integer code) {
        this.code = code;
    }

    /**
     * Leaves code at 0.
     */
    public AdapterError(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLoadFailFromAdn() {
        return loadFailFromAdn;
    }

    public void setLoadFailFromAdn(boolean loadFailFromAdn) {
        this.loadFailFromAdn = loadFailFromAdn;
    }

    @Override
    public String toString() {
        // Code 3 with message "timeout" gives {3, timeout}; a null message prints as null.
        return "{" + code + ", " + message + "}";
    }
}
