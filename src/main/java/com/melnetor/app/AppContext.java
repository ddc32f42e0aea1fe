package com.melnetor.app;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand; init stores it.
 */
public class AppContext {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }
}
