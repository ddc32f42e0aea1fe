package com.cydelor.codecsdk.base.util;

import android.content.Context;
import android.os.Build;

/**
 * Device checks for codec work-arounds.
 */
public final class DeviceUtils {

    public static boolean isSamsung(Context context) {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Devices on which MediaCodec transcoding can't be used; API 17 and below have no surface input. */
    public static boolean isUnsupportedModel() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
