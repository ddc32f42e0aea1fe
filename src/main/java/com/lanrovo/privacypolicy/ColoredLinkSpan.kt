/*
 * Draws a run of text in a given color resource at the R.dimen.dp_12 size, with no underline.
 */
package com.lanrovo.privacypolicy

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat

class ColoredLinkSpan(private val mContext: Context, private val textColorRes: Int) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(mContext, textColorRes)
        ds.textSize = mContext.resources.getDimension(R.dimen.dp_12)
        ds.isUnderlineText = false
    }

    /**
     * Taps on this span do nothing; only its drawing differs from plain text.
     */
    override fun onClick(widget: View) {
    }
}
