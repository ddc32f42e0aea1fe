package com.lanrovo.splitcolorscomponent

import android.graphics.Bitmap
import android.graphics.Color
import android.view.ViewGroup
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.component.effect2.EffectComponent
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The split colours effect: the photo's red channel is moved by "spread" pixels along "angle"
 * (degrees), its blue channel the opposite way, green stays; the split picture is tinted with the
 * hue "color" (degrees) and mixed over the photo by the progress (the effect's strength).
 */
class SplitColorsComponent : EffectComponent {

    private var result: Bitmap? = null

    override fun applyFilter(
        filter: Filter,
        resource: Bitmap,
        progress: Float,
        effectParam: List<Pair<String, Any?>>,
        needDecrypt: Pair<String, Any?>,
        callback: (bitmap: Bitmap) -> Unit
    ) {
        val params = effectParam.associate { it.first to (it.second as? FloatArray)?.firstOrNull() }
        val angle = Math.toRadians((params["angle"] ?: 0f).toDouble())
        val spread = params["spread"] ?: 0f
        val dx = (cos(angle) * spread).roundToInt()
        val dy = (sin(angle) * spread).roundToInt()
        val tint = Color.HSVToColor(floatArrayOf(((params["color"] ?: 0f) % 360f + 360f) % 360f, 1f, 1f))
        val w = resource.width
        val h = resource.height
        val src = IntArray(w * h)
        resource.getPixels(src, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        val mix = progress.coerceIn(0f, 1f)
        for (y in 0 until h) for (x in 0 until w) {
            val c = src[y * w + x]
            val red = Color.red(src[(y - dy).coerceIn(0, h - 1) * w + (x - dx).coerceIn(0, w - 1)])
            val blue = Color.blue(src[(y + dy).coerceIn(0, h - 1) * w + (x + dx).coerceIn(0, w - 1)])
            out[y * w + x] = Color.argb(
                Color.alpha(c),
                blend(Color.red(c), red, Color.red(tint), mix),
                blend(Color.green(c), Color.green(c), Color.green(tint), mix),
                blend(Color.blue(c), blue, Color.blue(tint), mix)
            )
        }
        val bitmap = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        result = bitmap
        callback(bitmap)
    }

    /** The split channel with TINT of the tint colour, mixed over the photo's channel by mix. */
    private fun blend(source: Int, split: Int, tint: Int, mix: Float): Int {
        val tinted = split + (tint - split) * TINT
        return (source + (tinted - source) * mix).roundToInt().coerceIn(0, 255)
    }

    override fun stop() {}

    /** Drops the last result (the caller keeps the bitmap it was handed). */
    override fun release() {
        result = null
    }

    override fun reset() {
        result = null
    }

    /** No preview view: each result goes to applyFilter's callback. */
    override fun attachView(view: ViewGroup, isEdit: Boolean, resource: Bitmap?) {}

    override fun pause() {}

    override fun resume() {}

    override fun getResultBitmap(callback: (bitmap: Bitmap) -> Unit) {
        result?.let(callback)
    }

    private companion object {
        const val TINT = 0.3f
    }
}
