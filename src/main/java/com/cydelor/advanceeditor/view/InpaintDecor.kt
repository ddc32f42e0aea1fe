/*
 * Wraps an inpaint editing screen in one constraint layout. Each constructor inflates
 * editor_inpaint_decor and binds its child views to the lateinit fields, which the other methods
 * need. A caller attaches an inpaint view into the frame container, shows or hides the original
 * image, sets the state and icons of the previous and next buttons, and reads the result bitmap
 * back from the attached inpaint view.
 */
package com.cydelor.advanceeditor.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.melnetor.ui.CircleRingView
import com.cydelor.advanceeditor.R
import com.cydelor.inpaint.SpliteInpaintView

class InpaintDecor : ConstraintLayout {

    lateinit var container: FrameLayout;
    lateinit var origin: ImageView;
    lateinit var ring: CircleRingView;
    lateinit var prev: ImageView;
    lateinit var next: ImageView;
    lateinit var loading: View;

    /**
     * Kept apart from the container's children, so clearContainer does not reset it and
     * getInpaintResult keeps reading the last attached view.
     */
    private var inpaintView: SpliteInpaintView? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.editor_inpaint_decor, this)
        container = findViewById(R.id.fl_inpaint_container)!!;
        origin = findViewById(R.id.iv_inpaint_origin)!!;
        ring = findViewById(R.id.view_size)!!;
        prev = findViewById(R.id.iv_inpaint_pre)!!;
        next = findViewById(R.id.iv_inpaint_next)!!;
        loading = findViewById(R.id.pb_inpaint_loading)!!;
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.editor_inpaint_decor, this)
        container = findViewById(R.id.fl_inpaint_container)!!;
        origin = findViewById(R.id.iv_inpaint_origin)!!;
        ring = findViewById(R.id.view_size)!!;
        prev = findViewById(R.id.iv_inpaint_pre)!!;
        next = findViewById(R.id.iv_inpaint_next)!!;
        loading = findViewById(R.id.pb_inpaint_loading)!!;
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.editor_inpaint_decor, this)
        container = findViewById(R.id.fl_inpaint_container)!!;
        origin = findViewById(R.id.iv_inpaint_origin)!!;
        ring = findViewById(R.id.view_size)!!;
        prev = findViewById(R.id.iv_inpaint_pre)!!;
        next = findViewById(R.id.iv_inpaint_next)!!;
        loading = findViewById(R.id.pb_inpaint_loading)!!;
    }

    /**
     * Null clears the stored reference but leaves the container untouched. Each non-null call adds
     * another child, and a view that already has a parent makes addView throw, so call
     * clearContainer before swapping views.
     */
    fun attachInpaintView(view: SpliteInpaintView?) {
        inpaintView = view;
        if (view != null) {
            container.addView(view)
        }
    }

    fun setOriginVisible(visible: Boolean) {
        origin.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Arguments come in next-then-prev order. An enabled button gets the select drawable and a
     * disabled one the enable drawable, so (true, false) shows editor_next_select and
     * editor_previous_enable.
     */
    fun setNavigationEnabled(nextEnabled: Boolean, prevEnabled: Boolean) {
        next.isEnabled = nextEnabled
        if (next.isEnabled) {
            next.setImageResource(R.drawable.editor_next_select);
        } else {
            next.setImageResource(R.drawable.editor_next_enable);
        }
        prev.isEnabled = prevEnabled
        if (prev.isEnabled) {
            prev.setImageResource(R.drawable.editor_previous_select);
        } else {
            prev.setImageResource(R.drawable.editor_previous_enable);
        }
    }

    fun clearContainer() {
        container.removeAllViews()
    }

    fun setOriginal(bitmap: Bitmap?) {
        origin.setImageBitmap(bitmap)
    }

    /**
     * Returns null when no inpaint view is attached.
     */
    fun getInpaintResult(): Bitmap? {
        return inpaintView?.getInpaintBitmap();
    }
}
