/* Stand-in for Firebase Crashlytics: there is no crash service here; reports go to the log. */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal for user " + userId, throwable);
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }

    public void setUserId(String id) {
        userId = id;
    }
}
