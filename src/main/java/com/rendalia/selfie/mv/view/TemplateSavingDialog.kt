/*
 * Shows a full-screen progress dialog with a fixed layout while a template is saved, and the user
 * can't cancel it. It takes no input and reports nothing back, so the caller must keep the
 * instance and dismiss it when the work ends. show adds it with a commit that tolerates state
 * loss. Once the activity is created, the window is stretched to the screen size.
 */
package com.rendalia.selfie.mv.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melnetor.util.DisplaySize
import com.rendalia.selfie.mv.R

class TemplateSavingDialog : DialogFragment() {
  fun show(fm: FragmentManager) {
    fm.beginTransaction().add(this, "TemplateSavingDialog").commitAllowingStateLoss()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // This step runs here, not in onCreate, because the DialogFragment's dialog and window don't
    // exist yet during onCreate.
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
    return inflater.inflate(R.layout.template_save_processing, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }


  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
  }


  companion object {
    fun newInstance(): TemplateSavingDialog {
      return TemplateSavingDialog()
    }
  }

  private fun applyWindowLayout() {
    dialog?.let {
      val window = it.window
      if (window != null) {
        val layoutParams = window.attributes
        layoutParams.width = DisplaySize.getWidth()
        layoutParams.height = DisplaySize.getHeight()
        window.attributes = layoutParams
      }
    }
    dialog?.setCancelable(false)
  }
}
