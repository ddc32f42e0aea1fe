/* Stand-in for the Facebook SDK's start-up calls. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        initialized = true;
        applicationContext = context.getApplicationContext();
    }

    /** The context the SDK was initialised with. */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setAutoInitEnabled(boolean enabled) {

    }

    public static void fullyInitialize() {
    }
}
