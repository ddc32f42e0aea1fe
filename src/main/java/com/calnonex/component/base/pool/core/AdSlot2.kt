package com.calnonex.component.base.pool.core

import android.graphics.Bitmap

/** A store of reusable bitmaps. */
interface AdSlot2 {
    fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap?

    fun put(bitmap: Bitmap)

    fun clear()
}
