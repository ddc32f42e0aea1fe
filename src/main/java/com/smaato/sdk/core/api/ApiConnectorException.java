/*
 * Checked exception that pairs an ApiConnector.Error category with the underlying exception. That
 * exception is also given to super as the cause.
 */
package com.smaato.sdk.core.api;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.SdkComponentException;

public final class ApiConnectorException extends Exception implements SdkComponentException<ApiConnector.Error> {
    private final ApiConnector.Error errorType;
    private final Exception reason;

    public ApiConnectorException(ApiConnector.Error errorType, Exception reason) {
        super(reason);
        this.errorType = Objects.requireNonNull(errorType);
        // Both values go through requireNonNull, so getErrorType and getReason are meant to return
        // non-null values.
        this.reason = Objects.requireNonNull(reason);
    }

    @Override
    public ApiConnector.Error getErrorType() {
        return errorType;
    }

    @Override
    public Exception getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "ApiConnectorException { " +
                "errorType = " + errorType +
                ", reason = " + reason +
                " }";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApiConnectorException that = (ApiConnectorException) o;
        // The error type is compared by reference and the reason with Objects.equals. Unless the
        // reason's class overrides equals, two instances match only when they share the same
        // reason object.
        return errorType == that.errorType &&
                Objects.equals(reason, that.reason);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return Objects.hash(errorType, reason);
    }
}
