/*
 * Reports whether a type is one of the style codes 5, 6, 7, 8 or 10.
 */
package com.rendalia.selfie.statictemplate;

public class StyleTypes {
    public static boolean isStyleType(int type) {
        return type == 5 || type == 6 || type == 7 || type == 8 || type == 10;
    }
}
