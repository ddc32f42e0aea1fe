package com.cydelor.inpaint

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The inpaint brush as the inpaint component and the editor's decor hold it: a frame around an
 * InpaintView (as SpliteView is around FaceSegmentView) that forwards the image, brush and listener
 * and hands back the inpainted image.
 */
class SpliteInpaintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val inpaintView = InpaintView(context)

    init {
        addView(inpaintView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImage(bitmap: Bitmap?) = inpaintView.setImage(bitmap)

    fun setPaintWidth(width: Float) = inpaintView.setPaintWidth(width)

    fun setInpaintListener(listener: InpaintView.InpaintListener?) = inpaintView.setInpaintListener(listener)

    /** The image with the strokes inpainted so far. */
    fun getInpaintBitmap(): Bitmap? = inpaintView.getValidImage()

    fun release() {
        inpaintView.reset()
        removeAllViews()
    }
}
