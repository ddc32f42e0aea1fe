/*
 * Static helpers for an Android app. They close streams quietly, check connectivity and the
 * debuggable flag, run work behind a progress dialog, classify aspect ratios, measure the physical
 * screen, format dates and durations, open social pages and detect a right-to-left locale. Most
 * methods keep no state. The exceptions are the lazily created instance, the debuggable flag
 * cached by checkDebuggable, and a counter changed by incrementCounter and resetCounter.
 * runWithDialog works with the nested DismissRunnable: the dialog is shown on the calling thread,
 * the routine runs on a new thread, and dismissal is posted back through the caller's handler.
 */
package com.melnetor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.melnetor.common.R;
import com.cydelor.common.utils.Logger;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppHelper2 {
    public static boolean debugMode = false;
    public Context context = null;
    private static AppHelper2 sInstance;
    /**
     * Holds the last value computed by checkDebuggable, and starts as false. If reading the
     * application info throws, the stored value is returned unchanged.
     */
    private static boolean isDebuggable;
    private static int counter;
    private static float scale;

    public static AppHelper2 getInstance() {
        // Creates the instance on the first call and returns that same object on later calls.
        if (sInstance == null) {
            sInstance = new AppHelper2();
        }
        return sInstance;
    }

    /**
     * Closes a closeable object without throwing exception.
     *
     * @param closeable
     *            The closeable object.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;

        try {
            // Every Throwable is swallowed, so a call made from a finally block cannot replace an
            // exception that is already propagating.
            closeable.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Converts a rectangle in float to a rectangle in int.
     */
    public static Rect toRect(RectF rectF) {
        // Each edge is truncated toward zero by the cast rather than rounded. For example, left
        // 3.7 becomes 3 and right -1.2 becomes -1.
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right,
                (int) rectF.bottom);
    }

    /**
     * @category 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns true as soon as any reported network is in the CONNECTED state. Connecting or
        // suspended networks do not count, and any exception yields false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo.State state = null;
                NetworkInfo[] infos = cm.getAllNetworkInfo();
                if (infos != null) {
                    for (int i = 0; i < infos.length; i++) {
                        state = infos[i].getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static void runWithDialog(Activity activity, Runnable routine, Handler handler){
        // The dialog is shown synchronously here, so call this from the UI thread. The handler
        // should post to that same thread, because the dismissal goes through it.
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.camera_panel_progress);
        // Back presses cannot close the dialog while the routine runs; only the posted dismissTask
        // does.
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new DismissRunnable(activity, routine, dialog, handler)).start();
    }

    public static boolean checkDebuggable(Context context) {
        try{
            ApplicationInfo info = context.getApplicationInfo();
            // The FLAG_DEBUGGABLE bit is set in the flags when the app is built debuggable. The
            // result is also kept in the static field.
            isDebuggable = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }catch (Exception e) {
        }
        return isDebuggable;
    }

    /**
     * Runs the routine off the UI thread and then hands the dialog's dismissal back to the
     * handler's thread.
     */
    private static class DismissRunnable implements Runnable {

        private final Dialog dialog;
        private final Runnable task;
        private final Handler handler;
        private final Runnable dismissTask = new Runnable() {
            @Override
            public void run() {
                // Skips the dismissal once the activity is finishing, and also when the dialog has
                // no window, so the dialog is not touched while its activity is going away.
                if (activity.isFinishing())
                    return;
                if(dialog.getWindow() != null){
                    dialog.dismiss();
                }
            }
        };
        private final Activity activity;

        public DismissRunnable(Activity activity, Runnable routine, Dialog showingDialog, Handler handler) {

            this.dialog = showingDialog;
            this.task = routine;
            this.handler = handler;
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                this.task.run();
            } finally {
                // Posting from finally means the dialog is closed even if the routine throws. The
                // exception still propagates afterwards and ends the worker thread.
                this.handler.post(dismissTask);
            }
        }
    }

    public static void incrementCounter() {
        counter++;
    }

    public static void resetCounter() {
        counter = 0;
    }

    public static boolean isRatio916(float acutalRatio){
        // 0.5625 is 9/16, and the 0.01 tolerance accepts ratios from about 0.5525 to 0.5725. For
        // example, 1080/1920 = 0.5625 returns true.
        return Math.abs(acutalRatio - 0.5625f) < 0.01f;
    }

    public static boolean isRatioAtLeast34(float acutalRatio){
        // Accepts a ratio within 0.01 of 3/4 or strictly between 0.75 and 1. So 0.745 and 0.9
        // pass, while 0.7 and 1.0 fail.
        return Math.abs(acutalRatio - 0.75f) < 0.01f || (acutalRatio > 0.75 && acutalRatio < 1);
    }
    public static boolean isRatio34(float acutalRatio){
        return Math.abs(acutalRatio - 0.75f) < 0.01f;
    }

    public static ScreenSize getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = 0;

        // API 17 and later read the real metrics, including system bars. API 14–16 use the raw
        // getters through reflection. Below API 14, height stays 0 and width keeps the getWidth
        // value.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            try {
                height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
            } catch (Exception e) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                height = displayMetrics.heightPixels;
                width = displayMetrics.widthPixels;
            }
        }

        ScreenSize screenSize = new ScreenSize(width, height);
        Logger.log("getScreenSize", screenSize.toString());
        return screenSize;
    }

    public static String getDateString() {
        // The pattern uses colons between year, month and day. It uses the default locale and time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    /**
     * Examples: 45 gives "00:45", 125 gives "02:05", and 3725 gives "01:02:05" (1 hour, 125 % 3600
     * / 60 = 2 minutes, 5 seconds).
     */
    public static String formatDuration(int totalSeconds) {
        if (totalSeconds < 60) {
            return String.format("00:%02d", totalSeconds % 60);
        } else if (totalSeconds < 3600) {
            return String.format("%02d:%02d", totalSeconds / 60,
                    totalSeconds % 60);
        } else {
            return String.format("%02d:%02d:%02d", totalSeconds / 3600,
                    totalSeconds % 3600 / 60, totalSeconds % 60);
        }
    }

    public static void openFacebook(Activity activity) {
        // When the app package is installed, its own page URI opens in a fresh, cleared task, and
        // a launch failure there is ignored. Otherwise the web page opens, with a toast if nothing
        // can handle it.
        if (CommonUtils.isPackageInstalled(activity, "com.facebook.katana")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/example.page/")));
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShortRes(activity, R.string.no_browser_alter);
                e.printStackTrace();
            }
        }
    }

    public static void openInstagram(Activity activity, String accountName) {
        // The installed app is targeted by package with the /_u/ profile URL. If it cannot handle
        // that, the plain profile URL goes to any handler, and a toast is shown when none exists.
        if (CommonUtils.isPackageInstalled(activity, "com.instagram.android")) {
            String url = "https://www.instagram.com/_u/" + accountName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.instagram.android");

            intent.setData(Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/" + accountName)));
                } catch (ActivityNotFoundException ex) {
                    ToastUtils.showShortRes(activity, R.string.no_browser_alter);
                    e.printStackTrace();
                }
            }
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/" + accountName)));
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShortRes(activity, R.string.no_browser_alter);
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the default language is Arabic and the platform is API 17 or later.
     */
    public static boolean isRtlLayout() { return isArabicLocale() && AppHelper2.isApi17OrLater(); }
    public static boolean isApi17OrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
    public static boolean isArabicLocale() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
    }
}
