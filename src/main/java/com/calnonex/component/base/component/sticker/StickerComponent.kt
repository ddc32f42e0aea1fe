package com.calnonex.component.base.component.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/** Creates, places and captures the sticker views of a template. */
interface StickerComponent {
    fun createStickerView(context: Context): StickerView?
    fun attachStickerView(container: ViewGroup, config: IStickerConfig): StickerView?
    fun restoreStickerView(container: ViewGroup, stickerView: StickerView): StickerView?
    fun removeStickerView(container: ViewGroup, stickerView: StickerView)
    fun bringStickerToFront(container: ViewGroup, stickerView: StickerView)
    fun captureSticker(stickerView: StickerView, timeMills: Long, exportWidth: Int, exportHeight: Int): Bitmap?
    /** A new sticker of the same picture, placed a little off the source, in the container. */
    fun copySticker(container: ViewGroup, stickerView: StickerView): StickerView?
}

/** A sticker: its image and where it sits. */
interface IStickerConfig {
    var path: String?
    var aspectRatio: Float
}

/** What a sticker tells its screen: picked, its delete or copy handle tapped, its frame drawn. */
interface OnStickerEditListener {
    fun onSelected(view: StickerView)
    fun onDelete(view: StickerView)
    fun onDrawRect(rect: Rect)
    fun onCopy(view: StickerView)
}

/**
 * A sticker shown over a template, as large as its container: the picture is placed by a matrix
 * and dragged by touch; while in edit it draws its frame with a delete handle (top left) and a
 * copy handle (top right). Touches outside the picture pass on to the views below.
 */
open class StickerView(context: Context) : View(context) {
    /** While in edit, the sticker draws its frame and handles. */
    var isInEdit: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /** Only an editable sticker answers touches. */
    var isEditable: Boolean = false

    var stickerPath: String? = null
        private set
    private var bitmap: Bitmap? = null
    internal val stickerMatrix = Matrix()
    private var placed = false
    var displayWidth = 0
        private set
    var displayHeight = 0
        private set
    private var listener: OnStickerEditListener? = null
    private val handleRadius = 14 * resources.displayMetrics.density
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.WHITE
    }
    private val deletePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xE5, 0x39, 0x35) }
    private val copyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x1E, 0x88, 0xE5) }
    private val frame = RectF()
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    fun setStickerPath(path: String?) {
        stickerPath = path
        bitmap = path?.let { BitmapFactory.decodeFile(it) }
        placed = false
        place()
    }

    fun setDisplaySize(width: Int, height: Int) {
        displayWidth = width
        displayHeight = height
        place()
    }

    fun setOnEditListener(listener: OnStickerEditListener?) {
        this.listener = listener
    }

    /** A still picture has nothing running while its screen is paused. */
    fun pause() {}

    fun resume() {
        invalidate()
    }

    /** A new sticker is a third of the display wide, in its middle. */
    private fun place() {
        val bmp = bitmap ?: return
        if (placed || displayWidth <= 0 || displayHeight <= 0) return
        val scale = displayWidth / 3f / bmp.width
        stickerMatrix.setScale(scale, scale)
        stickerMatrix.postTranslate((displayWidth - bmp.width * scale) / 2f, (displayHeight - bmp.height * scale) / 2f)
        placed = true
        invalidate()
    }

    /** Takes the picture and place of another sticker, moved by (dx, dy). */
    internal fun copyFrom(source: StickerView, dx: Float, dy: Float) {
        stickerPath = source.stickerPath
        bitmap = source.bitmap
        displayWidth = source.displayWidth
        displayHeight = source.displayHeight
        stickerMatrix.set(source.stickerMatrix)
        stickerMatrix.postTranslate(dx, dy)
        placed = true
    }

    internal fun drawSticker(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, stickerMatrix, null) }
    }

    private fun frameRect(): RectF {
        val bmp = bitmap
        if (bmp == null) frame.setEmpty() else {
            frame.set(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())
            stickerMatrix.mapRect(frame)
        }
        return frame
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap == null) return
        drawSticker(canvas)
        if (isInEdit) {
            val rect = frameRect()
            canvas.drawRect(rect, framePaint)
            canvas.drawCircle(rect.left, rect.top, handleRadius, deletePaint)
            canvas.drawCircle(rect.right, rect.top, handleRadius, copyPaint)
            listener?.onDrawRect(Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt()))
        }
    }

    private fun near(x: Float, y: Float, cx: Float, cy: Float) =
        (x - cx) * (x - cx) + (y - cy) * (y - cy) <= handleRadius * handleRadius * 2.25f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEditable || bitmap == null) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val rect = frameRect()
                dragging = false
                if (isInEdit && near(x, y, rect.left, rect.top)) {
                    listener?.onDelete(this)
                    return true
                }
                if (isInEdit && near(x, y, rect.right, rect.top)) {
                    listener?.onCopy(this)
                    return true
                }
                if (!rect.contains(x, y)) return false
                listener?.onSelected(this)
                isInEdit = true
                dragging = true
                lastX = x
                lastY = y
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                stickerMatrix.postTranslate(x - lastX, y - lastY)
                lastX = x
                lastY = y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return true
    }
}
