package com.cydelor.common.push.util;

import android.os.Build;

/** Facts about the device the notifications are built for. */
public class SystemUtils {

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
