/* Stand-in for the Facebook SDK's start-up calls. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static void setAutoInitEnabled(boolean enabled) {

    }

    public static void fullyInitialize() {
    }
}
