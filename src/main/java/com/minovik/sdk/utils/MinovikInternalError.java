package com.minovik.sdk.utils;

/**
 * One ad's load failure, kept per ad until the placement reports its MinovikError.
 */
public class MinovikInternalError {
    private final int errorCode;
    private final String errorMessage;
    private final int internalCode;

    public MinovikInternalError(int errorCode, String errorMessage, int internalCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.internalCode = internalCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getInternalCode() {
        return internalCode;
    }
}
