/*
 * Each call reads from the given context's resources or uses one main-thread handler that every
 * caller shares, so a delayed post from any thread runs on the main thread.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

/** Resource look-ups and main-thread posts for callers that hold only a context. */
public class DensityUtils {
    /**
     * Built on the main looper when the class loads; removeCallbacks cancels only a pending post
     * of the same Runnable instance.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static View inflate(Context context, int layoutId) {
        // A null parent means the root view's XML layout params are not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }
}
