/*
 * Exposes static elements, possibly null, and accepts their bitmaps all at once or by index.
 */
package com.rendalia.selfie.statictemplate.filter

import android.graphics.Bitmap
import com.cydelor.mvengine.bean.StaticElement

interface StaticBitmapSource {

    fun getElements():List<StaticElement>?

    fun setBitmaps(bitmap: Array<Bitmap>)

    fun setBitmap(index: Int, bitmap: Bitmap)
}
