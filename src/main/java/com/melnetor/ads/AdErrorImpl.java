/*
 * Immutable AdError holding a code and a message; only the code is exposed through the interface.
 */
package com.melnetor.ads;

public class AdErrorImpl implements AdError {

    final int code;
    final String message;

    public AdErrorImpl(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }
}
