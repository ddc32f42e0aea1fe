/*
 * Shortcut extra key plus two distinct message codes for top-banner load and load failure.
 */
package com.melnetor.config;

public class MainConstant {

    public static final String  SHORT_CUT_EXTRA = "short_cut";

    public static final int SP_LOAD_TOP_BANNER = 0x00004514;

    public static final int SP_LOAD_TOP_BANNER_FAIL = 0x00004513;
}
