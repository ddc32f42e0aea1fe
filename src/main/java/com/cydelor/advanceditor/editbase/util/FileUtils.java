/*
 * Small file and thread helpers: assertion, quiet close, uninterruptible join, RectF truncation
 * and the camera folder path. runWithProgress shows a blocking progress dialog, runs a task on a
 * background executor and posts the dismissal back through a UI handler once the task ends.
 */
package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;

import com.cydelor.advanceditor.editbase.R;
import com.cydelor.common.utils.BackgroundExecutor;

import java.io.Closeable;

public class FileUtils {

    // 部分机型需要单独指定DCIM路径
    private static final String dcimDir = "Lenovo_A398t+".equals(android.os.Build.MODEL) ? "/storage/sdcard1/DCIM"
            : "Coolpad".equals(android.os.Build.MODEL) ? "/mnt/internal/DCIM"
            : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    /**
     * Throws AssertionError whenever value is false, whether or not JVM assertions are enabled.
     */
    public static void ensureTrue(boolean value) {
        if (!value) {
            throw new AssertionError();
        }
    }

    /**
     * Ignores null and swallows any Throwable from close, including Errors, so it can sit in
     * finally blocks without replacing an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
        }
    }

    public static void joinThread(Thread thread) {
        if (thread == null) {
            return;
        }

        boolean interrupted = false;
        // An interrupt is logged and the wait goes on; the interrupted flag is restored once
        // the thread has ended.
        while (true) {
            try {
                thread.join();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Depends on dcimDir, which is declared earlier, so static initialisation in textual order has
     * already set it.
     */
    public static final String cameraDir = dcimDir + "/Camera";

    /**
     * Each edge is truncated toward zero, so a right edge of 10.9 becomes 10.
     */
    public static Rect toRect(RectF rect) {
        return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    /**
     * Builds and shows a Dialog, so it must run on the UI thread. The dialog can't be cancelled,
     * and it is not shown if the activity is finishing.
     */
    public static void runWithProgress(Activity activity, Runnable task, Handler uiHandler) {
        Dialog progressDialog = new Dialog(activity, R.style.Theme_dialog);
        progressDialog.setContentView(R.layout.adedit_camera_panel_progress);
        progressDialog.setCancelable(false);
        if (!activity.isFinishing()) {
            progressDialog.show();
        }

        BackgroundExecutor.INSTANCE.execute(new ProgressDialogTask(activity, task, progressDialog, uiHandler));
    }

    /**
     * The dismissal is posted in a finally block, so the dialog closes even if the task throws.
     */
    private static class ProgressDialogTask implements Runnable {

        private final Dialog dialog;
        private final Activity activity;

        private final Runnable dismissTask = new Runnable() {

            @Override
            public void run() {
                try {
                    // Skips the dismissal when the window is gone, the dialog is hidden or the
                    // activity is finishing. Any exception from dismiss is swallowed.
                    if (dialog.getWindow() != null && dialog.isShowing()
                            && !activity.isFinishing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        };
        private final Runnable task;
        private final Handler handler;

        public ProgressDialogTask(Activity activity, Runnable task, Dialog progressDialog,
                                  Handler uiHandler) {
            this.activity = activity;
            dialog = progressDialog;
            this.task = task;
            handler = uiHandler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                handler.post(dismissTask);
            }
        }

    }
}
