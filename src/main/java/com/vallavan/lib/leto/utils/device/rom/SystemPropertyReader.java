/*
 * Singleton that reads Android system properties through reflection, because
 * android.os.SystemProperties is not in the public SDK.
 */
package com.vallavan.lib.leto.utils.device.rom;

import java.lang.reflect.Method;

/** Reads a system property (android.os.SystemProperties); "" where it can't be read. */
public class SystemPropertyReader {
    private static final SystemPropertyReader INSTANCE = new SystemPropertyReader();

    public static SystemPropertyReader getInstance() {
        return INSTANCE;
    }

    public String get(String key) {
        try {
            // The method is looked up on every call, and any failure gives "", so callers cannot
            // tell an unset property from an unreadable one.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
