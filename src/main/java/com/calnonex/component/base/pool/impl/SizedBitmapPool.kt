package com.calnonex.component.base.pool.impl

import android.graphics.Bitmap
import com.calnonex.component.base.pool.core.IBitmapPool

/**
 * Keeps bitmaps handed back with put, up to maxSize bytes in all; obtain reuses one of the same
 * size and config, or creates a new one.
 */
class SizedBitmapPool(private val maxSize: Int) : IBitmapPool {
    private val bitmaps = ArrayList<Bitmap>()
    private var size = 0

    @Synchronized
    override fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        val i = bitmaps.indexOfFirst { it.width == width && it.height == height && it.config == config }
        if (i < 0) return Bitmap.createBitmap(width, height, config)
        return bitmaps.removeAt(i).also {
            size -= it.allocationByteCount
            it.eraseColor(0)
        }
    }

    @Synchronized
    override fun put(bitmap: Bitmap) {
        if (bitmap.isRecycled || !bitmap.isMutable || size + bitmap.allocationByteCount > maxSize) return
        bitmaps.add(bitmap)
        size += bitmap.allocationByteCount
    }

    @Synchronized
    override fun clear() {
        bitmaps.clear()
        size = 0
    }
}
