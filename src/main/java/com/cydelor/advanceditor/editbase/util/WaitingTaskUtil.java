package com.cydelor.advanceditor.editbase.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Runs a job on a worker thread behind a wait dialog, which closes when the job ends.
 */
public class WaitingTaskUtil {
    public interface Job {
        void doJob();
    }

    public static Thread runWithWaitDialog(final Activity activity, String title, String message, final Job job) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.doJob();
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing() && !activity.isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
        thread.start();
        return thread;
    }
}
