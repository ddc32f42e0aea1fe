package com.cydelor.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** dp to pixel conversion, the screen width, and posting work to the main or a background thread. */
public class DisplayUtil {

    private static Handler sMainHandler;

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Runs the task later on the main thread. */
    public static void post(Runnable task) {
        mainHandler().post(task);
    }

    /** Runs the task on the main thread: at once when called there, else posted. */
    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler().post(task);
        }
    }

    public static void runAsync(Runnable task) {
        BackgroundExecutor.INSTANCE.execute(task);
    }

    public static void runOnBackground(Runnable task) {
        BackgroundExecutor.INSTANCE.execute(task);
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
