/*
 * Preferences of the keep-alive job: when the app process was first seen running.
 */
package com.plugin.util.util;

import android.content.Context;

public class UtilPreference extends SharedPreferenceUtil {
    private static final String KEY_APP_PROCESS_INIT_TIME = "app_process_init_time";

    public UtilPreference(Context context) {
        super(context, "UTIL_PREFERENCE");
    }

    public long getAppProcessInitTime() {
        return getLong(KEY_APP_PROCESS_INIT_TIME, 0);
    }

    public void setAppProcessInitTime(long time) {
        putLong(KEY_APP_PROCESS_INIT_TIME, time);
    }
}
