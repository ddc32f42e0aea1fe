/*
 * Carries a failure reported to ad listeners as an integer code plus a message. Both fields are
 * final and set only by the constructor, so an instance never changes after it is built, and the
 * getters return exactly the public fields. Code lists the allowed integers for lint checking;
 * because its retention is SOURCE, nothing checks the value at runtime and any int can be passed.
 */
package com.chartboost.heliumsdk.ad;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains the heliumError code and message for Helium ad request or heliumError callbacks.
 */
public class HeliumAdError {
    /**
     * Expected to be one of Code's constants 0 to 14; the annotation only guides static analysis.
     */
    @Code
    public final int code;
    @NonNull
    public final String message;

    /**
     * Helium ad heliumError codes.
     */
    @IntDef(
            {
                    // The IntDef list must name every constant below; a new code left out of it is
                    // flagged by lint wherever it is passed as a @Code int.
                    Code.NO_AD_FOUND,
                    Code.NO_NETWORK,
                    Code.NO_BID_RETURNED,
                    Code.NO_BID_PAYLOAD,
                    Code.BID_PAYLOAD_NOT_VALID,
                    Code.OTHER_BID_FAILURE,
                    Code.SERVER_ERROR,
                    Code.PARTNER_ERROR,
                    Code.PARTNER_SDK_NOT_LINKED,
                    Code.INVALID_CREDENTIALS,
                    Code.INVALID_CONFIG,
                    Code.INTERNAL,
                    Code.PARTNER_SDK_TIMEOUT,
                    Code.AD_TYPE_NOT_SUPPORTED,
                    Code.PARTNER_SDK_NOT_INITIALIZED
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
        /**
         * No ad found when loading an ad.
         */
        int NO_AD_FOUND = 0;
        /**
         * No network connection on device.
         */
        int NO_NETWORK = 1;
        /**
         * No bid returned from Auction Server.
         */
        int NO_BID_RETURNED = 2;
        /**
         * No bid payload in bid response from Auction Server.
         */
        int NO_BID_PAYLOAD = 3;
        /**
         * Bid payload is not valid.
         */
        int BID_PAYLOAD_NOT_VALID = 4;
        /**
         * Failure in bidding process.
         */
        int OTHER_BID_FAILURE = 5;
        /**
         * Server Error when making a Helium call.
         */
        int SERVER_ERROR = 6;
        /**
         * Partner failure.
         */
        int PARTNER_ERROR = 7;
        /**
         * Helium SDK is trying to reach a partner that is not linked.
         */
        int PARTNER_SDK_NOT_LINKED = 8;
        /**
         * Invalid credentials for Auction Server bid request.
         */
        int INVALID_CREDENTIALS = 9;
        /**
         * Invalid Config
         */
        int INVALID_CONFIG = 10;
        /**
         * Internal Error.
         */
        int INTERNAL = 11;
        /**
         * Partner SDK timed out.
         */
        int PARTNER_SDK_TIMEOUT = 12;

        /**
         * Ad type not supported by the partner.
         */
        int AD_TYPE_NOT_SUPPORTED = 13;

        /**
         * Partner SDK not initialized.
         */
        int PARTNER_SDK_NOT_INITIALIZED = 14;

    }

    /**
     * Constructor.
     *
     * @param message The heliumError message.
     * @param code    The Helium-specific code associated with the heliumError.
     */
    public HeliumAdError(@NonNull String message, @Code int code) {
        // No null check is made, so a null message passed despite @NonNull is stored as is.
        this.message = message;
        this.code = code;
    }

    /**
     * Gets the Helium-specific code associated with the heliumError.
     */
    @Code
    public int getCode() { return code; }

    /**
     * Gets the heliumError message.
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * @return The heliumError message.
     */
    @Override
    @NonNull
    public String toString() {
        // Only the message is returned, so logging the error shows no code; use getCode to tell
        // failures apart.
        return message;
    }
}
