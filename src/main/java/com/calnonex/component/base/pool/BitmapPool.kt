/*
 * Keeps one process-wide BitmapPool, created lazily by get, which also builds the shared
 * SizedBitmapPool that obtain, release and clear delegate to. recycle frees the bitmap itself and
 * never hands it to that pool.
 */
package com.calnonex.component.base.pool

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.pool.core.IBitmapPool
import com.calnonex.component.base.pool.impl.SizedBitmapPool

class BitmapPool private constructor(private val context: Context) {

    private val TAG = "UFBitmapPool"

    private var appContext: Context = context.applicationContext

    companion object {
        @Volatile
        private var sInstance: BitmapPool? = null

        private var sPoolImpl: IBitmapPool? = null

        private val MAX_POOL_SIZE = 20 * 1024 * 1024

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the second check
         * inside synchronized stops two threads both constructing instances.
         */
        fun get(context: Context): BitmapPool {
            return sInstance ?: kotlin.run {
                synchronized(this) {
                    sInstance ?: BitmapPool(context).also { pool ->
                        sInstance = pool
                        sPoolImpl = SizedBitmapPool(MAX_POOL_SIZE)
                    }
                }
            }
        }
    }

    fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap? = sPoolImpl?.obtain(width, height, config)

    fun clear() {
        sPoolImpl?.clear()
    }

    fun recycle(bitmap: Bitmap) {
        bitmap.recycle()
    }

    /** Hands a bitmap back to the shared pool, for obtain to reuse. */
    fun release(bitmap: Bitmap) {
        sPoolImpl?.put(bitmap)
    }

    fun put(bitmap: Bitmap) = release(bitmap)

}
