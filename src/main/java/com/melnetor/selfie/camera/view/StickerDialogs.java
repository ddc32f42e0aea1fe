/*
 * Builds the confirmation dialog for deleting a sticker by filling an alert layout and wiring its
 * two buttons; the dialog is returned without being shown here.
 */
package com.melnetor.selfie.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.CommonDialog;

public class StickerDialogs {
    public static Dialog createDeleteStickerDialog(Context context, final Runnable onConfirm) {
        // The title and button views are looked up by id in the dialog this call returns, so that
        // layout must contain all three ids.
        final Dialog dialog = CommonDialog.createAlertDialog(context, null, null, null);
        TextView dialogTitle = dialog
                .findViewById(R.id.alter_dialog_main_text);
        TextView dialogConfirm = dialog
                .findViewById(R.id.alter_dialog_confirm);
        TextView dialogCancel = dialog
                .findViewById(R.id.alter_dialog_cancel);
        dialogTitle.setText(R.string.dialog_delect_sticker_msg);
        dialogCancel.setText(R.string.dialog_cancel);

        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before running onConfirm; a null onConfirm makes confirm behave like
                // cancel.
                dialog.dismiss();
                if (onConfirm != null) {
                    onConfirm.run();
                }
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
