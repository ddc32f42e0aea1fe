/*
 * True for null or zero-length text; text of only spaces counts as non-empty.
 */
package com.cydelor.common.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
