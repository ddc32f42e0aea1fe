package com.minovik.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
