/*
 * Global switches read across the SDK. Only the test and log flags can change at runtime.
 */
package com.pridefen.ads.config;

import android.os.Build;

public final class ConfigFlags {
    public static Boolean testMode = false;
    public static Boolean logEnabled = false;
    /**
     * Evaluated once, at class load, from the prefix of the build fingerprint.
     */
    public static final Boolean isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("Android");
    public static final Boolean base64Enabled = true;
}
