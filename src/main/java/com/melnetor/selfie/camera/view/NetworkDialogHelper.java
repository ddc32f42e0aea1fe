/*
 * Builds a confirm dialog from CommonDialog with a network-type prompt and a download button.
 * Either button dismisses the dialog; only confirm then runs onConfirm, if it is not null.
 */
package com.melnetor.selfie.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.CommonDialog;

public class NetworkDialogHelper {

    public static Dialog createNetworkDialog(Context context, Runnable onConfirm) {
        final Dialog dialog = CommonDialog.create(context, null, null, null);
        TextView prompt = dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirm = dialog.findViewById(R.id.alter_dialog_confirm);
        prompt.setText(R.string.change_network_type);
        confirm.setText(R.string.download);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (onConfirm != null) {
                    onConfirm.run();
                }
            }
        });
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

}
