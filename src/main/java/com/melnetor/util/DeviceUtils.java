package com.melnetor.util;

import android.os.Build;

public class DeviceUtils {

    /** The device's model name, as the maker gives it. */
    public static String getDeviceName() {
        return Build.MODEL;
    }
}
