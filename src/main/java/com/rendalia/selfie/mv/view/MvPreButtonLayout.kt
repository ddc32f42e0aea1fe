/*
 * Inflates a fixed button layout into this FrameLayout and passes taps to an optional
 * PreButtonListener. Taps on the rlBtnLayout area call onBtnClick, and taps on the proTxt text
 * call onProClick. The layout is inflated from init, so its child views exist as soon as the
 * constructor returns.
 */
package com.rendalia.selfie.mv.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rendalia.selfie.mv.R
import com.rendalia.selfie.mv.utils.MvResManager

class MvPreButtonLayout @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  /**
   * Other classes can read this value, but the private setter keeps writes inside this class.
   */
  var resType = MvResManager.RESTYPE.FREE
    private set
  private var listener: PreButtonListener? = null
  private val buttonSize = resources.getDimensionPixelSize(R.dimen.dp_72)
  private val fadeInAnimation = AlphaAnimation(0.0f, 1.0f)
  private val fadeOutAnimation = AlphaAnimation(1.0f, 0.0f)


  init {
    initView()
  }


  private fun initView() {
    Log.d("MvPreButtonLayout", "initView")
    inflate(context, R.layout.layout_mv_pre_button, this)
    // When no listener is attached, the click is silently ignored.
    findViewById<RelativeLayout>(R.id.rlBtnLayout)!!.setOnClickListener {
      if (listener != null) {
        listener!!.onBtnClick()
      }
    }
    findViewById<TextView>(R.id.proTxt)!!
      .setOnClickListener {
        if (listener != null) {
          listener!!.onProClick()
        }
      }
  }

  fun setListener(listener: PreButtonListener?) {
    this.listener = listener
  }

  interface PreButtonListener {
    fun onBtnClick()
    fun onProClick()
  }

}
