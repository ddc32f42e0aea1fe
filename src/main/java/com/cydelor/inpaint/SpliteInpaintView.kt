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

    fun setActionUpListener(listener: InpaintView.ActionUpListener?) = inpaintView.setActionUpListener(listener)

    fun setPaintColor(color: Int) = inpaintView.setPaintColor(color)

    fun setMaskColor(color: Int) = inpaintView.setMaskColor(color)

    /** Whether a stroke paints: off, touches leave the image as it is. */
    fun setPaintEnabled(enabled: Boolean) = inpaintView.setMoveEnable(enabled)

    /** Whether two fingers may zoom the image. */
    fun setScaleEnabled(enabled: Boolean) = inpaintView.setScaleEnabled(enabled)

    /** History type 1: undo, 2: redo. */
    fun hasHistory(type: Int): Boolean = inpaintView.hasHistory(type)

    /** Saved images of a history stack: 1 the undo stack, any other the redo stack. */
    fun getHistorySize(type: Int): Int = inpaintView.getStackSize(type)

    fun undo() = inpaintView.undo()

    fun redo() = inpaintView.redo()

    /** The image with the strokes inpainted so far. */
    fun getInpaintBitmap(): Bitmap? = inpaintView.getValidImage()

    fun release() {
        inpaintView.reset()
        removeAllViews()
    }
}
