/*
 * Shows a full-screen confirmation dialog for saving a template that the user can't cancel, and
 * reports the choice through TemplateSaveListener. The caller creates it with newInstance, sets
 * listener, then calls show. The close icon only dismisses. The negative button starts an
 * ActivityRouter route, calls onCancel, then dismisses. The positive button calls onConfirm but
 * leaves dismissal to the caller. Every path that closes the dialog ends in onDismiss, which
 * reports onDismissed.
 */
package com.rendalia.selfie.mv.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melnetor.helper.ActivityRouter
import com.melnetor.selfie.AppConfig
import com.melnetor.util.ClickThrottle
import com.melnetor.util.DisplaySize
import com.rendalia.selfie.mv.R

class TemplateSaveConfirmDialog : DialogFragment() {
  var listener: TemplateSaveListener? = null

  fun show(fm: FragmentManager) {
    // commitAllowingStateLoss avoids an exception when the host has already saved its state, but
    // the dialog may then not come back after the host is recreated.
    fm.beginTransaction().add(this, "TemplateSaveConfirmDialog").commitAllowingStateLoss()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    applyWindowLayout()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, R.style.normalDialogStyle)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.template_save_ads, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }


  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    if (listener != null) {
      listener!!.onDismissed()
    }
    // Clearing the listener after notifying means a second onDismiss finds no listener and reports
    // nothing.
    listener = null
  }

  override fun onResume() {
    super.onResume()
    val appConfig = AppConfig.getInstance()
    // On each return to the foreground, the dialog closes itself if the app-wide AppConfig flag is
    // set.
    if (appConfig.isDismissRequired) {
      dismissAllowingStateLoss()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.findViewById<View>(R.id.iv)
      ?.setOnClickListener { v: View? ->
        if (!ClickThrottle.tryPass()) return@setOnClickListener
        dismissAllowingStateLoss()
      }
    view.findViewById<View>(R.id.tv_negative)
      ?.setOnClickListener { v: View? ->
        if (!ClickThrottle.tryPass()) return@setOnClickListener
        ActivityRouter.start(requireContext(), 568)
        if (listener != null) {
          listener!!.onCancel()
        }
        dismissAllowingStateLoss()
      }
    view.findViewById<View>(R.id.tv_positive)
      ?.setOnClickListener { v: View? ->
        if (!ClickThrottle.tryPass()) return@setOnClickListener
        if (listener != null) {
          listener!!.onConfirm()
        }
      }
  }

  companion object {
    fun newInstance(): TemplateSaveConfirmDialog {
      return TemplateSaveConfirmDialog()
    }

    interface TemplateSaveListener {
      fun onConfirm()
      fun onCancel()
      fun onDismissed()
    }
  }

  private fun applyWindowLayout() {
    dialog?. let {
      val window = it.window
      if (null != window) {
        val layoutParams = window.attributes
        layoutParams.width = DisplaySize.getWidth()
        layoutParams.height = DisplaySize.getHeight()
        window.attributes = layoutParams
      }
    }
    // With cancelable off, the back key and outside touches can't close the dialog, so only its
    // buttons can.
    dialog?.setCancelable(false)
  }
}
