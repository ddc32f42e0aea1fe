/*
 * Defines an ad error that carries an integer code, with a singleton factory that builds
 * AdErrorImpl instances either from a code and message or from a MinovikError.
 */
package com.melnetor.ads;

import com.minovik.sdk.utils.MinovikError;

public interface AdError {

    AdErrorFactory FACTORY = AdErrorFactory.INSTANCE;

    int getCode();

    final class AdErrorFactory {
        static final AdErrorFactory INSTANCE;

        static {
            INSTANCE = new AdErrorFactory();
        }

        private AdErrorFactory() {
        }

        public final AdError create(int code, String message) {
            return new AdErrorImpl(code, message);
        }

        public final AdError fromMinovikError(MinovikError error) {
            // A null error gives code -1 and message Unknown; a non-null error with a null message
            // keeps its code and gets Unknown.
            int code = error != null ? error.getErrorCode() : -1;
            String message;
            if (error == null || (message = error.getErrorMessage()) == null) {
                message = "Unknown";
            }
            return new AdErrorImpl(code, message);
        }
    }

}
