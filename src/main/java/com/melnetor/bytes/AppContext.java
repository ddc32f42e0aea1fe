/*
 * Static holder for the application context: init stores it and ignores null, and getAppContext
 * returns null until init has run.
 */
package com.melnetor.bytes;

import android.content.Context;

public class AppContext {

    private static Context appContext;


    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }


    public static Context getAppContext() {
        return appContext;
    }

}
