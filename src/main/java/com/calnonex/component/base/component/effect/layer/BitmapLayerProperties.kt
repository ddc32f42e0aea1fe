/*
 * Re-declares the inherited background path and foreground bitmap getters without changing their
 * types.
 */
package com.calnonex.component.base.component.effect.layer

import android.graphics.Bitmap

interface BitmapLayerProperties : LayerProperties {

    override fun getBackgroundPath(): String
    override fun getForegroundBitmap(): Bitmap?
}
