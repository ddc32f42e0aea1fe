package com.melnetor.selfie.app;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * A titled message dialog with one or two buttons.
 */
public class CommonDialog {

    /**
     * Shows the dialog. A button with a null listener just closes the dialog; the cancel button
     * shows only with a cancel text or listener.
     */
    public static Dialog show(Context context, String title, String message, String confirm,
                              String cancel, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        final Dialog dialog = com.melnetor.selfie.dialog.CommonDialog.create(context, message, confirm, cancel);
        TextView titleView = dialog.findViewById(R.id.alter_dialog_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(
                onConfirm != null ? onConfirm : v -> dialog.dismiss());
        View cancelView = dialog.findViewById(R.id.alter_dialog_cancel);
        cancelView.setOnClickListener(onCancel != null ? onCancel : v -> dialog.dismiss());
        cancelView.setVisibility(TextUtils.isEmpty(cancel) && onCancel == null ? View.GONE : View.VISIBLE);
        dialog.show();
        return dialog;
    }
}
