/*
 * Small view helpers of the plugin screens.
 */
package com.plugin.util.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public class ViewUtil {
    private static final long LOADING_MILLIS = 500;

    /**
     * Shows a short loading dialog on the activity, then closes it and runs the action on the
     * handler. Nothing is shown for a finishing activity, and the action still runs.
     */
    public static void showLoadingDialog(Activity activity, final Runnable action, Handler handler) {
        if (activity.isFinishing()) {
            handler.post(action);
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(activity, null, null, true, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                        // the window is already gone
                    }
                }
                action.run();
            }
        }, LOADING_MILLIS);
    }
}
