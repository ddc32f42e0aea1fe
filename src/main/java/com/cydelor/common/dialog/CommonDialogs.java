/*
 * Every message dialog goes through the one private builder. The public variants differ only in
 * which of icon, title, button texts and listeners they pass as 0 or null. createDialog instead
 * inflates the progress layout. Dialogs come back unshown, so the caller must call show() and
 * dismiss them.
 */
package com.cydelor.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * Builds the app's common dialogs, not yet shown: a waiting dialog, and message dialogs with an
 * optional icon and title and a left and a right button. A button without a listener closes the
 * dialog; the left button shows only when it has a text or a listener.
 */
public class CommonDialogs {

    /**
     * Only the cancelable flag varies. With false, the back key does not close the waiting dialog,
     * so the caller must dismiss it.
     */
    public static Dialog createDialog(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selfie_dialog_progress);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * The argument order differs from create: the title comes after the button texts here and is
     * moved into place when passed on.
     */
    public static Dialog createDialogWithTitle(Context context, int resIcon, String strMsg, String strLeft,
                                               String strRight, String strTitle, View.OnClickListener clickLeft,
                                               View.OnClickListener clickRight) {
        return create(context, resIcon, strTitle, strMsg, strLeft, strRight, clickLeft, clickRight);
    }

    public static Dialog createTwoButtonDialog(Context context, String strMsg, View.OnClickListener clickLeft,
                                               View.OnClickListener clickRight) {
        // Both texts are null, so the layout's own labels stay. The left button remains visible
        // only if clickLeft is non-null.
        return create(context, 0, null, strMsg, null, null, clickLeft, clickRight);
    }

    public static Dialog createMessageDialog(Context context, String strMsg, String strButton) {
        // With no listeners, the single right button just dismisses. The left button is hidden
        // because both its text and its listener are null.
        return create(context, 0, null, strMsg, null, strButton, null, null);
    }

    public static Dialog createMessageDialogWithButtons(Context context, String strTitle, String strMsg,
                                                        String strLeft, View.OnClickListener clickLeft,
                                                        View.OnClickListener clickRight) {
        return create(context, 0, strTitle, strMsg, strLeft, null, clickLeft, clickRight);
    }

    public static Dialog createFullDialog(Context context, String strTitle, String strRight, String strMsg,
                                          String strLeft, View.OnClickListener clickLeft,
                                          View.OnClickListener clickRight) {
        return create(context, 0, strTitle, strMsg, strLeft, strRight, clickLeft, clickRight);
    }

    private static Dialog create(Context context, int resIcon, String title, String message, String left,
                                 String right, View.OnClickListener clickLeft, View.OnClickListener clickRight) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.selfie_dialog_common);
        TextView titleView = dialog.findViewById(R.id.alter_dialog_title);
        // The title row is shown when a title or an icon is given; otherwise it keeps the layout's
        // visibility. With only an icon, setText(null) leaves empty text beside the drawable.
        if (!TextUtils.isEmpty(title) || resIcon != 0) {
            titleView.setText(title);
            titleView.setCompoundDrawablesWithIntrinsicBounds(resIcon, 0, 0, 0);
            titleView.setVisibility(View.VISIBLE);
        }
        ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(message);
        TextView leftView = dialog.findViewById(R.id.alter_dialog_cancel);
        TextView rightView = dialog.findViewById(R.id.alter_dialog_confirm);
        if (!TextUtils.isEmpty(left)) {
            leftView.setText(left);
        }
        if (!TextUtils.isEmpty(right)) {
            rightView.setText(right);
        }
        // This tests null, not emptiness. An empty left text "" keeps the button visible with the
        // layout's label, since the text step above skipped it.
        if (left == null && clickLeft == null) {
            leftView.setVisibility(View.GONE);
        }
        leftView.setOnClickListener(clickLeft != null ? clickLeft : v -> dialog.dismiss());
        rightView.setOnClickListener(clickRight != null ? clickRight : v -> dialog.dismiss());
        return dialog;
    }
}
