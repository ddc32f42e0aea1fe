/* Stand-in for Facebook Audience Network's AdSettings: keeps the test devices it is given. */
package com.facebook.ads;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static boolean isTestMode(Context context) {
        return !testDevices.isEmpty();
    }

    public static void addTestDevices(Collection<String> devices) {
        testDevices.addAll(devices);
    }

    public static void clearTestDevices() {
        testDevices.clear();
    }
}
