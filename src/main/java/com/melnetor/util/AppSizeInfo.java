package com.melnetor.util;

import android.content.Context;

import java.io.File;

/**
 * The size of the app's installed package.
 */
public class AppSizeInfo {

    /** In kilobytes; 0 when the package file can't be read. */
    public static long getSize(Context context) {
        return new File(context.getApplicationInfo().sourceDir).length() / 1024;
    }
}
