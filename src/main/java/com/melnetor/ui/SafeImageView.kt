/*
 * Image view that skips drawing when its BitmapDrawable holds a null or recycled bitmap, so
 * drawing never hits a recycled bitmap; other drawables draw normally.
 */
package com.melnetor.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet

open class SafeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyle) {

    override fun onDraw(canvas: Canvas) {
        when (val drawable = drawable) {
            is BitmapDrawable -> {
                // Returning before super.onDraw leaves the view blank for this frame.
                if (drawable.bitmap == null) return
                if (drawable.bitmap.isRecycled) return
            }
        }
        super.onDraw(canvas)
    }

}
