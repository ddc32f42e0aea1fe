/* Stand-in for Firebase Performance's AppStartTrace: the launcher activity's start times, kept locally. */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class AppStartTrace {
    private static long onCreateTime;
    private static long onStartTime;
    private static long onResumeTime;

    /**
     * The times are only stored in this stub; Firebase Performance reports them as an app start
     * trace.
     */
    public static void setLauncherActivityOnCreateTime(String activity) {
        onCreateTime = SystemClock.elapsedRealtime();
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        onStartTime = SystemClock.elapsedRealtime();
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        onResumeTime = SystemClock.elapsedRealtime();
    }
}
