/*
 * Holds an error code, a message and an internal code, fixed in the constructor and never changed
 * afterward.
 */
package com.minovik.sdk.utils;

/**
 * Why an SDK or network init failed, as handed to InitCallback.onError.
 */
public class Error {
    private final int code;
    private final String message;
    private final int internalCode;

    public Error(int code, String message, int internalCode) {
        this.code = code;
        this.message = message;
        this.internalCode = internalCode;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public int getInternalCode() {
        return internalCode;
    }

    @Override
    public String toString() {
        // Code 1, message "x" and internal code 5 give "errorCode = 1, errorMsg = x, internalCode
        // = 5".
        return "errorCode = " + code + ", errorMsg = " + message + ", internalCode = " + internalCode;
    }
}
