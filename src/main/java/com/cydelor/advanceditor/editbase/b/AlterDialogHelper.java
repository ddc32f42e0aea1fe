/*
 * Builds and immediately shows simple two-button alert dialogs from one layout.
 * createConfirmDialog supplies the localized confirm and cancel labels with no title.
 * createAlterDialog adds the default AlterDialog style. createStyledAlterDialog does the work: it
 * fills the title, the buttons and the main text, hides any title or button whose text is empty or
 * null, and returns the dialog after trying to show it.
 */
package com.cydelor.advanceditor.editbase.b;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.R;

public class AlterDialogHelper {
    public static Dialog createConfirmDialog(Context context, String text, View.OnClickListener yesListener, View.OnClickListener cancelListener) {
        Resources res = context.getResources();
        return createAlterDialog(context,
                null,
                text,
                res.getString(R.string.adedit_dialog_confirm),
                res.getString(R.string.adedit_dialog_cancel),
                yesListener, cancelListener);
    }

    public static Dialog createAlterDialog(Context context, String title, String mainText,
                                           String okText, String cancelText,
                                           View.OnClickListener okClicklistener,
                                           View.OnClickListener cancelClickListener) {
        return createStyledAlterDialog(context, R.style.AlterDialog, title, mainText, okText, cancelText, okClicklistener, cancelClickListener);
    }

    public static Dialog createStyledAlterDialog(Context context, int style, String title, String mainText,
                                                 String okText, String cancelText,
                                                 View.OnClickListener okClicklistener,
                                                 View.OnClickListener cancelClickListener) {
        Dialog dialog = new Dialog(context, style);
        dialog.setContentView(R.layout.adedit_dialog_alter_base_new);
        // Outside touches do not close the dialog, and the buttons only run their listeners, so a
        // listener must dismiss the dialog itself if it should close.
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView = dialog.findViewById(R.id.alter_dialog_title);
        TextView yesView = dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelView = dialog.findViewById(R.id.alter_dialog_cancel);
        // An empty or null title sets the view to GONE, so it takes no space and the body text
        // moves up.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // API 21 and above gets the ripple background; older versions fall back to a selector
        // drawable for the pressed state.
        if (Build.VERSION.SDK_INT >= 21) {
            yesView.setBackgroundResource(R.drawable.adedit_ripple_bg);
            cancelView.setBackgroundResource(R.drawable.adedit_ripple_bg);
        } else {
            yesView.setBackgroundResource(R.drawable.adedit_dialog_text_black_selector);
            cancelView.setBackgroundResource(R.drawable.adedit_dialog_text_black_selector);
        }
        if (TextUtils.isEmpty(okText)) {
            yesView.setVisibility(View.GONE);
        } else {
            yesView.setVisibility(View.VISIBLE);
            yesView.setText(okText);
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(cancelText);
        }
        // Listeners are attached even to hidden buttons; passing null leaves a visible button that
        // does nothing when clicked.
        yesView.setOnClickListener(okClicklistener);
        cancelView.setOnClickListener(cancelClickListener);

        TextView content = dialog.findViewById(R.id.alter_dialog_main_text);
        content.setText(mainText);
        // Any exception from show(), such as a window that cannot be added, is swallowed, so
        // callers still receive the dialog even if it never appeared.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }
}
