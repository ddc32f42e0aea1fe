/*
 * Top bar of the cloud edit screen. It inflates its own layout and routes back and save taps to a
 * CloudPageHost. It chooses the save icon from the host's readiness and moves the activity's
 * guideline below any display cutout. setUp must run before any click, because mProvider is
 * lateinit.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.melnetor.util.ClickThrottle
import com.melnetor.util.cutout.CutoutManager
import com.rendalia.selfie.statictemplate.R

class CloudEditHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr),
    View.OnClickListener {
    private lateinit var mProvider: CloudPageHost
    @JvmField
    val saveButton: View

    init {
        LayoutInflater.from(context).inflate(R.layout.cloud_activity_edit_header, this, true)
        saveButton = findViewById<View>(R.id.fl_save)!!
    }

    /**
     * Back calls onReady. Save calls onRelease only when ClickThrottle allows it, so rapid repeat
     * taps are dropped.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> mProvider.onReady()
            R.id.fl_save -> {
                if (!ClickThrottle.tryPass()) return
                mProvider.onRelease()
            }
        }
    }

    fun setUp(provider: CloudPageHost) {
        this.mProvider = provider
        // The guideline is looked up in the activity layout, not in this header. If it is missing
        // or is not a Guideline, no cutout adjustment happens.
        provider.activity.findViewById<View>(R.id.guide)?.also { guideLine ->
            if (guideLine is Guideline) {
                // The guideline's original guideBegin is captured once and becomes the fixed
                // offset that the cutout height is added to.
                val guideLayoutParams = guideLine.layoutParams as ConstraintLayout.LayoutParams
                // Shift the guideline below the display cutout
                CutoutManager.getInstance().getCutoutInfo(
                    provider.activity,
                    GuidelineCutoutListener(guideLine, guideLayoutParams.guideBegin)
                )
            }
        }

        val back = findViewById<View>(R.id.iv_back)
        back!!.setOnClickListener(this)

        saveButton.setOnClickListener(this)
        val tvSave = saveButton.findViewById<TextView>(R.id.tv_save)
        // A ready host gets the free save icon; otherwise the paid one is shown.
        if (provider.isReady()) {
            tvSave!!.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.td_free_edit_save_decor_selector,
                0,
                0,
                0
            )
        } else {
            tvSave!!.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.td_paid_edit_save_decor_selector,
                0,
                0,
                0
            )
        }
    }

    private class GuidelineCutoutListener(private val guideline: View, private val offset: Int) : CutoutManager.CutoutResultListener {
        /**
         * The new begin is the cutout height plus the original offset, for example an 80px cutout
         * with a 24px offset gives 104px.
         */
        override fun onCutoutResult(hasCutout: Boolean, cutoutRect: Rect, screenRect: Rect) {
            (guideline as Guideline).setGuidelineBegin(cutoutRect.height() + offset)
        }

    }
}
