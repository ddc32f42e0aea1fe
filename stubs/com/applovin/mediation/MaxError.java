/* Stand-in for AppLovin MAX's MaxError. */
package com.applovin.mediation;

/**
 * An interface in MAX, a plain class here.
 */
public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxError{" + code + ", " + message + "}";
    }
}
