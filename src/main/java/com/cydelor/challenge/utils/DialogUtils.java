/*
 * Builds and shows the community's AlertDialogs and returns each shown dialog so callers can
 * dismiss it. The confirm and choice dialogs take raw button listeners. The match, rules and
 * cancel-reason dialogs turn button or item taps into calls on ConfirmListener or
 * ReasonSelectListener. The tips dialogs put a title, text and image in an inflated layout and add
 * only the buttons whose text is given.
 */
package com.cydelor.challenge.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;

/** The community's dialogs. */
public class DialogUtils {

    /**
     * Called for the positive and negative button taps of the match and rules dialogs; closing the
     * dialog with back calls neither.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Gets the tapped item's position in the reason array together with its text.
     */
    public interface ReasonSelectListener {
        void onReasonSelected(int index, String title);
    }

    public static AlertDialog showConfirmDialog(Context context, String message, String negativeText, String positiveText,
                                                DialogInterface.OnClickListener negative,
                                                DialogInterface.OnClickListener positive) {
        // show builds and shows the dialog in one step, so the returned dialog is already on
        // screen.
        return new AlertDialog.Builder(context).setMessage(message)
                .setNegativeButton(negativeText, negative).setPositiveButton(positiveText, positive).show();
    }

    public static AlertDialog showChoiceDialog(Context context, String title, String message, String negativeText,
                                               String positiveText, DialogInterface.OnClickListener negative,
                                               DialogInterface.OnClickListener positive,
                                               DialogInterface.OnDismissListener dismiss) {
        // The dismiss listener runs on every close, after a button tap too, not only on back or an
        // outside tap.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(negativeText, negative).setPositiveButton(positiveText, positive)
                .setOnDismissListener(dismiss).show();
    }

    /** The reasons of a cancelled match; the picked one's index and text. */
    public static AlertDialog showCancelReasonDialog(Context context, ReasonSelectListener listener) {
        String[] reasons = context.getResources().getStringArray(R.array.sc_cancel_match_reasons);
        // which indexes the same reasons array the list shows, so index and title always agree.
        return new AlertDialog.Builder(context).setTitle(R.string.text_dialog_cancel_match)
                .setItems(reasons, (dialog, which) -> listener.onReasonSelected(which, reasons[which])).show();
    }

    /** "It's a match": both head images, with a button to say hello. */
    public static AlertDialog showMatchDialog(Context context, String otherHead, String myHead, ConfirmListener listener) {
        // Inflated with no parent, because the builder attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_challenge_match, null);
        Glide.with(context).load(otherHead).into((ImageView) view.findViewById(R.id.iv_match_other));
        Glide.with(context).load(myHead).into((ImageView) view.findViewById(R.id.iv_match_me));
        return new AlertDialog.Builder(context).setView(view)
                .setNegativeButton(R.string.text_dialog_cancel, (dialog, which) -> listener.onCancel())
                .setPositiveButton(R.string.sc_match_say_hi, (dialog, which) -> listener.onConfirm()).show();
    }

    public static AlertDialog showTipsDialog(Context context, String title, String content, int imageRes,
                                             String negativeText, String positiveText,
                                             DialogInterface.OnClickListener negative,
                                             DialogInterface.OnClickListener positive,
                                             DialogInterface.OnDismissListener dismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(tipsView(context, title, content, imageRes)).setOnDismissListener(dismiss);
        // A null text leaves that button out; with both null the dialog has no buttons and closes
        // only by back, an outside tap or the caller.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negative);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positive);
        }
        return builder.show();
    }

    public static AlertDialog showImageTipsDialog(Context context, String title, String content, int imageRes,
                                                  String negativeText, String positiveText,
                                                  DialogInterface.OnClickListener negative,
                                                  DialogInterface.OnClickListener positive) {
        // Same as showTipsDialog with no dismiss listener.
        return showTipsDialog(context, title, content, imageRes, negativeText, positiveText, negative, positive, null);
    }

    /** The rules of the random dating: join now or cancel. */
    public static AlertDialog showRulesDialog(Context context, ConfirmListener listener) {
        return new AlertDialog.Builder(context).setTitle(R.string.sc_dialog_rules_title)
                .setMessage(R.string.sc_dialog_rules_content)
                .setNegativeButton(R.string.text_dialog_cancel, (dialog, which) -> listener.onCancel())
                .setPositiveButton(R.string.sc_dialog_rules_join, (dialog, which) -> listener.onConfirm()).show();
    }

    /**
     * The layout must hold the three ids below, or findViewById returns null and the call on it
     * fails.
     */
    private static View tipsView(Context context, String title, String content, int imageRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_challenge_tips, null);
        ((TextView) view.findViewById(R.id.tv_tips_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_tips_content)).setText(content);
        ((ImageView) view.findViewById(R.id.iv_tips_image)).setImageResource(imageRes);
        return view;
    }
}
