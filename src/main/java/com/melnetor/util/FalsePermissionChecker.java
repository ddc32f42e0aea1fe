/*
 * Permission check that reports every permission as not granted, whatever its arguments.
 */
package com.melnetor.util;

import android.content.Context;

public class FalsePermissionChecker {
    public static boolean hasPermission(Context context, String permission) {
        return false;
    }
}
