/*
 * Reports screen lifecycle events through StatHelper.onEvent, always with the application context.
 * Each event name is the caller's screen name plus a fixed suffix.
 */
package com.melnetor.analytics;

import android.content.Context;

public class ActivityLogger extends StatHelper {

    public static void logActivityCreate(Context context, String activity) {
        // For example, activity "Home" yields the event "Home_activity_create".
        onEvent(context.getApplicationContext(), activity + "_activity_create");
    }

    public static void logActivityResume(Context context, String activity) {
        onEvent(context.getApplicationContext(), activity + "_activity_resume");
    }

    public static void logActivityPause(Context context, String activity) {
        onEvent(context.getApplicationContext(), activity + "_activity_pause");
    }
}
