/*
 * Builds and closes a plain spinner dialog.
 */
package com.cydelor.challenge.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** The loading dialog shown while a community request runs. */
public class DialogUtil {

    public static Dialog getLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Back can't dismiss it; only close does.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(context));
        return dialog;
    }

    public static void close(Dialog dialog) {
        // A null or already hidden dialog is ignored, so close can be called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
