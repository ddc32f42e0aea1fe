/*
 * A LinkMovementMethod that ignores link taps landing outside the text, handed out as one lazily
 * created shared instance.
 */
package com.lanrovo.privacypolicy

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class PrivacyLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_UP) {
            // Converts the touch into layout coordinates by removing padding and adding scroll, so
            // the line and offset lookups match the text.
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            // getOffsetForHorizontal returns the nearest offset even for a tap past the end of a
            // line, which is why the bounds check below is needed.
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val link = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (link.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    if (off >= widget.text.length
                        || y < 0
                        || y > widget.height
                        || x > widget.width
                        || x < 0)
                        // Returning false skips super, so a tap past the last character or outside
                        // the view does not fire the span's click.
                        return false
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {

        private var instance: ScrollingMovementMethod? = null

        fun getInstance(): MovementMethod? {
            // The instance is created on the first call and reused afterwards.
            if (instance == null) {
                instance = PrivacyLinkMovementMethod()
            }
            return instance
        }
    }

}
