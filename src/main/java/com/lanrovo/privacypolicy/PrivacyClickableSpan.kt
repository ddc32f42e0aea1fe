/*
 * Styles a clickable text span as bold, underlined text of fixed size in a given color resource,
 * and forwards taps to an optional listener.
 */
package com.lanrovo.privacypolicy

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat

/**
 * ClassName:PrivacyClickableSpan
 * Description:
 * 1.针对不同的字体颜色支持更改
 * 2.扩展点击事件监听
 */
class PrivacyClickableSpan : ClickableSpan {
    private var context: Context
    private var color: Int
    private var clickListener: View.OnClickListener?


    constructor(mContext: Context, color: Int, clickListener: View.OnClickListener?) {
        this.context = mContext
        this.color = color
        this.clickListener = clickListener
    }


    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // color must be a color resource id, because it is resolved through
        // ContextCompat.getColor.
        ds.color = ContextCompat.getColor(context, color)
        ds.isFakeBoldText = true
        ds.textSize = context.getResources().getDimension(R.dimen.dp_12)
        ds.isUnderlineText = true
    }


    override fun onClick(widget: View) {
        // With a null listener the click does nothing.
        clickListener?.onClick(widget)
    }

}
