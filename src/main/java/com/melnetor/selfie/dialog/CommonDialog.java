package com.melnetor.selfie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * The app's plain dialogs: a message with a confirm and a cancel button (ids alter_dialog_*),
 * and a progress dialog.
 */
public class CommonDialog {

    /** A progress dialog, shown at once. */
    public static Dialog create(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selfie_dialog_progress);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * A message dialog, not yet shown; null texts keep the layout's. The buttons do nothing until
     * the caller sets their listeners.
     */
    public static Dialog create(Context context, String message, String confirm, String cancel) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selfie_dialog_common);
        setText(dialog, R.id.alter_dialog_main_text, message);
        setText(dialog, R.id.alter_dialog_confirm, confirm);
        setText(dialog, R.id.alter_dialog_cancel, cancel);
        return dialog;
    }

    /** As create, for alerts such as a delete confirmation. */
    public static Dialog createAlertDialog(Context context, String message, String confirm, String cancel) {
        return create(context, message, confirm, cancel);
    }

    /**
     * Shows a message dialog. A button with a null listener just closes the dialog; the cancel
     * button is hidden when it has neither text nor listener.
     */
    public static Dialog show(Context context, String message, String confirm, String cancel,
                              View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        final Dialog dialog = create(context, message, confirm, cancel);
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(
                onConfirm != null ? onConfirm : v -> dialog.dismiss());
        View cancelView = dialog.findViewById(R.id.alter_dialog_cancel);
        cancelView.setOnClickListener(onCancel != null ? onCancel : v -> dialog.dismiss());
        if (cancel == null && onCancel == null) {
            cancelView.setVisibility(View.GONE);
        }
        dialog.show();
        return dialog;
    }

    private static void setText(Dialog dialog, int id, String text) {
        if (!TextUtils.isEmpty(text)) {
            ((TextView) dialog.findViewById(id)).setText(text);
        }
    }
}
