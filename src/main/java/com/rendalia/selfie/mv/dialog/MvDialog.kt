/*
 * The listener is held only in this instance's field, so events reach whoever last called
 * setListener, and nothing is reported while it is null.
 */
package com.rendalia.selfie.mv.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rendalia.selfie.mv.R

/** Asks whether to leave the editor: exit reports onExit, and every close reports onDismiss. */
class MvDialog : DialogFragment() {

    class Events {
        interface Listener {
            fun onDismiss()
            fun onExit()
        }
    }

    private var listener: Events.Listener? = null

    fun setListener(listener: Events.Listener?) {
        this.listener = listener
    }

    fun show(manager: FragmentManager) {
        show(manager, "MvDialog")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A tap on exit runs onExit, then the dialog closes and onDismiss follows, so an exit
        // reports both, in that order. Cancel has no handler and only closes.
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.mv_exit_edit_tips)
            .setPositiveButton(R.string.mv_exit) { _, _ -> listener?.onExit() }
            .setNegativeButton(R.string.mv_cancel, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after the fragment's own dismissal, on every close: a button, back or an
        // outside touch.
        listener?.onDismiss()
    }
}
