package com.rendalia.selfie.statictemplate.cloud

import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.roundToInt

object ImageUtil {

    /** The effect scaled, keeping its aspect, so that its longest edge equals the source's. */
    fun scaleMatchMaxEdge(source: Bitmap, effect: Bitmap): Bitmap {
        val scale = max(source.width, source.height).toFloat() / max(effect.width, effect.height)
        if (scale == 1f) return effect
        return Bitmap.createScaledBitmap(effect, (effect.width * scale).roundToInt(), (effect.height * scale).roundToInt(), true)
    }
}
