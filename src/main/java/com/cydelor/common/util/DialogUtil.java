package com.cydelor.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cydelor.common.ui.R;

/**
 * Builds the app's alert dialog: a title, a message and cancel and confirm buttons, with the texts
 * given or the layout's own where a text is null.
 */
public class DialogUtil {
    public static Dialog dialogUtil(Activity activity, String title, String message, String confirmText) {
        Dialog dialog = new Dialog(activity, R.style.commonui_AlterDialog);
        dialog.setContentView(R.layout.dialog_alter_base_new);
        TextView titleView = dialog.findViewById(R.id.alter_dialog_title);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (message != null) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(message);
        }
        if (confirmText != null) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_confirm)).setText(confirmText);
        }
        return dialog;
    }
}
