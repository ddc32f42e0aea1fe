package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.widget.FrameLayout
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.static_edit.IStaticElement
import java.io.File
import java.io.IOException

/** Decodes a cell's images and places a cell inside the canvas by its element's constraints. */
object BitmapLoader {

    /** A file path, else an asset path; null when neither holds an image. */
    @JvmStatic
    fun decodeBitmap(context: Context, path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        if (File(path).exists()) return BitmapFactory.decodeFile(path)
        return try {
            context.assets.open(path.removePrefix("/")).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }

    /** The image at a file or asset path, as decodeBitmap. */
    @JvmStatic
    fun loadBitmap(context: Context, path: String?): Bitmap? = decodeBitmap(context, path)

    @JvmStatic
    fun loadBitmap(element: IStaticElement, params: FrameLayout.LayoutParams, width: Int, height: Int) =
        calculateLayoutParams(element, params, width, height)

    /**
     * Margins and size of the element's cell in a canvas of width x height: each edge lies its
     * constraint's percentage of the canvas (plus its constant) inside the canvas edge.
     */
    @JvmStatic
    fun calculateLayoutParams(element: IStaticElement?, params: FrameLayout.LayoutParams, width: Int, height: Int) {
        val c = element?.constraints ?: return
        if (width <= 0 || height <= 0) return
        val left = width * (c.left?.percentage ?: 0f) + (c.left?.constant ?: 0f)
        val top = height * (c.top?.percentage ?: 0f) + (c.top?.constant ?: 0f)
        val right = width * (c.right?.percentage ?: 0f) + (c.right?.constant ?: 0f)
        val bottom = height * (c.bottom?.percentage ?: 0f) + (c.bottom?.constant ?: 0f)
        params.leftMargin = left.toInt()
        params.topMargin = top.toInt()
        params.width = (width - left - right).toInt().coerceAtLeast(1)
        params.height = (height - top - bottom).toInt().coerceAtLeast(1)
    }

    /** Top-left corner of a text layer in a view of width x height, from its left and top constraints. */
    @JvmStatic
    fun calcOriginPoint(config: IDynamicTextConfig, width: Int, height: Int): Point {
        val c = config.constraints ?: return Point()
        return Point(
            (width * (c.left?.percentage ?: 0f) + (c.left?.constant ?: 0f)).toInt(),
            (height * (c.top?.percentage ?: 0f) + (c.top?.constant ?: 0f)).toInt()
        )
    }
}
