/*
 * Null-safe emptiness check: true for null or a zero-length sequence.
 */
package com.melnetor.selfie.route.util;

public class Util {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
