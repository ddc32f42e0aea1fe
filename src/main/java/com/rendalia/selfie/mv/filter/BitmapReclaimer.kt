/*
 * Returns replaced bitmaps to the component bitmap pool for reuse, skipping any that are already
 * recycled or immutable.
 */
package com.rendalia.selfie.mv.filter

import android.graphics.Bitmap
import android.util.Log
import com.calnonex.component.base.ComponentFactory

object BitmapReclaimer {
    @JvmStatic
    fun reclaim(bitmap: Bitmap) {
        // Recycled or immutable bitmaps become null, so the apply block skips them.
        val reclaim = if (bitmap.isRecycled || !bitmap.isMutable) {
            null
        } else {
            bitmap
        }

        reclaim?.apply {
            Log.d("Bitmap", "reclaim:: mutable=${reclaim.isMutable} hardware=${reclaim.config?.name} bitmap=$reclaim")
            ComponentFactory.getInstance().bitmapPool.put(reclaim)
        }
    }
}
