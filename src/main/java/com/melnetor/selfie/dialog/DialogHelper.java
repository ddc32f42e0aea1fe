/*
 * Thin wrappers that build dialogs through CommonDialogs and show them straight away. Each wrapper
 * forwards its arguments unchanged to the matching factory method. Any exception thrown by show()
 * is printed and swallowed, so the caller always gets the Dialog back even if it never appeared.
 */
package com.melnetor.selfie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cydelor.common.dialog.CommonDialogs;

public class DialogHelper {

    /**
     * Despite its name, this only creates the dialog and does not call show(); the caller must
     * show it.
     */
    public static Dialog showDialog(Context context) {
        return CommonDialogs.createDialog(context, true);
    }

    public static Dialog showDialogWithTitle(Context context, int resIcon, String strMsg, String strLeft,
                                             String strRight, String strTitle, View.OnClickListener clickLeft, View.OnClickListener clickRight) {
        Dialog dialog = CommonDialogs.createDialogWithTitle(context, resIcon, strMsg, strLeft, strRight, strTitle, clickLeft, clickRight);
        // show() can throw, for example when the context is no longer usable for windows; the
        // exception is only printed, and the dialog is still returned.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static Dialog showTwoButtonDialog(Context context, String strMsg,View.OnClickListener clickLeft, View.OnClickListener clickRight) {
        Dialog dialog = CommonDialogs.createTwoButtonDialog(context, strMsg, clickLeft, clickRight);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static Dialog showMessageDialog(Context context, String strMsg, String strButton) {
        Dialog dialog = CommonDialogs.createMessageDialog(context, strMsg, strButton);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static Dialog showMessageDialogWithButtons(Context context, String strTitle, String strMsg,
                          String strLeft, View.OnClickListener clickLeft, View.OnClickListener clickRight) {
        // Only one button label, strLeft, is passed, but both click listeners are forwarded to the
        // factory.
        Dialog dialog = CommonDialogs.createMessageDialogWithButtons(context, strTitle, strMsg, strLeft, clickLeft, clickRight);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static Dialog showFullDialog(Context context, String strTitle, String strRight
            , String strMsg, String strLeft, View.OnClickListener clickLeft, View.OnClickListener clickRight) {
        // The factory receives strTitle, strRight, strMsg, strLeft in this order, which differs
        // from showDialogWithTitle's order, so check positions when editing either.
        Dialog dialog = CommonDialogs.createFullDialog(context, strTitle, strRight, strMsg, strLeft, clickLeft, clickRight);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
}
