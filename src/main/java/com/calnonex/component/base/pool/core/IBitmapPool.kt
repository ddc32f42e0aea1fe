package com.calnonex.component.base.pool.core

import android.graphics.Bitmap

/** A store of reusable bitmaps. */
interface IBitmapPool {
    fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap?

    fun put(bitmap: Bitmap)

    fun clear()
}
