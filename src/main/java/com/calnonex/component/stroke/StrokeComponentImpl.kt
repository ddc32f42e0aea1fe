package com.calnonex.component.stroke

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.calnonex.component.base.component.effect.layer.StrokeLayerParam
import com.calnonex.component.base.component.stroke.StrokeComponent
import org.json.JSONObject
import java.io.File

/**
 * Draws the outline of a cut-out with plain bitmap code: the pixels outside the mask's opaque, light
 * area and at most the stroke width from it take the stroke's colour, or its picture stretched over the
 * mask; all others stay transparent.
 */
class StrokeComponentImpl : StrokeComponent {

    override fun editStroke(strokeEditParam: StrokeLayerParam, finishBlock: (Bitmap) -> Unit) {
        val p = strokeEditParam
        finishBlock(drawStroke(p.inputBitmap, p.strokeWidth, p.strokeColor, p.strokeBitmap, p.strokeAlpha))
    }

    /**
     * The outline file (outlinePath under rootPath) is JSON with an optional "color" (#RRGGBB), an
     * "image" beside the file and a "width" in pixels; without the file the outline is white, 10 wide.
     */
    override fun generateStrokeBitmap(
        maskBitmap: Bitmap,
        context: Context,
        rootPath: String,
        outlinePath: String,
        finishBlock: (Bitmap?) -> Unit
    ) {
        val file = File(rootPath, outlinePath)
        val json = if (file.isFile) JSONObject(file.readText()) else JSONObject()
        val picture = json.optString("image").takeIf { it.isNotEmpty() }
            ?.let { BitmapFactory.decodeFile(File(file.parentFile, it).path) }
        val color = Color.parseColor(json.optString("color", "#FFFFFF"))
        finishBlock(drawStroke(maskBitmap, json.optDouble("width", 10.0).toFloat(), color, picture, 1f))
    }

    private fun drawStroke(mask: Bitmap, width: Float, color: Int, picture: Bitmap?, alpha: Float): Bitmap {
        val w = mask.width
        val h = mask.height
        val pixels = IntArray(w * h)
        mask.getPixels(pixels, 0, w, 0, 0, w, h)
        // chamfer distance (3 a step, 4 a diagonal step) of each pixel from the opaque area
        val far = Int.MAX_VALUE / 2
        // the mask's area: opaque and light (a segmentation mask is white on black, a cut-out's on clear)
        val dist = IntArray(w * h) {
            val c = pixels[it]
            if (Color.alpha(c) * maxOf(Color.red(c), Color.green(c), Color.blue(c)) >= 128 * 255) 0 else far
        }
        for (y in 0 until h) for (x in 0 until w) relax(dist, w, h, x, y, -1)
        for (y in h - 1 downTo 0) for (x in w - 1 downTo 0) relax(dist, w, h, x, y, 1)
        val texture = picture?.let { Bitmap.createScaledBitmap(it, w, h, true) }
        val out = IntArray(w * h)
        val limit = width * 3
        for (i in out.indices) {
            if (dist[i] == 0 || dist[i] > limit) continue
            val c = texture?.getPixel(i % w, i / w) ?: color
            out[i] = Color.argb((Color.alpha(c) * alpha).toInt(), Color.red(c), Color.green(c), Color.blue(c))
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }

    /** Lowers the distance at (x, y) through its neighbours above and left (dir -1) or below and right (dir 1). */
    private fun relax(dist: IntArray, w: Int, h: Int, x: Int, y: Int, dir: Int) {
        val i = y * w + x
        val ny = y + dir
        if (x + dir in 0 until w) dist[i] = minOf(dist[i], dist[i + dir] + 3)
        if (ny in 0 until h) {
            dist[i] = minOf(dist[i], dist[ny * w + x] + 3)
            if (x - 1 >= 0) dist[i] = minOf(dist[i], dist[ny * w + x - 1] + 4)
            if (x + 1 < w) dist[i] = minOf(dist[i], dist[ny * w + x + 1] + 4)
        }
    }
}
